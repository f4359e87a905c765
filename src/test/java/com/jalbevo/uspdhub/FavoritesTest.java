/*
 * Tests the favourites drawer in Home. Each test starts from a first run that stores agency 1001,
 * then stores profiles 1002 and 1003 through the service and the database, and opens the drawer.
 * Tapping a drawer row switches Home to that profile and saves it as the last selected one. Delete
 * mode ticks rows and asks for confirmation in an alert. Removal takes a profile out of the
 * database and out of the service's registrations, and Home falls back to the first profile when
 * the shown one goes.
 */
package com.jalbevo.uspdhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;

import org.junit.Test;

import java.util.Arrays;

/** The favourites drawer switches Home; delete mode removes favourites. */
public class FavoritesTest extends HomeTestSupport {

    @Test
    public void theDrawerListsTheStoredProfilesAndATapSwitchesHomeToOne() throws Exception {
        HomeActivity home = withThreeProfiles();
        // The drawer has one row per stored profile, in this order: agency 1001, then 1002, then
        // 1003.
        assertEquals(Arrays.asList("Lakeview Public Safety", "Lakeview Fire Rescue", "Lakeview Animal Control"),
                texts(list(home)));

        tapRow(list(home), "Lakeview Fire Rescue");
        // tiles is empty while the pager is hidden, so four tiles together with a live fragment
        // means 1002's tools have loaded.
        assertTrue(runUntil(() -> homeFragment(home) != null && tiles(home).size() == 4, 10));
        assertEquals("Lakeview Fire Rescue", title(home));
        assertEquals("1002", shown(home).getPID());
        // The tap also stores 1002 as the last selected profile, which the next start of Home
        // reads.
        assertEquals("1002", Preferences.getString(PrefType.LAST_SELECTED_BUSINESS_PID, app));
    }

    @Test
    public void removeDeletesTheTickedProfilesOnTheServiceThenFromTheDatabase() throws Exception {
        HomeActivity home = withThreeProfiles();

        tap(home, R.id.button_RemoveFromFavorities);
        tick(home, "Lakeview Animal Control");
        tap(home, R.id.button_Remove);
        // The text is compared with the app's own resource, so the check follows whatever that
        // string holds.
        assertEquals(app.getString(R.string.BFavorites_DeleteConfirm), alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);

        // Removal does not finish within the tap, so the test polls until the database no longer
        // has 1003 before it checks anything else.
        assertTrue(runUntil(() -> !DatabaseQueryManager.getInstance(app).isBusinessExists("1003"), 10));
        assertFalse(registered("1003"));
        assertTrue(registered("1002"));
        assertEquals(Arrays.asList("Lakeview Public Safety", "Lakeview Fire Rescue"), texts(list(home)));
        assertEquals("Lakeview Public Safety", title(home));
        // Delete mode ends after a removal, so the remove bar is hidden again.
        assertFalse(home.findViewById(R.id.ll_remove).isShown());
    }

    @Test
    public void removingNoneAsksForOneAndRemovingTheSelectedOneFallsBackToTheFirst() throws Exception {
        HomeActivity home = withThreeProfiles();
        // 1002 is made the shown profile first, so that the later removal hits the profile Home is
        // showing.
        tapRow(list(home), "Lakeview Fire Rescue");
        assertTrue(runUntil(() -> title(home).equals("Lakeview Fire Rescue"), 10));
        openDrawer(home);

        tap(home, R.id.button_RemoveFromFavorities);
        tap(home, R.id.button_Remove);
        // With nothing ticked, Remove shows this prompt instead of the confirmation. The positive
        // button only closes it, and delete mode stays on for the tick that follows.
        assertEquals("Please select at least one agency to remove.", alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);

        tick(home, "Lakeview Fire Rescue");
        tap(home, R.id.button_Remove);
        press(DialogInterface.BUTTON_POSITIVE);
        // Once the shown profile is removed, Home moves to the first remaining profile, 1001, and
        // that profile also becomes the last selected one.
        assertTrue(runUntil(() -> homeFragment(home) != null && "1001".equals(shown(home).getPID()), 10));
        assertEquals("Lakeview Public Safety", title(home));
        assertEquals("1001", Preferences.getString(PrefType.LAST_SELECTED_BUSINESS_PID, app));
        assertNull(DatabaseQueryManager.getInstance(app).getBusinessByProfileId("1002"));
        assertFalse(registered("1002"));
    }

    /** The agency of the first run and two of its departments stored, Home showing the agency. */
    private HomeActivity withThreeProfiles() throws Exception {
        // firstRun leaves a Home showing 1001, and 1002 and 1003 are stored after it, so a fresh
        // Home is started to pick them up.
        firstRun();
        storeProfile("1002");
        storeProfile("1003");
        HomeActivity home = home();
        openDrawer(home);
        return home;
    }

    private static ListView list(HomeActivity home) {
        return drawer(home).getListView();
    }

    /** Ticks the delete box in a drawer row. */
    private static void tick(HomeActivity home, String name) throws InterruptedException {
        ListView list = list(home);
        // A one-element array lets the lambda hand back the box it finds, because captured locals
        // must be effectively final.
        CheckBox[] box = new CheckBox[1];
        // Rows are scanned again on every poll because the boxes only appear once delete mode
        // redraws the list; isShown makes the click act on a visible box, as a user's would.
        assertTrue("no box for " + name, runUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++)
                if (viewWithText(list.getChildAt(i), name) != null)
                    box[0] = list.getChildAt(i).findViewById(R.id.checkBox_Remove_Fav);
            return box[0] != null && box[0].isShown();
        }, 5));
        // The click toggles the tick on the row that showed the name.
        box[0].performClick();
    }
}
