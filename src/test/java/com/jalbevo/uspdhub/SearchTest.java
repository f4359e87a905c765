/*
 * Exercises the search screen opened from the favourites drawer. The helpers open it, type a
 * keyword into its dialog and wait for either result rows or the empty view. The first test adds a
 * found department and follows it through storage, registration, an app-open record and the
 * favourites sync back to Home's tiles. The second rewrites the profiles the service returns to
 * include one under another parent, then checks the empty-keyword error, the no-result text and
 * the already-stored message. The third checks that the help overlay appears on the first search
 * only.
 */
package com.jalbevo.uspdhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.dialogfragments.SearchHelpContentActivity;
import com.jalbevo.uspdhub.fragments.SearchFragment;
import com.jalbevo.uspdhub.models.HelpContent;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Search this app's departments, add one to the favourites; the search help overlay. */
public class SearchTest extends HomeTestSupport {

    @Test
    public void aSearchListsMatchingProfilesAndAddingOneStoresSyncsAndSelectsIt() throws Exception {
        namesInsteadOfLogos();
        HomeActivity home = firstRun();
        openSearch(home);
        assertEquals("Search departments", title(home));

        // Of the profiles served, only one name matches "fire".
        search(home, "fire");
        assertEquals(Arrays.asList("Lakeview Fire Rescue"), names(home));

        tapRow(list(home), "Lakeview Fire Rescue");
        assertEquals("Do you want to add this agency to your favorites?", alertMessage());
        // The positive button of the add prompt starts the add; storage is polled because it
        // completes later.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(runUntil(() -> DatabaseQueryManager.getInstance(app).isBusinessExists("1002"), 10));
        assertEquals("Agency added successfully to favorites list.", ShadowToast.getTextOfLatestToast());
        assertTrue(registered("1002"));
        assertTrue(runUntil(() -> records("app_opens").contains("ProfileID=\"1002\""), 10));

        // Runs the favourites sync under the search fragment's key; Home is then expected with
        // four tiles and this department selected in the title, the preference and the drawer.
        runSync(SearchFragment.KEY_FAVAPP_DATASYNC);
        assertTrue(runUntil(() -> homeFragment(home) != null && tiles(home).size() == 4, 20));
        assertEquals("Lakeview Fire Rescue", title(home));
        assertEquals("1002", Preferences.getString(PrefType.LAST_SELECTED_BUSINESS_PID, app));
        assertTrue(texts(drawer(home).getListView()).contains("Lakeview Fire Rescue"));
    }

    @Test
    public void anEmptyTextAsksForAKeywordAndUnmatchedOrStoredProfilesAreSaidSo() throws Exception {
        namesInsteadOfLogos();
        // a department of another agency
        String profiles = records("profiles");
        // Cuts out the 1002 profile element, from its opening tag to the first "/>" after it; the
        // +2 keeps that marker, so the copy is one complete self-closing element.
        String fire = profiles.substring(profiles.indexOf("<Prof PID=\"1002\""));
        fire = fire.substring(0, fire.indexOf("/>") + 2);
        // The copy gets PID 2002, a new name and parent 2001, so it belongs to another agency; it
        // is appended to the existing records.
        records("profiles", body(profiles) + fire.replace("PID=\"1002\"", "PID=\"2002\"").replace("Lakeview Fire Rescue", "Harbor Patrol")
                        .replace("ParentProfileID=\"1001\"", "ParentProfileID=\"2001\""));
        firstRun();
        // Storing 1003 first is what makes its row answer "already in your list" later on.
        storeProfile("1003");
        HomeActivity home = home();
        openSearch(home);

        Dialog dialog = dialog();
        // Go with no keyword keeps the dialog open and sets an error on the text field instead of
        // searching.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.BSearch_NoKeyWord),
                ((EditText) dialog.findViewById(R.id.editText_Search)).getError().toString());

        search(home, "harbor");
        // The other agency's department matches "harbor" by name but is not listed, so the list's
        // empty view shows the no-result text.
        TextView empty = home.findViewById(android.R.id.empty);
        assertTrue(runUntil(empty::isShown, 5));
        assertEquals(app.getString(R.string.BSearch_No_result), empty.getText().toString());

        tap(home, R.id.button_search_favorites);
        search(home, "Lakeview");
        // Both of this agency's departments match, in this order, and the stored one is listed
        // too.
        assertEquals(Arrays.asList("Lakeview Fire Rescue", "Lakeview Animal Control"), names(home));
        tapRow(list(home), "Lakeview Animal Control");
        assertEquals("This agency is already in your list.", alertMessage());
    }

    @Test
    public void theHelpOverlayShowsOnTheFirstSearchOnly() throws Exception {
        HomeActivity home = firstRun();
        // the launch stored the service's help screens
        HelpContent help = DatabaseTest.query(cb -> DatabaseQueryManager.getInstance(app).fetchHelpContent(2019, cb, "SearchHelp"));
        // The SearchHelp entry holds an image address on the local service rather than markup.
        assertEquals("http://localhost:18089/img/help_search.png", help.getHtmlContent());

        openSearch(home);
        // The first search starts the overlay, carrying the SearchHelp extra.
        Intent overlay = awaitStarted(5);
        assertNotNull(overlay);
        assertEquals(SearchHelpContentActivity.class.getName(), overlay.getComponent().getClassName());
        assertTrue(overlay.hasExtra("SearchHelp"));
        SearchHelpContentActivity shown = start(overlay);
        View image = shown.findViewById(R.id.imageView_HelpContent);
        assertTrue(runUntil(image::isShown, 5));
        shown.findViewById(R.id.button_close).performClick();
        assertTrue(shown.isFinishing());
        dialog().dismiss();   // the keyword dialog

        openSearch(home);
        // A second search in the same run starts nothing within two seconds, so the overlay shows
        // once.
        assertNull(awaitStarted(2));
    }

    /** The drawer's Search button: the search screen, which asks for a keyword at once. */
    private void openSearch(HomeActivity home) throws InterruptedException {
        openDrawer(home);
        drawer(home).getView().findViewById(R.id.button_search_favorites).performClick();
        // Runs pending main-thread work, then polls for a dialog that holds the search field.
        idle();
        assertTrue(runUntil(() -> dialog() != null && dialog().findViewById(R.id.editText_Search) != null, 5));
    }

    /** Enters a keyword in the search dialog and presses Go; waits for the answer. */
    private void search(HomeActivity home, String keyword) throws InterruptedException {
        // Assumes the keyword dialog is the current dialog.
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.editText_Search)).setText(keyword);
        press(DialogInterface.BUTTON_POSITIVE);
        // Looked up after Go, because the results are shown by the fragment in the business
        // container.
        SearchFragment search = (SearchFragment) home.getSupportFragmentManager().findFragmentById(R.id.container_business);
        // Waits for either outcome: at least one row, or the empty view shown when nothing
        // matched.
        assertTrue(runUntil(() -> search.getListView().getCount() > 0 || search.getListView().getEmptyView().isShown(), 10));
        // One more run lets the rows lay out, since names() reads only child views that exist.
        run(1);
    }

    private static ListView list(HomeActivity home) {
        return ((SearchFragment) home.getSupportFragmentManager().findFragmentById(R.id.container_business)).getListView();
    }

    /** The profile names the search lists. */
    private static java.util.List<String> names(HomeActivity home) {
        java.util.List<String> names = new java.util.ArrayList<String>();
        ListView list = list(home);
        // getChildCount counts only rows currently laid out, not every adapter item, so names()
        // returns the visible rows in screen order.
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.textView_search_company_title)).getText().toString());
        return names;
    }

}
