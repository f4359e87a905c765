/*
 * Tests what Home shows after the first run: which profile is selected, one tile per tool with its
 * badge, the screens that tiles open, banner taps, and the messages shown when there are no tools.
 * Tests seed or read the service's records through records, and drive Home with the taps from
 * HomeTestSupport. Some of the app's effects reach the service asynchronously, such as open counts
 * and banner clicks, so the tests poll the records with runUntil before checking them.
 */
package com.jalbevo.uspdhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.fragments.AboutUsAndHomeFragment;
import com.jalbevo.uspdhub.fragments.EmptyFragment;
import com.jalbevo.uspdhub.fragments.SubAppsFragment;
import com.jalbevo.uspdhub.fragments.UpdateFragments;
import com.jalbevo.uspdhub.host.StartApp;
import com.jalbevo.uspdhub.jazzyviewpager.JazzyViewPager;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** Home for the selected profile, its tiles, badges, banners and open counts. */
public class HomeTest extends HomeTestSupport {

    @Test
    public void homeShowsTheSelectedProfileWithOneTilePerToolInServerOrderAndSendsTheOpenCount() throws Exception {
        HomeActivity home = firstRun();

        // firstRun stores only agency 1001, so Home selects it.
        assertEquals("Lakeview Public Safety", title(home));
        // tiles fills a LinkedHashMap page by page, so the keys come out in slider order, and here
        // that is the service's tool order, one tile per tool.
        assertEquals(Arrays.asList("Home", "About Us", "Call", "Contact Us", "Submit a Tip", "Directions", "Updates",
                "Events", "Bulletins", "Gallery", "Social Media", "Web Links", "Community News", "Staff News",
                "Notifications", "Surveys", "Departments", "Staff Call", "Report", "Smart Connect"),
                new ArrayList<String>(tiles(home).keySet()));
        // The open count is sent in the background, so the test polls the app_opens record until
        // it names profile 1001 and app 62.
        assertTrue(runUntil(() -> records("app_opens").contains("ProfileID=\"1001\" AppID=\"62\""), 10));
    }

    @Test
    public void theSelectedProfileIsTheLastSelectedElseTheFirstWithParentsFirst() throws Exception {
        storeProfile("1003");   // a child profile stored before the agency itself
        firstRun();

        // Saving 1003 as the last selected profile makes the next Home open on it rather than on
        // the first profile.
        Preferences.add(PrefType.LAST_SELECTED_BUSINESS_PID, "1003", app);
        // Clearing app_opens first means only the open sent by this Home can match the check
        // below.
        records("app_opens", "");
        HomeActivity home = home();
        assertEquals("Lakeview Animal Control", title(home));
        // 1003 has only two tools, so there are two tiles.
        assertEquals(Arrays.asList("Home", "Contact Us"), new ArrayList<String>(tiles(home).keySet()));
        // a child's open is counted under its parent
        assertTrue(runUntil(() -> records("app_opens").contains("ProfileID=\"1001\""), 10));
        assertFalse(records("app_opens").contains("ProfileID=\"1003\""));

        // Both an empty value and a PID with no stored profile fall back to the first profile,
        // with parents first, so 1001 wins even though 1003 was stored before it. The fallback is
        // also saved as the last selected profile.
        for (String selected : new String[] {"", "4242"}) {
            Preferences.add(PrefType.LAST_SELECTED_BUSINESS_PID, selected, app);
            assertEquals("Lakeview Public Safety", title(home()));
            assertEquals("1001", Preferences.getString(PrefType.LAST_SELECTED_BUSINESS_PID, app));
        }
    }

    @Test
    public void tilesShowTheirBadgesKeyedByToolOrModuleAndATapClearsOne() throws Exception {
        // the count of new notifications comes with the profile
        edit("profiles", "PushNotificationCount=\"0\" _AppName", "PushNotificationCount=\"4\" _AppName");
        firstRun();
        // counts the sync stores: by tool ID, by module ID for add-ons, "Callbutton"+module for call add-ons
        Preferences.addTabCount("1001", "UpdatesTab", 3, app);
        Preferences.addTabCount("1001", "501", 2, app);
        Preferences.addTabCount("1001", "Callbutton601", 1, app);
        Preferences.addTabCount("1001", "PrivateAddOnTab", 7, app);   // not the key of an add-on: no badge

        // A fresh Home is started so that it reads the counts stored after the first run.
        HomeActivity home = home();
        assertEquals("4", tiles(home).get("Notifications"));
        assertEquals("3", tiles(home).get("Updates"));
        assertEquals("2", tiles(home).get("Community News"));
        assertEquals("1", tiles(home).get("Staff Call"));
        // Staff News and Home have no count stored, so their badges are hidden and tiles reports
        // "".
        assertEquals("", tiles(home).get("Staff News"));
        assertEquals("", tiles(home).get("Home"));
        // The favourites count adds up the badges, 4 + 3 + 2 + 1 = 10; the 7 stored under
        // PrivateAddOnTab has no tile and adds nothing.
        assertEquals("10", ((TextView) home.findViewById(R.id.textViewFavCount)).getText().toString());

        tapTile(home, "Updates");
        assertEquals("", tiles(home).get("Updates"));
        // Tapping Updates clears its count of 3, so the total drops from 10 to 7.
        assertEquals("7", ((TextView) home.findViewById(R.id.textViewFavCount)).getText().toString());
    }

    @Test
    public void aTileOpensTheScreenItsToolIdNames() throws Exception {
        HomeActivity home = firstRun();

        tapTile(home, "About Us");
        // These tiles open their screens inside Home's details pane, which toolScreen reads.
        assertTrue(toolScreen(home) instanceof AboutUsAndHomeFragment);
        tapTile(home, "Updates");
        assertTrue(toolScreen(home) instanceof UpdateFragments);
        tapTile(home, "Departments");
        assertTrue(toolScreen(home) instanceof SubAppsFragment);

        // Contact Us and Submit a Tip open ContactUsActivity, with the source M or T
        for (String[] tile : new String[][] {{"Contact Us", "M"}, {"Submit a Tip", "T"}}) {
            tapTile(home, tile[0]);
            Intent contact = nextStarted();
            assertEquals(ContactUsActivity.class.getName(), contact.getComponent().getClassName());
            assertEquals(tile[1], contact.getStringExtra(BundleUtils.KEY_TOOLS_SOURCETYPE));
            assertEquals(tile[0], contact.getStringExtra(BundleUtils.KEY_TOOLS_TITLE));
            // While ContactUsActivity is started, the details pane holds an EmptyFragment.
            assertTrue(toolScreen(home) instanceof EmptyFragment);
        }
    }

    @Test
    public void aBannerTapOpensItsLinkAndSendsItsClickCount() throws Exception {
        // The seeded link has a space before 71; the check on the browser intent expects the link
        // without that space.
        records("banner_ads", "<Details BannerAdsID=\"71\" ProfileID=\"1001\" Hyperlink_Url=\"http://localhost:18089/ads/ 71\""
                + " Modified_Date=\"11/20/2026 09:00:00 AM\" BannerImagePath=\"http://localhost:18089/img/ad71.png\" Order_No=\"1\"/>");
        firstRun();
        // the first sync, which the intro starts, stores the profile's banners
        runSync(InroductionActivity.KEY_DATASYNC);
        // Home is started only after the intro's broadcast is seen, so the banners the sync stored
        // are there for Home to read.
        assertTrue(runUntil(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.jalbevo.introscreen.intent".equals(i.getAction())), 30));

        HomeActivity home = home();
        JazzyViewPager banners = home.findViewById(R.id.banner_viewpager);
        // The banner pager is shown because profile 1001 now has a banner.
        assertTrue(banners.isShown());
        // StartApp.clickable finds the clickable view inside the current banner page, and the
        // click acts as a tap on that banner.
        StartApp.clickable(banners.findViewFromObject(banners.getCurrentItem())).performClick();

        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://localhost:18089/ads/71"), browser.getData());
        // The click count reaches the service in the background, so the test polls until banner 71
        // appears and then checks its profile and app IDs.
        assertTrue(runUntil(() -> records("banner_clicks").contains("BannerAdID=\"71\""), 10));
        assertTrue(records("banner_clicks").contains("ProfileID=\"1001\" AppID=\"62\""));
    }

    @Test
    public void noToolsShowsTheNoToolsTextAndATapRefreshes() throws Exception {
        // The tools record is kept so that it can be put back before the refresh tap.
        String tools = records("tools");
        records("tools", "");
        HomeActivity home = firstRun();

        TextView message = home.findViewById(R.id.tv_tools_errorText);
        assertTrue(message.isShown());
        assertEquals("There are no tools available. \n Tap to refresh", message.getText().toString());
        // With no tools the pager is hidden, so tiles returns an empty map.
        assertTrue(tiles(home).isEmpty());

        // The saved tools go back into the service before the tap, so the refresh finds all 20.
        records("tools", body(tools));
        message.performClick();
        assertTrue(runUntil(() -> tiles(home).size() == 20, 10));
        assertFalse(message.isShown());
    }

    @Test
    public void offlineWithNoToolsStoredShowsTheRetryText() throws Exception {
        firstRun();
        // storeProfile stores only the profile, so with the network off Home has no tools stored
        // for 1003.
        storeProfile("1003");
        Preferences.add(PrefType.LAST_SELECTED_BUSINESS_PID, "1003", app);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored for the retry.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(network).setActiveNetworkInfo(null);

        HomeActivity home = home();
        TextView message = home.findViewById(R.id.tv_tools_errorText);
        assertEquals("Lakeview Animal Control", title(home));
        assertTrue(message.isShown());
        // The message is the resource's no-connection text followed by "\n tap to retry".
        assertEquals(app.getString(R.string.no_network_connection) + "\n tap to retry", message.getText().toString());

        shadowOf(network).setActiveNetworkInfo(online);
        message.performClick();
        // LinkedHashSet equality ignores order, so this waits for exactly 1003's two tools once
        // the tap reloads them online.
        assertTrue(runUntil(() -> tiles(home).keySet().equals(new java.util.LinkedHashSet<String>(
                Arrays.asList("Home", "Contact Us"))), 10));
    }
}
