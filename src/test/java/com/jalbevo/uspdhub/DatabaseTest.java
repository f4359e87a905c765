/*
 * Exercises the local database end to end. Each test fetches profile data through the service
 * manager's callbacks, parses it with the model classes, writes it through DatabaseQueryManager
 * and reads it back. The static helpers answer and query turn callback results into return values
 * by waiting in runUntil until a one-element slot is filled. Because they are package-visible
 * statics, they, freshQueryManager, toolIds and updateTitles can be reused by other tests in the
 * package. storeProfile writes business, tools, updates and events in that order, and the tests
 * check that data survives a reopen, that storing again replaces rather than duplicates, and that
 * deletion by an id list removes only those ids.
 */
package com.jalbevo.uspdhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.database.DbQueryCallback;
import com.jalbevo.uspdhub.database.USPDhubDB;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.models.Event;
import com.jalbevo.uspdhub.models.Tool;
import com.jalbevo.uspdhub.models.Update;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.Preferences;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The local database through DatabaseQueryManager, filled with what the service sends, as the app stores it. */
public class DatabaseTest extends AppTestSupport {

    /**
     * Reassigned in openDatabase before every test and again when a test reopens the database, so
     * it points at the current application's manager.
     */
    private DatabaseQueryManager dbm;

    /**
     * DatabaseQueryManager keeps the database of the first application it saw; each test has its own application.
     */
    static DatabaseQueryManager freshQueryManager(AppController app) throws Exception {
        // Must run before getInstance; otherwise getInstance would hand back the manager bound to
        // an earlier test's application and its database.
        forgetQueryManager();
        return DatabaseQueryManager.getInstance(app);
    }

    @Before
    public void openDatabase() throws Exception {
        dbm = freshQueryManager((AppController) app);
    }

    /** What the service answers to one call, as its callback gets it. */
    static Object answer(Consumer<NetworkCallback<Object>> call) throws InterruptedException {
        // A one-element array because the anonymous callback can only capture effectively final
        // locals; a null slot means no answer yet.
        Object[] answer = new Object[1];
        call.accept(new NetworkCallback<Object>() {
            public void onSuccess(Object entries) {
                answer[0] = entries;
            }

            public void onFailure(String error) {
                // Stored as an AssertionError so the slot becomes non-null and the wait ends; it
                // is rethrown below on the test thread with the service's message.
                answer[0] = new AssertionError(error);
            }

            // Runnables handed over here are ignored; only onSuccess or onFailure end the wait.
            public void onRunable(Runnable runable) {
            }
        });
        // Fails after the limit of 10 given to runUntil; a success that delivers null also leaves
        // the slot empty and fails here.
        assertTrue(runUntil(() -> answer[0] != null, 10));
        if (answer[0] instanceof AssertionError) throw (AssertionError) answer[0];
        return answer[0];
    }

    /** What a queued query hands its callback on the main thread. */
    @SuppressWarnings("unchecked")
    static <T> T query(Consumer<DbQueryCallback<Object>> request) throws InterruptedException {
        Object[] result = new Object[1];
        request.accept(new DbQueryCallback<Object>() {
            public void onQueryCompleted(int requestCode, Object value) {
                result[0] = value;
            }

            public void onQueryResultsFailed(int requestCode, String errorMessage) {
                result[0] = new AssertionError(errorMessage);
            }
        });
        assertTrue(runUntil(() -> result[0] != null, 10));
        if (result[0] instanceof AssertionError) throw (AssertionError) result[0];
        // Unchecked: T comes from the caller's target type, so a wrong type surfaces as a
        // ClassCastException where the value is used, not here.
        return (T) result[0];
    }

    /** Stores a profile with its tools, updates and events as the app does: QR/search add, HomeFragment, the sync. */
    private void storeProfile(String pid) throws Exception {
        // Each service answer is awaited before it is parsed, so every model parser gets the
        // complete reply.
        SoapServiceManager manager = SoapServiceManager.getInstance(app);
        String uid = Installation.id(app);
        dbm.insertBusiness(Company.collectionXMLByCompany(
                answer(cb -> manager.getFavoritiesProfileDetails(pid, "480x800", "Android", "", uid, "62", cb)), app));
        dbm.insertOrUpdateTools(Tool.collectionXML(
                answer(cb -> manager.getSelectedTools(pid, "480x800", "62", "Surveys", "Android", "", uid, cb)), pid, app), false);
        List<Update> updates = Update.collection(answer(cb -> manager.getUpdates(pid, "phone", "", "true", "",
                "Android", "", uid, "62", cb)), pid, "UpdatesTab", app);
        // Only the updates insert is awaited through its callback, with request code 3001; the
        // business, tools and events writes are called without a callback.
        query(cb -> dbm.insertOrReplaceUpdates(3001, updates, cb, app));
        dbm.insertOrReplaceEvents(Event.collection(answer(cb -> manager.getEvents(pid, "phone", "", "true", "",
                "Android", "", uid, "62", cb)), pid, "EventCalendarTab", app), app);
    }

    static List<String> toolIds(DatabaseQueryManager dbm, String pid) throws InterruptedException {
        List<String> ids = new ArrayList<>();
        // The explicit type argument is needed because the lambda argument gives the compiler no
        // target type for T inside the for-each.
        for (Tool tool : DatabaseTest.<List<Tool>>query(cb -> dbm.fetchTools(2001, cb, pid))) ids.add(tool.getID());
        return ids;
    }

    static List<String> updateTitles(DatabaseQueryManager dbm, String pid) throws InterruptedException {
        List<String> titles = new ArrayList<>();
        for (Update update : DatabaseTest.<List<Update>>query(cb -> dbm.fetchUpdates(2003, cb, pid))) titles.add(update.getTitle());
        return titles;
    }

    @Test
    public void aStoredProfileReadsBackWithItsToolsAndContentAfterReopening() throws Exception {
        storeProfile("1001");
        // Closing the shared database and nulling its static sInstance by reflection makes the
        // next shareInstance open a new instance, so the reads below come from what was stored,
        // not from the connection that wrote it.
        USPDhubDB.shareInstance(app).close();
        Field shared = USPDhubDB.class.getDeclaredField("sInstance");
        shared.setAccessible(true);
        shared.set(null, null);
        // A new manager as well, since the old one may still hold the closed instance.
        dbm = freshQueryManager((AppController) app);

        assertEquals("Lakeview Public Safety", dbm.getBusinessByProfileId("1001").getPName());
        List<String> tools = toolIds(dbm, "1001");
        assertEquals(20, tools.size());
        assertEquals("HomeTab", tools.get(0));
        assertEquals("PrivateSmartConnectAddOnsTab", tools.get(19));
        // The update the service marks deleted is not stored.
        assertEquals(List.of("Road closure on Main Street", "New non-emergency number"), updateTitles(dbm, "1001"));
        List<Event> events = query(cb -> dbm.fetchEvents(2006, cb, "1001"));
        assertEquals(3, events.size());
    }

    @Test
    public void storingAgainUpdatesRatherThanDoubles() throws Exception {
        storeProfile("1001");
        Path profiles = new File(data, "profiles.xml").toPath();
        // Rewrites profiles.xml so the second storeProfile brings the same PID 1001 under a new
        // name; one row with that name shows a replace, not a second insert.
        Files.write(profiles, new String(Files.readAllBytes(profiles), StandardCharsets.UTF_8)
                .replace("P_PName=\"Lakeview Public Safety\"", "P_PName=\"Lakeview Safety\"").getBytes(StandardCharsets.UTF_8));
        storeProfile("1001");

        List<Company> companies = dbm.getAllBusiness();
        assertEquals(1, companies.size());
        assertEquals("Lakeview Safety", companies.get(0).getPName());
        // The queued list insert answers its callback when it is done.
        assertEquals(Boolean.TRUE, query(cb -> dbm.insertOrReplaceBussiness(Constants.INSERT_BUSINESSSS, companies, cb)));
        // Re-inserting the very list already stored still leaves one business.
        assertEquals(1, dbm.getAllBusiness().size());
        assertEquals(20, toolIds(dbm, "1001").size());
        // The first store counts 2 new updates; the repeat brings the same 2 and adds none, so the
        // badge count checked below stays 2 rather than 4.
        assertEquals(2, updateTitles(dbm, "1001").size());
        List<Event> events = query(cb -> dbm.fetchEvents(2006, cb, "1001"));
        assertEquals(3, events.size());
        // Only items not stored before raise the tab's new-item badge.
        assertEquals(2, Preferences.getNewlyAddedCount(app, "1001", "UpdatesTab"));
    }

    @Test
    public void deleteAllProfileDetailsRemovesExactlyTheIdsGiven() throws Exception {
        storeProfile("1001");
        // Three profiles, so removing the first and the last can be checked against a survivor in
        // between.
        storeProfile("1002");
        storeProfile("1003");

        // As FavoritesFragment removes the ticked favourites.
        ((AppController) app).deleteAllProfileDetails("1001,1003");

        // 1002 survives with its 4 tools while 1001 and 1003 lose their tools and updates, so the
        // comma-separated string removes only the ids it lists.
        List<Company> companies = dbm.getAllBusiness();
        assertEquals(1, companies.size());
        assertEquals("1002", companies.get(0).getPID());
        assertEquals(4, toolIds(dbm, "1002").size());
        assertFalse(dbm.isToolsExits("1001"));
        assertFalse(dbm.isToolsExits("1003"));
        assertTrue(updateTitles(dbm, "1001").isEmpty());
        // A profile added again later is synced from scratch.
        assertEquals("true", Preferences.getIsFirstSyncProfile("1001", "UpdatesTab", app));
    }
}
