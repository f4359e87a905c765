/*
 * Robolectric tests that open each content tile on the Home screen, with the agency's records
 * loaded, and check what the user sees and which intents start. Each test may first rewrite the
 * loaded records with records() or edit(). It then starts the app through firstRun(), taps tiles
 * and reads the tool screen's views, lists, dialogs and started intents through helpers of
 * HomeTestSupport. Several tests also look in USPDhubDB to confirm that opening a tab stored its
 * items. Events tests build their records around the current date, so they hold in any month.
 */
package com.jalbevo.uspdhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.activities.ContentDetailsActivity;
import com.jalbevo.uspdhub.adapter.CalendarAdapter;
import com.jalbevo.uspdhub.database.USPDhubDB;
import com.jalbevo.uspdhub.fragments.AboutUsAndHomeFragment;
import com.jalbevo.uspdhub.fragments.DetailsFragment;
import com.jalbevo.uspdhub.fragments.EventsFragment;
import com.jalbevo.uspdhub.models.Photo;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The content tools, each opened from its tile on Home with the service's records of the agency (1001).
 */
public class ContentTabsTest extends HomeTestSupport {

    /**
     * Profile id passed to every USPDhubDB existence and date check; event() writes the same value
     * into ProfileID, so generated events belong to this profile.
     */
    private static final String PID = "1001";

    @Test
    public void callAndDirectionsTilesLeaveForThePhoneAndMaps() throws Exception {
        // Both permissions are granted up front, so the call and directions paths run without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider enabled, Directions builds a maps URL rather than showing the
        // enable-GPS dialog checked at the end of this test.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // These coordinates become the saddr of the maps URL; the daddr comes from the agency's
        // own stored location.
        AppController.getInstance().setmLatitude("42.2001");
        AppController.getInstance().setmLongitude("-120.3001");
        HomeActivity home = firstRun();

        tapTile(home, "Call");
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Are you sure you want to call 5550100001?"));
        // The call intent is started only after OK is tapped in the confirmation dialog.
        tapInDialog("OK");
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:5550100001"), call.getData());

        tapTile(home, "Directions");
        Intent maps = nextStarted();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("http://maps.google.com/maps?saddr=42.2001,-120.3001&daddr=42.1887,-120.3458", maps.getDataString());

        // Turning the provider off sends the same tile down the dialog path instead of starting
        // maps.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tapTile(home, "Directions");
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Enable GPS in your settings"));
    }

    @Test
    public void aboutUsAndHomeTabsShowTheProfileHtml() throws Exception {
        HomeActivity home = firstRun();
        tapTile(home, "About Us");
        assertTrue(toolScreen(home) instanceof AboutUsAndHomeFragment);
        assertTrue(html(toolScreen(home)), html(toolScreen(home)).contains("Police, fire and rescue for Lakeview since 1998."));
        tapTile(home, "Home");
        assertTrue(html(toolScreen(home)), html(toolScreen(home)).contains("Lakeview Public Safety Agency serves the people of Lakeview."));
        // Both checks show that opening the two tabs stored the profile's About Us and Home
        // content under this profile id.
        assertTrue(USPDhubDB.shareInstance(app).isAboutUsExist(PID) && USPDhubDB.shareInstance(app).isHomeExist(PID));
    }

    @Test
    public void listTabsShowTheSyncedItemsFromTheDatabase() throws Exception {
        USPDhubDB db = USPDhubDB.shareInstance(app);
        // LinkedHashMap keeps insertion order, so tiles are tapped in the order listed; stored
        // maps each tab to the database check that shows its items were saved.
        Map<String, List<String>> tabs = new LinkedHashMap<>();
        Map<String, BooleanSupplier> stored = new LinkedHashMap<>();
        // Only Updates rows carry a second text after " | "; the other tabs' rows are titles
        // alone.
        tabs.put("Updates", Arrays.asList("Road closure on Main Street | Road closure on Main Street - details.",
                "New non-emergency number | New non-emergency number - details."));
        stored.put("Updates", () -> db.isUpdatesExists(PID));
        tabs.put("Bulletins", Arrays.asList("Lock your car", "A word from the chief", "Smoke alarm checks"));
        stored.put("Bulletins", () -> db.isBulletinsExists(PID));
        tabs.put("Web Links", Arrays.asList("City hall", "Fire safety guide", "Water and power"));
        stored.put("Web Links", () -> db.isWebLinksExists(PID));
        tabs.put("Community News", Arrays.asList("Neighbourhood watch meeting", "Volunteer of the month"));
        // The two custom module tabs use the same isCustommodulesExists check and are told apart
        // only by module id.
        stored.put("Community News", () -> db.isCustommodulesExists(PID, "501"));
        tabs.put("Staff News", Arrays.asList("Shift schedule for December", "Radio check procedure"));
        stored.put("Staff News", () -> db.isCustommodulesExists(PID, "502"));

        HomeActivity home = firstRun();
        for (Map.Entry<String, List<String>> tab : tabs.entrySet()) {
            // Nothing is stored before the tap, so the check after the tap proves the tap itself
            // fetched and saved the tab's items.
            assertFalse(tab.getKey(), stored.get(tab.getKey()).getAsBoolean());
            tapTile(home, tab.getKey());
            ListView list = toolList(home);
            assertEquals(tab.getKey(), tab.getValue(), rows(list.getAdapter(), list));
            assertTrue(tab.getKey(), stored.get(tab.getKey()).getAsBoolean());
            // The tab's own title must appear among the screen's texts, which separates one tool
            // screen from another.
            assertTrue(texts(toolScreen(home).getView()).contains(tab.getKey()));
        }
    }

    @Test
    public void bulletinsAndWebLinksFilterByCategory() throws Exception {
        HomeActivity home = firstRun();
        tapTile(home, "Bulletins");
        // choose returns every spinner entry, with "All" first, and then selects one; selecting
        // "Safety Tips" cuts the list from three bulletins to the two in that category.
        assertEquals(Arrays.asList("All", "Safety Tips", "Chief's Message"), choose(home, "Safety Tips"));
        ListView list = toolList(home);
        assertEquals(Arrays.asList("Lock your car", "Smoke alarm checks"), rows(list.getAdapter(), list));

        tapTile(home, "Web Links");
        assertEquals(Arrays.asList("All", "City services", "Safety"), choose(home, "Safety"));
        list = toolList(home);
        // A filtered web link row shows its title and its category.
        assertEquals(Arrays.asList("Fire safety guide | Safety"), rows(list.getAdapter(), list));
    }

    @Test
    public void webLinksWithoutAnArrowImageStillListTheirRows() throws Exception {
        // Blanking the RightArroImg value in app_images checks that the web links adapter still
        // builds all three rows without an arrow image.
        edit("app_images", "Name=\"RightArroImg\" Type=\"image\" Value=\"http://localhost:18089/img/rightarroimg.png\"",
                "Name=\"RightArroImg\" Type=\"image\" Value=\"\"");
        HomeActivity home = firstRun();
        tapTile(home, "Web Links");
        ListView list = toolList(home);
        assertEquals(Arrays.asList("City hall", "Fire safety guide", "Water and power"), rows(list.getAdapter(), list));
    }

    @Test
    public void galleryOpensThePhotoPagerAndSocialLinksTheBrowser() throws Exception {
        HomeActivity home = firstRun();
        tapTile(home, "Gallery");
        ListView photos = toolList(home);
        assertEquals(Arrays.asList("Station 1", "Fire truck", "Open house"), rows(photos.getAdapter(), photos));
        // Tapping the second photo (index 1) must pass position 1 together with the whole list of
        // three, so the pager can show that photo and page to the others.
        photos.performItemClick(photos.getAdapter().getView(1, null, photos), 1, 1);
        Intent pager = nextStarted();
        assertEquals(PhotoDeatisActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra("position", -1));
        ArrayList<Photo> sent = pager.getParcelableArrayListExtra("photos");
        assertEquals(3, sent.size());
        // Starting the pager from the captured intent checks that it opens on the tapped photo's
        // title.
        PhotoDeatisActivity details = start(pager);
        run(1);
        assertTrue(texts(details).toString(), texts(details).contains("Fire truck"));

        tapTile(home, "Social Media");
        GridView links = toolScreen(home).getView().findViewById(R.id.gridViewSoicalLinks);
        // The social links grid gets its adapter later, so the test polls up to 20 runs before
        // counting.
        runUntil(() -> links.getAdapter() != null && links.getAdapter().getCount() > 0, 20);
        assertEquals(2, links.getAdapter().getCount());
        links.performItemClick(links.getAdapter().getView(1, null, links), 1, 1);
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost:18089/social/feed", browser.getDataString());
    }

    @Test
    public void eventsCalendarMarksTheMonthsEventsAndListsThem() throws Exception {
        // today and last are in the current month, and next is the 10th of the following month; if
        // today is the month's last day, today and last fall on the same day and the checks still
        // hold.
        Calendar today = Calendar.getInstance();
        Calendar last = (Calendar) today.clone();
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        Calendar next = (Calendar) today.clone();
        next.set(Calendar.DAY_OF_MONTH, 10);
        next.add(Calendar.MONTH, 1);
        // Three events: two in the shown month and one just outside it; event() derives each
        // ItemOrderNumber from the id, so "3101" gives "01".
        records("events", event("3101", "Bike safety class", today, 9, 10) + event("3102", "Food drive", last, 12, 13)
                + event("3103", "Winter fair", next, 10, 12));
        HomeActivity home = firstRun();
        tapTile(home, "Events");
        EventsFragment events = (EventsFragment) toolScreen(home);
        assertTrue(texts(events.getView()).contains(new SimpleDateFormat("MMMM yyyy", Locale.US).format(today.getTime())));
        GridView grid = events.getView().findViewById(R.id.gridview);
        // Events load asynchronously, so the test waits for today's marker; the next month's event
        // must not be marked in this month's grid.
        assertTrue(runUntil(() -> marked(grid, today), 20));
        assertTrue(marked(grid, last));
        assertFalse(marked(grid, next));

        // The toggle swaps the grid for the list, which must hold only this month's two events, in
        // date order.
        View toggle = events.getView().findViewById(R.id.imgBtn_list_cal_view);
        toggle.performClick();
        run(1);
        ListView list = events.getView().findViewById(android.R.id.list);
        assertTrue(list.isShown());
        List<String> listed = rows(list.getAdapter(), list);
        assertEquals(listed.toString(), 2, listed.size());
        assertTrue(listed.get(0).contains("Bike safety class") && listed.get(1).contains("Food drive"));

        // Toggling back and tapping today's cell finds the cell by the index of today's MM/dd/yyyy
        // string in CalendarAdapter.dayString, the same lookup marked() uses.
        toggle.performClick();
        run(1);
        int day = CalendarAdapter.dayString.indexOf(day(today));
        grid.performItemClick(grid.getAdapter().getView(day, null, grid), day, day);
        run(1);
        // A day tap switches to the list, filtered to that day's single event.
        assertTrue(list.isShown());
        listed = rows(list.getAdapter(), list);
        assertEquals(listed.toString(), 1, listed.size());
        assertTrue(listed.get(0).contains("Bike safety class"));
    }

    @Test
    public void notificationsListTheHistoryAndOpenTheLinkedContent() throws Exception {
        HomeActivity home = firstRun();
        tapTile(home, "Notifications");
        ListView list = toolList(home);
        List<String> rows = rows(list.getAdapter(), list);
        // Footer views are left out of the count, so exactly three notification rows are required,
        // newest first.
        assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertTrue(rows.get(0).contains("Time to check your smoke alarms"));
        assertTrue(rows.get(1).contains("Community safety meeting on Thursday"));
        assertTrue(rows.get(2).contains("Road closure on Main Street"));

        // A bulletin not stored yet is fetched, then opened full screen (the default).
        open(list, 0);
        // The bulletin has to be fetched before the details screen opens, so the intent is awaited
        // for up to 10 runs instead of read at once.
        Intent details = awaitStarted(10);
        assertEquals(ContentDetailsActivity.class.getName(), details.getComponent().getClassName());
        ContentDetailsActivity bulletin = start(details);
        run(1);
        assertTrue(texts(bulletin).contains("Smoke alarm checks"));
        // Both the screen's title text and the HTML given to the detail web view must name the
        // bulletin.
        assertTrue(html(bulletin.getSupportFragmentManager().findFragmentById(R.id.container_content_details))
                .contains("Smoke alarm checks"));

        // With full screen off, an event opens in the pane with its dates.
        Preferences.add(Preferences.PrefType.IsContentFullScreenView, false, app);
        open(list, 1);
        // With full screen off, DetailsFragment is placed in details_container on Home instead of
        // starting an activity, so the test waits for it there.
        runUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.details_container) instanceof DetailsFragment, 10);
        Fragment event = home.getSupportFragmentManager().findFragmentById(R.id.details_container);
        List<String> texts = texts(event.getView());
        assertTrue(texts.toString(), texts.contains("Community safety meeting"));
        // The start time is searched in the joined texts because it may sit inside a longer line,
        // while the end time must be its own text with the "End: " prefix.
        assertTrue(texts.toString(), String.join("\n", texts).contains("12/17/2026 06:00:00 PM")
                && texts.contains("End: 12/17/2026 08:00:00 PM"));
        // The event allows contact but no call.
        assertTrue(event.getView().findViewById(R.id.img_bulltin_contactus).isShown());
        assertFalse(event.getView().findViewById(R.id.img_bulltin_call).isShown());
    }

    @Test
    public void detailViewShowsTheItemAndSharesCallsAndContacts() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // A fake mail app whose filter accepts mailto SENDTO is registered, so the share dialog
        // has a target to list.
        android.content.ComponentName mailApp = new android.content.ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, mailtoFilter());
        HomeActivity home = firstRun();
        tapTile(home, "Updates");
        ListView list = toolList(home);
        // A tap on the first Updates row opens DetailsFragment in the Home pane, not a new
        // activity.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        run(1);
        Fragment details = home.getSupportFragmentManager().findFragmentById(R.id.details_container);
        assertTrue(details instanceof DetailsFragment);
        View view = details.getView();
        assertTrue(texts(view).toString(), texts(view).containsAll(Arrays.asList("Updates", "Road closure on Main Street")));
        assertTrue(html(details).contains("<p>Road closure on Main Street</p>"));
        // For this update both the call and contact icons must be visible, unlike the event
        // checked in the notifications test.
        assertTrue(view.findViewById(R.id.img_bulltin_call).isShown() && view.findViewById(R.id.img_bulltin_contactus).isShown());

        view.findViewById(R.id.img_share).performClick();
        run(1);
        android.app.AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.share_dialog_title), shadowOf(share).getTitle().toString());
        ListView targets = share.getListView();
        // The share list must contain exactly one entry, "Email", the target backed by the
        // registered mail app.
        assertEquals(Arrays.asList("Email"), rows(targets.getAdapter(), targets));
        targets.performItemClick(targets.getAdapter().getView(0, null, targets), 0, 0);
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The share intent takes the item's title as subject and its details text as body.
        assertEquals("Road closure on Main Street", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Road closure on Main Street - details.", mail.getStringExtra(Intent.EXTRA_TEXT));

        view.findViewById(R.id.img_bulltin_call).performClick();
        run(1);
        // The call icon goes through the same OK confirmation as the Call tile and dials the same
        // number.
        tapInDialog("OK");
        assertEquals(Uri.parse("tel:5550100001"), nextStarted().getData());

        view.findViewById(R.id.img_bulltin_contactus).performClick();
        Intent contact = nextStarted();
        assertEquals(ContactUsActivity.class.getName(), contact.getComponent().getClassName());
        // The contact intent must carry "M" as its tools source type.
        assertEquals("M", contact.getStringExtra(BundleUtils.KEY_TOOLS_SOURCETYPE));
    }

    // ---- rules

    @Test
    public void listsFollowTheItemOrderAndTheGalleryItsDisplayOrder() throws Exception {
        // Swapping the ItemOrderNumber values puts 2002 ("New non-emergency number") before 2001
        // ("Road closure") in the list, although 2001 still comes first in the records.
        String updates = records("updates");
        records("updates", element(updates, "2001").replace("ItemOrderNumber=\"1\"", "ItemOrderNumber=\"2\"")
                + element(updates, "2002").replace("ItemOrderNumber=\"2\"", "ItemOrderNumber=\"1\""));
        String photos = records("photos");
        // POrder becomes 3 for 5001, blank for 5002 and 2 for 5003, which orders them 5002, 5003,
        // 5001: Fire truck, Open house, Station 1.
        records("photos", element(photos, "5001").replace("POrder=\"1\"", "POrder=\"3\"")
                + element(photos, "5002").replace("POrder=\"2\"", "POrder=\"\"")
                + element(photos, "5003").replace("POrder=\"3\"", "POrder=\"2\""));
        HomeActivity home = firstRun();
        tapTile(home, "Updates");
        ListView list = toolList(home);
        List<String> rows = rows(list.getAdapter(), list);
        assertTrue(rows.toString(), rows.get(0).startsWith("New non-emergency number") && rows.get(1).startsWith("Road closure"));
        // The gallery's tool asks for display order 2: the photos' POrder, a photo without one first.
        tapTile(home, "Gallery");
        list = toolList(home);
        assertEquals(Arrays.asList("Fire truck", "Open house", "Station 1"), rows(list.getAdapter(), list));
    }

    @Test
    public void eventsOfAnotherMonthAreFetchedWhenItIsShown() throws Exception {
        // One event in each of this month, next month and last month; the two others are on the
        // 10th, so they lie inside their months whatever today is.
        Calendar today = Calendar.getInstance();
        Calendar next = (Calendar) today.clone();
        next.set(Calendar.DAY_OF_MONTH, 10);
        next.add(Calendar.MONTH, 1);
        Calendar previous = (Calendar) today.clone();
        previous.set(Calendar.DAY_OF_MONTH, 10);
        previous.add(Calendar.MONTH, -1);
        records("events", event("3101", "Bike safety class", today, 9, 10) + event("3103", "Winter fair", next, 10, 12)
                + event("3104", "Autumn cleanup", previous, 8, 11));
        HomeActivity home = firstRun();
        tapTile(home, "Events");
        EventsFragment events = (EventsFragment) toolScreen(home);
        GridView grid = events.getView().findViewById(R.id.gridview);
        assertTrue(runUntil(() -> marked(grid, today), 20));
        // The latest stored event date is today's, so at first only the shown month was fetched,
        // not next month's Winter fair.
        assertTrue(USPDhubDB.shareInstance(app).getEventsMaxDate().startsWith(day(today)));

        // Moving to next month fetches its events, which raises the latest stored date to next's
        // date.
        events.getView().findViewById(R.id.next).performClick();
        assertTrue(runUntil(() -> marked(grid, next), 20));
        assertTrue(USPDhubDB.shareInstance(app).getEventsMaxDate().startsWith(day(next)));

        // Two taps on previous go from next month back to last month; run(1) between them lets the
        // first move settle.
        events.getView().findViewById(R.id.previous).performClick();
        run(1);
        events.getView().findViewById(R.id.previous).performClick();
        assertTrue(runUntil(() -> marked(grid, previous), 20));
        assertTrue(texts(events.getView()).contains(new SimpleDateFormat("MMMM yyyy", Locale.US).format(previous.getTime())));
        // Showing last month fetches the Autumn cleanup event, so the earliest stored date becomes
        // previous's date.
        assertTrue(USPDhubDB.shareInstance(app).getEventsMinDate().startsWith(day(previous)));
    }

    @Test
    public void aDeletedItemLeavesTheListOnTheNextSync() throws Exception {
        HomeActivity home = firstRun();
        tapTile(home, "Updates");
        ListView list = toolList(home);
        // Both updates are listed before the record is marked deleted.
        assertEquals(2, list.getAdapter().getCount());

        String updates = records("updates");
        // Record 2002 is marked deleted and its _Changed is moved later, so the next sync treats
        // it as a change; after a pull to refresh only 2001, Road closure, stays in the list.
        records("updates", element(updates, "2001")
                + element(updates, "2002").replace("ItemStatus=\"New\"", "ItemStatus=\"delete\"")
                        .replace("_Changed=\"11/20/2026 09:00:00 AM\"", "_Changed=\"12/31/2099 09:00:00 AM\""));
        pullToRefresh(toolScreen(home).getView().findViewById(R.id.swiperefresh));
        run(3);
        List<String> rows = rows(list.getAdapter(), list);
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0).startsWith("Road closure on Main Street"));
    }

    @Test
    public void anEmptyToolShowsItsNoItemsMessage() throws Exception {
        // Empty record bodies for three tools; each tap must show a dialog that names the tab, and
        // OK closes it before the next tap.
        records("updates", "");
        records("photos", "");
        records("weblinks", "");
        HomeActivity home = firstRun();
        for (String tab : new String[] {"Updates", "Gallery", "Web Links"}) {
            tapTile(home, tab);
            assertTrue(tab + dialogTexts(), dialogTexts().contains("There are no items in " + tab + "."));
            tapInDialog("OK");
        }
    }

    // ---- helpers

    /** The HTML the fragment's web view was given. */
    private static String html(Fragment fragment) {
        WebView web = fragment.getView().findViewById(R.id.webView);
        return shadowOf(web).getLastLoadData().data;
    }

    /** Picks a category in the tab's spinner; the spinner's entries. */
    private static List<String> choose(HomeActivity home, String category) throws InterruptedException {
        Spinner spinner = toolScreen(home).getView().findViewById(R.id.spinnerCategory);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            entries.add(spinner.getAdapter().getItem(i).toString());
        spinner.setSelection(entries.indexOf(category));
        run(1);
        return entries;
    }

    /** Taps the notification's message. */
    private static void open(ListView list, int position) throws InterruptedException {
        View row = list.getAdapter().getView(position, null, list);
        viewWithText(row, ((TextView) row.findViewById(R.id.textView_notication_title)).getText().toString());
        // The click goes to the title view inside the row, not to the row as a list item, so the
        // title's own click listener is what runs.
        row.findViewById(R.id.textView_notication_title).performClick();
        run(2);
    }

    /**
     * Formats a day as MM/dd/yyyy, the form looked up in CalendarAdapter.dayString and matched as
     * the prefix of the stored event min and max dates.
     */
    private static String day(Calendar day) {
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(day.getTime());
    }

    /** Whether the calendar cell of that day shows the event marker. */
    private static boolean marked(GridView grid, Calendar day) {
        // A day outside the shown grid gives index -1 and counts as unmarked, which is how next
        // month's event reads as not marked.
        int position = CalendarAdapter.dayString.indexOf(day(day));
        if (position < 0) return false;
        View cell = grid.getAdapter().getView(position, null, grid);
        return cell.findViewById(R.id.view_calendar_event_marker).getVisibility() == View.VISIBLE;
    }

    /** A complete event record on that day, from..to o'clock. */
    private static String event(String id, String title, Calendar day, int from, int to) {
        // 12-hour format with AM/PM, so event(..., today, 9, 10) writes a start of 09:00:00 AM and
        // an end of 10:00:00 AM on that day.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);
        Calendar start = (Calendar) day.clone();
        start.set(Calendar.HOUR_OF_DAY, from);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        // The end is a copy of the start with only the hour changed, so an event always ends on
        // the same day it starts.
        Calendar end = (Calendar) start.clone();
        end.set(Calendar.HOUR_OF_DAY, to);
        // The HTML is escaped so that the attribute holds <p>title</p>; IsCall is False and
        // IsContactUs True, so generated events show the contact icon but not the call icon.
        return "<Event ID=\"" + id + "\" Title=\"" + title + "\" Description=\"" + title + ".\" SDate=\"" + format.format(start.getTime())
                + "\" EDate=\"" + format.format(end.getTime()) + "\" EventURL=\"\" ProfileID=\"1001\" EventHTML=\"&lt;p&gt;" + title
                + "&lt;/p&gt;\" ItemStatus=\"New\" IsCall=\"False\" IsContactUs=\"True\" ItemOrderNumber=\"" + id.substring(2)
                + "\" IsVisible=\"True\" ItemPublishedMessage=\"\" _Changed=\"11/20/2026 09:00:00 AM\"/>";
    }

    /** The shipped record (one line of its file) whose first id attribute is this. */
    private static String element(String file, String id) {
        // Returns the first line that contains ID="id", trimmed, so each record must sit on a
        // single line of the file.
        for (String line : file.split("\n"))
            if (line.contains("ID=\"" + id + "\"")) return line.trim();
        throw new AssertionError("no record " + id);
    }

    /**
     * The filter takes SENDTO with the mailto scheme, plus the default category that implicit
     * intents resolve against, so the registered mail app is offered as a share target.
     */
    private static IntentFilter mailtoFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        return filter;
    }
}
