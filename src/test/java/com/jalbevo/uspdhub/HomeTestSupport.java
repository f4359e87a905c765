package com.jalbevo.uspdhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.fragments.FavoritesFragment;
import com.jalbevo.uspdhub.fragments.HomeFragment;
import com.jalbevo.uspdhub.jazzyviewpager.JazzyViewPager;
import com.jalbevo.uspdhub.location.LocationUpdatesService;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.schedule.SchedulingService;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;
import com.jalbevo.uspdhub.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The tests of Home and the tools it opens: the app's first run up to Home, profiles stored as an add stores them,
 * and what Home shows (title, tiles, drawer rows, the tools' screens).
 */
public abstract class HomeTestSupport extends AppTestSupport {

    /** The Home started last, and its controller. */
    protected HomeActivity home;
    /**
     * Set by every call to home(Intent), so they always hold the last Home built.
     */
    protected ActivityController<HomeActivity> homeController;

    /** The first start as a user makes it: the splash downloads the agency, Skip on the intro opens Home. */
    protected HomeActivity firstRun() throws Exception {
        Activity intro = start(firstLaunch());
        tap(intro, "Skip");
        home(awaitStarted(5));
        // the screens Home opened on the way
        while (nextStarted() != null) ;
        return home;
    }

    /** Starts Home (as the intro, splash and notifications do) and waits for its tiles or its message. */
    protected HomeActivity home(Intent intent) throws Exception {
        // setup() takes the activity through create, start, postCreate, resume and visible in one
        // step.
        homeController = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        HomeActivity shown = home = homeController.get();
        // homeFragment is null until the fragment has a view, so this waits for the fragment
        // first. The result is not asserted: after 10 seconds without tiles or the error text,
        // Home is returned anyway.
        runUntil(() -> homeFragment(shown) != null && (!tiles(shown).isEmpty()
                || shown.findViewById(R.id.tv_tools_errorText).isShown()), 10);
        return home;
    }

    protected HomeActivity home() throws Exception {
        return home(new Intent(app, HomeActivity.class));
    }

    /**
     * Stores a profile as an add from a link does: its details from the service
     * (GetFavoritesProfileDetails) into the database, and this device registered for it
     * (InsertAppDeviceDetails).
     */
    protected Company storeProfile(String pid) throws Exception {
        // A one-element array, because the callback cannot assign a local variable; it reads as
        // null until the answer has come.
        Company[] company = new Company[1];
        SoapServiceManager.getInstance(app).getFavoritiesProfileDetails(pid, Preferences.getString(PrefType.DEVICE_DENSITY, app),
                app.getString(R.string.device_type), Preferences.getDeviceID(app), Installation.id(app),
                app.getString(R.string.app_id), new Callback() {
                    @Override
                    public void onSuccess(Object object) {
                        company[0] = Company.collectionXMLByCompany(object, app);
                    }
                });
        // The answer comes asynchronously, so this polls for up to 10 seconds and fails if no
        // company was parsed.
        assertTrue(runUntil(() -> company[0] != null, 10));
        // Stored before the registration call, which sends the stored company's name.
        DatabaseQueryManager.getInstance(app).insertBusiness(company[0]);
        boolean[] registered = new boolean[1];
        SoapServiceManager.getInstance(app).insertBusinessDetails(pid, Preferences.getString(PrefType.DEVICE_ID, app),
                app.getString(R.string.device_type), company[0].getPName(), app.getString(R.string.app_id),
                Installation.id(app), Utils.getAppVersion(app), new Callback() {
                    @Override
                    public void onSuccess(Object object) {
                        registered[0] = true;
                    }
                });
        assertTrue(runUntil(() -> registered[0], 10));
        return company[0];
    }

    /** Runs the data sync the app asked for last with this extra, as the system would start the service. */
    protected void runSync(String extra) {
        Intent sync = null;
        // Every matching intent overwrites the previous one, so the last sync asked for with this
        // extra wins.
        for (Intent started : shadowOf(app).getAllStartedServices())
            if (started.getBooleanExtra(extra, false))
                sync = started;
        assertNotNull("no sync with " + extra + " was started", sync);
        assertEquals(SchedulingService.class.getName(), sync.getComponent().getClassName());
        // Cleared so a later runSync cannot find this same intent again.
        shadowOf(app).clearStartedServices();
        // Flags 0 and start id 1, as a single start from the system would pass.
        Robolectric.buildService(SchedulingService.class, sync).create().startCommand(0, 1);
    }

    /** Shows profile names in lists (the shipped profiles show their long logo instead). */
    protected void namesInsteadOfLogos() throws Exception {
        edit("profiles", "IsShortLogo=\"False\"", "IsShortLogo=\"True\"");
    }

    /** Delivers a location fix to the app's location service, as the fused location provider would. */
    protected static void locate(double latitude, double longitude) {
        Location here = new Location("fused");
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // A new service instance is built for every fix, and the location goes straight to its
        // listener method.
        Robolectric.buildService(LocationUpdatesService.class).create().get().onLocationChanged(here);
    }

    // ---- what Home shows

    protected static String title(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.textViewTitle)).getText().toString();
    }

    protected static HomeFragment homeFragment(HomeActivity home) {
        Fragment content = home.getSupportFragmentManager().findFragmentById(R.id.container_business);
        // Null both for another fragment and for a HomeFragment without a view yet, so pollers can
        // wait on it.
        return content instanceof HomeFragment && content.getView() != null ? (HomeFragment) content : null;
    }

    /** The company Home shows. */
    protected static Company shown(HomeActivity home) {
        // Throws a NullPointerException when Home shows no HomeFragment.
        return homeFragment(home).getArguments().getParcelable(BundleUtils.KEY_COMPANY);
    }

    protected static FavoritesFragment drawer(HomeActivity home) {
        return (FavoritesFragment) home.getSupportFragmentManager().findFragmentById(R.id.nav_view_left);
    }

    /** The screen a tile opened in Home's details pane, or null. */
    protected static Fragment toolScreen(HomeActivity home) {
        // The details pane is a child fragment of HomeFragment, so Home's own fragment manager
        // would not find it.
        return homeFragment(home).getChildFragmentManager().findFragmentById(R.id.details_container);
    }

    /** The tool screen's list once the tool has filled it (from the service, through the database). */
    protected static ListView toolList(HomeActivity home) throws InterruptedException {
        ListView[] list = new ListView[1];
        // Assigned inside the condition, so the last list found is still available after the wait,
        // even on a timeout. The wait is up to 20 seconds.
        runUntil(() -> (list[0] = toolScreen(home).getView().findViewById(android.R.id.list)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0, 20);
        assertNotNull("no rows", list[0].getAdapter());
        return list[0];
    }

    /** The texts of each row an adapter makes, joined by " | ", in order. */
    protected static List<String> rows(ListAdapter adapter, ViewGroup parent) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add(String.join(" | ", allTexts(adapter.getView(i, null, parent))));
        return rows;
    }

    /** The tiles of Home's tool slider in slider order, each name with its badge ("" when none). */
    protected static Map<String, String> tiles(HomeActivity home) {
        // A LinkedHashMap keeps slider order. A duplicate name keeps its first position but takes
        // the later badge.
        Map<String, String> tiles = new LinkedHashMap<String, String>();
        JazzyViewPager pager = home.findViewById(R.id.jazzy_pager);
        // A missing, empty or hidden slider gives an empty map, which home() reads as "no tiles
        // yet".
        if (pager == null || pager.getAdapter() == null || !pager.isShown())
            return tiles;
        // tile() moves through the pages, so the page the user was on is restored at the end.
        int current = pager.getCurrentItem();
        for (int position = 0; ; position++) {
            View tile = tile(pager, position);
            if (tile == null)
                break;
            TextView badge = tile.findViewById(R.id.textView_count);
            tiles.put(((TextView) tile.findViewById(R.id.tv_hlistitem)).getText().toString(),
                    badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "");
        }
        pager.setCurrentItem(current, false);
        return tiles;
    }

    // ---- a user's taps

    /** Taps the tile with this name, as a user does after paging to it, and lets the tool open. */
    protected static void tapTile(HomeActivity home, String name) throws InterruptedException {
        JazzyViewPager pager = home.findViewById(R.id.jazzy_pager);
        for (int position = 0; ; position++) {
            View tile = tile(pager, position);
            // Running past the last tile means no tile has this name.
            assertNotNull("no tile " + name, tile);
            if (((TextView) tile.findViewById(R.id.tv_hlistitem)).getText().toString().equals(name)) {
                // The icon's id is its slider position, so this clicks the icon itself rather than
                // the tile's root.
                tile.findViewById(position).performClick();
                // Two seconds of running, so the tool's screen can open in the details pane.
                run(2);
                return;
            }
        }
    }

    /** The tile at this slider position (its page made current), or null past the last. */
    private static View tile(JazzyViewPager pager, int position) {
        // Four tiles per page: positions 0–3 are on page 0, 4–7 on page 1, and position 9 on page
        // 2. A page at or past the adapter's count ends the tiles.
        if (position / 4 >= pager.getAdapter().getCount())
            return null;
        pager.setCurrentItem(position / 4, false);
        // Lets the newly current page lay out its tiles before they are searched.
        idle();
        ImageView icon = icon(pager, position);
        // The tile view is the icon's grandparent.
        return icon == null ? null : (View) icon.getParent().getParent();
    }

    private static ImageView icon(View view, int position) {
        // Both the id and the content description must equal the position (for example id 6 and
        // "6"). A view whose id merely happens to be 6 does not match.
        if (view instanceof ImageView && view.getId() == position
                && String.valueOf(position).contentEquals(view.getContentDescription()))
            return (ImageView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = icon(((ViewGroup) view).getChildAt(i), position);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Opens the favourites drawer with the toolbar's Favorites button. The drawer slides in as frames are drawn,
     * which Robolectric does not do, so each step draws the drawer's next frame of the slide (computeScroll).
     */
    protected static void openDrawer(HomeActivity home) throws InterruptedException {
        home.findViewById(R.id.imageButtonFav).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        assertTrue(runUntil(() -> {
            // Each poll draws one frame of the slide, so the drawer can reach the open state.
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START) && drawer(home).getListView().isShown();
        }, 5));
    }

    /** Taps a view of Home as a user does. */
    protected static void tap(HomeActivity home, int id) {
        View view = home.findViewById(id);
        // Fails rather than clicking a view a user could not see.
        assertTrue(view.isShown());
        view.performClick();
        idle();
    }

    /** Taps the list row that shows this text, as a touch on the row would. */
    protected static void tapRow(View root, String text) {
        View row = viewWithText(root, text);
        if (row == null)
            throw new AssertionError("no row " + text + " in " + texts(root));
        // Climbs from the text to the row that is a direct child of the list, because only a
        // direct child has a position.
        while (!(row.getParent() instanceof AdapterView))
            row = (View) row.getParent();
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        // Passes the adapter's item id with the click, as a touch on the row would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /**
     * Refreshes a tool's list as the end of a pull does: the pull calls the list's listener when the spinner's
     * animation ends on a drawn frame, which Robolectric does not draw, so the listener is called as that end does.
     */
    protected static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // mListener is a private field of the support SwipeRefreshLayout. If it is renamed, this
        // fails with NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The root view of the latest Home. */
    protected View screen() {
        return home.getWindow().getDecorView();
    }

    /** Waits until a view of the latest Home with this text is shown. */
    protected boolean awaitText(String text, int seconds) throws InterruptedException {
        return runUntil(() -> viewWithText(screen(), text) != null, seconds);
    }

    /** Waits until the latest alert dialog shows and holds this view, and returns it. */
    protected static AlertDialog awaitDialogWith(int viewId) throws InterruptedException {
        // The latest dialog may not be an AlertDialog, or may not hold this view yet; after 10
        // seconds the test fails.
        assertTrue(runUntil(() -> dialog() instanceof AlertDialog && dialog().findViewById(viewId) != null, 10));
        return (AlertDialog) dialog();
    }

    /** Waits until the latest dialog shows this text. */
    protected static boolean awaitDialogText(String text, int seconds) throws InterruptedException {
        return runUntil(() -> dialogTexts().contains(text), seconds);
    }

    /** Picks a photo from the gallery in a message dialog: the photo frame, the chooser's Gallery, the picked image. */
    protected void attachPhoto(Dialog dialog) throws Exception {
        dialog.findViewById(R.id.fl_photo_pic_public).performClick();
        run(1);
        // Item 1 is the chooser's second entry, Gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick;
        // Activities started for a result before the pick are skipped.
        do {
            pick = shadowOf(home).getNextStartedActivityForResult();
        } while (!Intent.ACTION_PICK.equals(pick.intent.getAction()));
        File photo = new File(app.getCacheDir(), "photo.png");
        // Writes a real 64×48 PNG, so the file: URI handed back points at an actual image.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Answers as the gallery does: RESULT_OK, with the picked image's URI as the data.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        run(1);
    }

    /** A service callback that needs only the answer. */
    private abstract static class Callback implements NetworkCallback<Object> {
        @Override
        public void onFailure(String errorMessge) {
            // Any failure answer from the service fails the test with the service's message.
            throw new AssertionError(errorMessge);
        }

        @Override
        public void onRunable(Runnable runnable) {
        }
    }
}
