/*
 * Starts SchedulingService the way each caller does (the intro screen, the alarm receiver, Home on
 * resume and the manual sync screen), then runs it under Robolectric and checks the database, the
 * preferences and the broadcast that caller waits for. Each test stores the agency first with
 * storeAgency. startedSync then picks up the service start the app requested, and sync builds the
 * service from that intent, starts it and polls for the named broadcast. A fresh query manager is
 * made before each test, and each service that sync builds is kept in services so that stopSyncs
 * destroys it afterwards.
 */
package com.jalbevo.uspdhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.activities.SettingsActivity;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.schedule.DataSynceAlarmReceiver;
import com.jalbevo.uspdhub.schedule.SchedulingService;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The data sync (SchedulingService) from each place that starts it, against the service replacement. */
public class SyncTest extends AppTestSupport {

    /**
     * Query manager over a fresh database, made anew for each test by openDatabase.
     */
    private DatabaseQueryManager dbm;
    /**
     * Each service built by sync, in order; the list size also supplies the next start id.
     */
    private final List<ServiceController<SchedulingService>> services = new ArrayList<>();

    @Before
    public void openDatabase() throws Exception {
        dbm = DatabaseTest.freshQueryManager((AppController) app);
    }

    /**
     * Destroys the services so that none carries over into the next test.
     */
    @After
    public void stopSyncs() {
        for (ServiceController<SchedulingService> service : services) service.destroy();
    }

    /** The agency as the splash stores it on the first run. */
    private void storeAgency() throws Exception {
        // DatabaseTest.answer waits for the SOAP callback and returns its result; every company
        // parsed from it is inserted, and 1001 is marked as the selected profile.
        Object xml = DatabaseTest.answer(cb -> SoapServiceManager.getInstance(app).GetBrandedAppFavorites("LeanPublicSS", "480x800", cb));
        for (Company company : Company.collectionXML(xml, app, false)) dbm.insertBusiness(company);
        Preferences.add(PrefType.LAST_SELECTED_BUSINESS_PID, "1001", app);
    }

    /** The SchedulingService start the app asked for last, or null. */
    private Intent startedSync() {
        // getNextStartedService removes each recorded start as it returns it, so starts of other
        // services are skipped and dropped, and each SchedulingService start is returned once.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
            if (intent.getComponent().getClassName().equals(SchedulingService.class.getName())) return intent;
        return null;
    }

    /** Runs the service as the system would for that start, and waits for the broadcast the starter listens for. */
    private Intent sync(Intent start, String action) throws InterruptedException {
        // Clears the recorded broadcasts first, so a broadcast with the same action from an
        // earlier sync in the test is not taken as this one's.
        shadowOf(app).clearBroadcastIntents();
        // Start ids run 1, 2, 3 for the first, second and third service built in a test.
        services.add(Robolectric.buildService(SchedulingService.class, start).create().startCommand(0, services.size() + 1));
        // A one-element array lets the polling lambda hand the matching intent back out.
        Intent[] sent = new Intent[1];
        assertTrue("no " + action, runUntil(() -> (sent[0] = broadcast(action)) != null, 30));
        return sent[0];
    }

    private Intent broadcast(String action) {
        // Loops over a copy of the recorded broadcasts and returns the first one with the action,
        // or null.
        for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents()))
            if (action.equals(intent.getAction())) return intent;
        return null;
    }

    @Test
    public void theIntroSyncFillsTheDatabaseAndSendsItsBroadcast() throws Exception {
        storeAgency();
        // Opening the intro screen asks for the first sync, which is marked with isFirstDataSync.
        Activity intro = start(new Intent(app, InroductionActivity.class));
        Intent start = startedSync();
        assertTrue(start.getBooleanExtra("isFirstDataSync", false));

        sync(start, "com.jalbevo.introscreen.intent");
        // Gives the intro's receiver time to act on the broadcast before the screen is checked.
        run(1);
        // The first sync fills every kind of content for profile 1001: 20 tools, two updates,
        // events, photos and custom module 501.
        assertEquals(20, DatabaseTest.toolIds(dbm, "1001").size());
        assertEquals(List.of("Road closure on Main Street", "New non-emergency number"), DatabaseTest.updateTitles(dbm, "1001"));
        assertTrue(dbm.isEventsExits("1001"));
        assertTrue(dbm.isPhotosExits("1001"));
        assertTrue(dbm.isCustommodulesExists("1001", "501"));
        assertFalse(Preferences.getString(PrefType.LAST_DATA_SYNC_TIME, app).isEmpty());
        // The intro's receiver hides the loading dialog and offers the video.
        assertTrue(intro.findViewById(R.id.ll_playButton).isShown());
    }

    @Test
    public void theAlarmSyncFetchesEverythingFirstThenOnlyWhatChangedAndDropsDeletedItems() throws Exception {
        storeAgency();
        // The first alarm sync fetches everything, which its broadcast reports as updateAll.
        new DataSynceAlarmReceiver().onReceive(app, new Intent());
        Intent autosync = sync(startedSync(), "custom.intent.action.autosync_completed");
        assertTrue(autosync.getBooleanExtra("updateAll", false));
        assertEquals(List.of("Road closure on Main Street", "New non-emergency number"), DatabaseTest.updateTitles(dbm, "1001"));
        // Both fetched updates count as newly added, and 1001 is recorded as a profile with new
        // content.
        assertEquals(2, Preferences.getNewlyAddedCount(app, "1001", "UpdatesTab"));
        assertEquals("1001", Preferences.getString(PrefType.UPDATED_CONTENT_PROFILEIDS, app));

        // After the sync: one update is deleted, one added; a change without a newer change time is not sent again.
        Preferences.add(PrefType.UPDATED_CONTENT_PROFILEIDS, "", app);
        // Built in the same format as the records' dates, so the edited items carry the current
        // time as their change time.
        String now = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US).format(new Date());
        // The first update becomes a deletion, changed now.
        edit("updates", "ItemStatus=\"New\" ItemOrderNumber=\"1\" IsVisible=\"True\" CreatedDate=\"11/18/2026 08:00:00 AM\" ModifyDate=\"11/18/2026 08:00:00 AM\" ItemPublishedMessage=\"\" _Changed=\"11/20/2026 09:00:00 AM\"",
                "ItemStatus=\"delete\" ItemOrderNumber=\"1\" IsVisible=\"True\" CreatedDate=\"11/18/2026 08:00:00 AM\" ModifyDate=\"11/18/2026 08:00:00 AM\" ItemPublishedMessage=\"\" _Changed=\"" + now + "\"");
        // A title change whose _Changed time stays old, so the next sync does not send it.
        edit("updates", "Title=\"New non-emergency number\"", "Title=\"Changed quietly\"");
        // A new update, 2004, dated now, is appended before the closing tag of the records.
        edit("updates", "</Records>", "<Update ID=\"2004\" Title=\"Snow plough schedule\" Description=\"Snow plough schedule - details.\" Date=\"" + now
                + "\" UpdateURL=\"\" UpdateHTML=\"&lt;p&gt;Snow plough schedule&lt;/p&gt;\" IsCall=\"True\" ProfileID=\"1001\" IsContactUs=\"True\" ItemStatus=\"New\" ItemOrderNumber=\"4\" IsVisible=\"True\" CreatedDate=\""
                + now + "\" ModifyDate=\"" + now + "\" ItemPublishedMessage=\"\" _Changed=\"" + now + "\"/></Records>");
        // The service sends what changed at or after the last sync time (whole seconds): sync in a later second.
        Thread.sleep(1100);
        new DataSynceAlarmReceiver().onReceive(app, new Intent());
        // Later alarm syncs fetch only changes; this one reports itself with fav_sync_completed.
        sync(startedSync(), "custom.intent.action.fav_sync_completed");

        // Road closure is gone, the quiet change kept its stored title, and the new update is
        // listed.
        assertEquals(List.of("New non-emergency number", "Snow plough schedule"), DatabaseTest.updateTitles(dbm, "1001"));
        // The count grows by the single added update: 2 + 1 = 3.
        assertEquals(3, Preferences.getNewlyAddedCount(app, "1001", "UpdatesTab"));
        assertEquals("1001", Preferences.getString(PrefType.UPDATED_CONTENT_PROFILEIDS, app));

        // Nothing changed since: no profile has new content.
        Preferences.add(PrefType.UPDATED_CONTENT_PROFILEIDS, "", app);
        new DataSynceAlarmReceiver().onReceive(app, new Intent());
        sync(startedSync(), "custom.intent.action.autosync_completed");
        assertEquals("", Preferences.getString(PrefType.UPDATED_CONTENT_PROFILEIDS, app));
        // A sync with nothing changed leaves the count at 3 and records no profile.
        assertEquals(3, Preferences.getNewlyAddedCount(app, "1001", "UpdatesTab"));
    }

    /** The badge of Home's tile with this label, "" when none is shown, null without that tile. */
    private static String badge(Activity home, String label) {
        // Walks up from the label's view to the first ancestor that holds a count view, which is
        // the tile.
        View view = viewWithText(home.getWindow().getDecorView(), label);
        if (view == null) return null;
        while (view.findViewById(R.id.textView_count) == null) view = (View) view.getParent();
        TextView count = view.findViewById(R.id.textView_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void homeSyncsOnResumeWhenBothSettingsSaySoAndShowsTheNewCounts() throws Exception {
        storeAgency();
        // With IS_SYNC_IN_HOME off, opening Home starts no sync.
        Preferences.add(PrefType.IS_SYNC_IN_HOME, false, app);
        start(new Intent(app, HomeActivity.class));
        assertNull(startedSync());

        // The splash sets IS_SYNC_IN_HOME; "sync on launch" is on by default.
        Preferences.add(PrefType.IS_SYNC_IN_HOME, true, app);
        Activity home = start(new Intent(app, HomeActivity.class));
        assertTrue(runUntil(() -> viewWithText(home.getWindow().getDecorView(), "Updates") != null, 10));
        // Before the sync the Updates tile shows no badge.
        assertEquals("", badge(home, "Updates"));
        Intent start = startedSync();
        assertNotNull(start);
        sync(start, "custom.intent.action.autosync_completed");
        // After the sync the tiles show the fetched counts: 2 updates and 3 events.
        assertTrue(runUntil(() -> "2".equals(badge(home, "Updates")), 10));
        assertEquals("3", badge(home, "Events"));
    }

    @Test
    public void theManualSyncScreenSyncsShowsTheTimeAndStoresSyncOnLaunch() throws Exception {
        storeAgency();
        Activity settings = start(new Intent(app, SettingsActivity.class));
        settings.findViewById(R.id.button_datasynce).performClick();
        // The settings button opens the sync screen; awaitStarted returns the intent for it, which
        // is then started.
        Activity screen = start(awaitStarted(5));
        TextView lastSync = screen.findViewById(R.id.textview_last_synced_time);
        // Nothing has been synced manually yet, so the last-synced text is empty.
        assertEquals("", lastSync.getText().toString());

        screen.findViewById(R.id.imageview_sync_now).performClick();
        // A manual sync reports itself with sync_completed, carrying the message that is also
        // shown as a toast.
        Intent done = sync(startedSync(), "custom.intent.action.sync_completed");
        run(1);
        assertEquals("Data sync completed successfully.", done.getStringExtra(BundleUtils.KEY_SYNC_COMPLETE));
        assertEquals("Data sync completed successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(lastSync.getText().toString(), lastSync.getText().toString().startsWith("Last synced on "));

        // Unchecking the box stores false for sync on launch, which otherwise reads as true.
        screen.findViewById(R.id.checkBoxIsSynOnLunch).performClick();
        assertFalse(Preferences.getBooleanDefultTrue(PrefType.IsDataSynOnAppLaunch, app));
        // The next launch: the splash sets IS_SYNC_IN_HOME, Home no longer syncs.
        Preferences.add(PrefType.IS_SYNC_IN_HOME, true, app);
        start(new Intent(app, HomeActivity.class));
        // With sync on launch off, Home starts no sync even though IS_SYNC_IN_HOME is set.
        assertNull(startedSync());
    }

    @Test
    public void aFailedSyncStillSendsItsCompletionBroadcast() throws Exception {
        storeAgency();
        stopService();
        new DataSynceAlarmReceiver().onReceive(app, new Intent());
        // A failed alarm sync still sends its broadcast and stores no user sync time.
        sync(startedSync(), "custom.intent.action.fav_sync_completed");
        assertEquals("", Preferences.getString(PrefType.USER_SYNC_TIME, app));

        // A manual sync is started directly with isFromManualSync; on failure its broadcast
        // carries FAILURE_MESSAGE in place of the success text.
        Intent manual = new Intent(app, SchedulingService.class).putExtra("isFromManualSync", true);
        Intent done = sync(manual, "custom.intent.action.sync_completed");
        assertEquals(Constants.FAILURE_MESSAGE, done.getStringExtra(BundleUtils.KEY_SYNC_COMPLETE));
    }
}
