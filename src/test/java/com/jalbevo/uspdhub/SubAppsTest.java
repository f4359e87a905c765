/*
 * Drives the Departments screen inside HomeActivity with helpers inherited from HomeTestSupport.
 * Each test opens the screen with openSubApps, finds a row by its visible text with row, and taps
 * either the row body or its arrow image. The first test adds an agency from the Available
 * section, then checks the database, the registered check, the stored sync time and the drawer
 * after a sync. The second stores the agency beforehand, opens it, then removes it. rows reads
 * only the children the ListView has laid out, so the class runs on a very tall screen where every
 * row exists as a child.
 */
package com.jalbevo.uspdhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.fragments.SubAppsFragment;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Departments (SubAppsTab) tool lists this app's sibling apps, adds, opens and removes them. On a tall
 * phone, so the whole list fits on the screen.
 */
@Config(qualifiers = "w360dp-h1400dp")
public class SubAppsTest extends HomeTestSupport {

    @Test
    public void theTabListsTheSiblingAppsAndAddingOneStoresSyncsAndListsIt() throws Exception {
        namesInsteadOfLogos();
        HomeActivity home = firstRun();
        // With no sibling stored yet the list has no My Favorites header; in the second test,
        // storing 1002 first puts that header above Lakeview Fire Rescue.
        ListView list = openSubApps(home, Arrays.asList("Master App", "Lakeview Public Safety",
                "Available", "Lakeview Fire Rescue", "Lakeview Animal Control"));

        // On a row under Available the arrow image adds the agency after a confirm dialog; the
        // second test shows that tapping the row body opens the agency instead.
        row(list, "Lakeview Fire Rescue").findViewById(R.id.imageView_search_arrow).performClick();
        // Lets the dialog show before alertMessage reads it.
        idle();
        assertEquals("Do you want to add this agency to your favorites?", alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // Adding finishes asynchronously, so the test polls until the business row for 1002 exists
        // before it checks the other effects.
        assertTrue(runUntil(() -> DatabaseQueryManager.getInstance(app).isBusinessExists("1002"), 10));
        assertTrue(registered("1002"));
        assertFalse(Preferences.getProfileLastSyncTime("1002", "NotificationsTab", app).isEmpty());

        // The drawer picks up the new agency only after this sync; the drawer list is then polled
        // because it refreshes after the sync ends.
        runSync(SubAppsFragment.KEY_SUBAPP_DATASYNC);
        openDrawer(home);
        assertTrue(runUntil(() -> texts(drawer(home).getListView()).contains("Lakeview Fire Rescue"), 20));
        assertEquals("1002", Preferences.getString(PrefType.LAST_SELECTED_BUSINESS_PID, app));
    }

    @Test
    public void anAddedAppOpensItsHomeAndRemovingTheCurrentOneGoesBackToTheParent() throws Exception {
        namesInsteadOfLogos();
        firstRun();
        storeProfile("1002");
        HomeActivity home = home();
        List<String> rows = Arrays.asList("Master App", "Lakeview Public Safety", "My Favorites", "Lakeview Fire Rescue",
                "Available", "Lakeview Animal Control");
        ListView list = openSubApps(home, rows);

        // Tapping the row body switches Home to that profile; the wait lasts until the shown
        // fragment has PID 1002 and its tiles are loaded.
        row(list, "Lakeview Fire Rescue").performClick();
        assertTrue(runUntil(() -> homeFragment(home) != null && "1002".equals(shown(home).getPID())
                && !tiles(home).isEmpty(), 10));
        assertEquals("Lakeview Fire Rescue", title(home));

        // Home was replaced by the opened profile, so the list has to be opened again to reach the
        // row.
        list = openSubApps(home, rows);
        // On a row under My Favorites the same arrow removes the agency, with a different confirm
        // message.
        row(list, "Lakeview Fire Rescue").findViewById(R.id.imageView_search_arrow).performClick();
        idle();
        assertEquals(app.getString(R.string.BFavorites_DeleteConfirm), alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // Removing the profile that is being shown brings Home back to profile 1001.
        assertTrue(runUntil(() -> homeFragment(home) != null && "1001".equals(shown(home).getPID()), 10));
        assertEquals("Lakeview Public Safety", title(home));
        assertNull(DatabaseQueryManager.getInstance(app).getBusinessByProfileId("1002"));
        assertFalse(registered("1002"));
        openDrawer(home);
        assertEquals(Arrays.asList("Lakeview Public Safety"), texts(drawer(home).getListView()));
    }

    /** Taps the Departments tile and waits for the list to show these rows. */
    private static ListView openSubApps(HomeActivity home, List<String> rows) throws InterruptedException {
        tapTile(home, "Departments");
        ListView list = home.findViewById(R.id.listView_subapp_favorites);
        // The current rows serve as the failure message, so a timeout shows what was actually
        // listed.
        assertTrue(rows(list).toString(), runUntil(() -> rows(list).equals(rows), 10));
        return list;
    }

    /** Each row's name, or the section name of a header row. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        // A null or hidden list yields an empty list rather than an exception, so runUntil keeps
        // polling until the screen appears.
        for (int i = 0; list != null && list.isShown() && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.textView_search_company_title);
            TextView section = list.getChildAt(i).findViewById(R.id.textView_search_comapay_address);
            // A header row hides the name view and shows its section text in the other view, so
            // each child contributes exactly one string.
            rows.add((name.isShown() ? name : section).getText().toString());
        }
        return rows;
    }

    private static View row(ListView list, String name) {
        // Row positions match child indexes because rows reads the children in order; a name not
        // listed gives index -1, for which getChildAt returns null.
        return list.getChildAt(rows(list).indexOf(name));
    }
}
