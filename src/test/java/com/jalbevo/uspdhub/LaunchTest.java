/*
 * Robolectric tests that drive the app's start from the launcher intent and check where it lands:
 * intro, home, the OTP screen or an exit dialog. They also check the preferences, database rows
 * and records it leaves behind, and which calls reach the local service on port 18089. open runs
 * an activity's start, then alternates queued main-looper tasks with any services the app started
 * until the looper is idle; follow then polls for the next started screen, and launch chains the
 * two. Tests that check a later launch first complete a whole first launch, because the splash
 * branches on what that run stored.
 */
package com.jalbevo.uspdhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.VideoView;

import com.google.android.gcm.GCMRegistrar;
import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.database.USPDhubDB;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.schedule.SchedulingService;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;


/**
 * The app's start: the first launch, later launches, the intro with the first sync, and the PIN and OTP gates; then
 * the rules the start rests on.
 */
public class LaunchTest extends AppTestSupport {

    private Activity splash;
    /**
     * Set only by recordServiceCalls, so it stays null in every other test and closeCounter must
     * check for null.
     */
    private ServerSocket counter;

    @After
    public void closeCounter() throws IOException {
        // Closing the socket makes the listener's blocked accept throw; the listener then sees
        // isClosed and returns, and port 18089 is free again for the next test.
        if (counter != null) counter.close();
    }

    @Test
    public void firstLaunchStoresTheConfigurationAndTheAgencyAndRegistersTheDevice() throws Exception {
        assertEquals(InroductionActivity.class.getName(), launch(launcher()).getComponent().getClassName());

        // The configuration, in Preferences and in the database.
        assertEquals("http://localhost:18089/video/intro.mp4", Preferences.getString(PrefType.IntroVideo, app));
        assertEquals(Color.parseColor("#1F4E79"), Preferences.getColor(PrefType.TITLE_BAR_COLOR, app));
        assertEquals("Enter the code", Preferences.getString(PrefType.MSVPAGE_HEADER, app));
        // The same value is stored a second time in the database, as JSON in the data column of
        // the row whose item_id is IntroVideo; its Value field must equal the preference.
        try (Cursor row = USPDhubDB.shareInstance(app).getReadableDatabase().rawQuery(
                "SELECT data FROM default_images WHERE item_id=?", new String[] {"IntroVideo"})) {
            assertTrue(row.moveToFirst());
            assertEquals("http://localhost:18089/video/intro.mp4", new JSONObject(row.getString(0)).getString("Value"));
        }

        // The branded profile, stored and selected.
        List<Company> stored = DatabaseQueryManager.getInstance(app).getAllBusiness();
        assertEquals(1, stored.size());
        assertEquals("1001", stored.get(0).getPID());
        assertEquals("Lakeview Public Safety", stored.get(0).getPName());
        assertEquals("1001", Preferences.getString(PrefType.LAST_SELECTED_BUSINESS_PID, app));

        // The device, registered for it with the id GCM handed over.
        String registrationId = GCMRegistrar.getRegistrationId(app);
        // An empty id would mean GCM never answered, the case
        // launchThatCouldNotRegisterTheDeviceDownloadsAgainNextTime covers.
        assertFalse(registrationId.isEmpty());
        assertEquals(registrationId, Preferences.getString(PrefType.DEVICE_ID, app));
        String devices = records("devices");
        // The match includes attribute order and quoting, so the registration must send these
        // attributes exactly in this sequence.
        assertTrue(devices, devices.contains("ProfileID=\"1001\" DeviceID=\"" + registrationId + "\" DeviceType=\"Android\""));
        assertTrue(devices, devices.contains("AppID=\"62\" UniqueID=\"" + Installation.id(app) + "\""));
        assertTrue(Preferences.getBoolean(PrefType.IS_APP_DEVICE_DETAILS_INSERTED, app));
    }

    @Test
    public void firstLaunchWithoutNetworkShowsNetworkErrorAndOkClosesTheApp() throws Exception {
        offline();
        splash = open(launcher());
        // One second of running lets the splash find no network and show its dialog before the
        // test looks for it.
        run(1);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Network Error", shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.no_network_connection), shadowOf(dialog).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void profileListThatComesBackEmptyOrFailsShowsTheExitDialog() throws Exception {
        // An empty profile list is the first failure case; it must end in the unknown_error dialog
        // and leave no agency stored.
        records("profiles", "");
        splash = open(launcher());
        AlertDialog dialog = awaitDialog(20);
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.unknown_error), shadowOf(dialog).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        assertFalse(DatabaseQueryManager.getInstance(app).isBusinesessExists());

        // The service can't be reached: the failure's text, and OK closes the app too.
        stopService();
        splash = open(launcher());
        dialog = awaitDialog(20);
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Connection refused"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void laterLaunchAfterDontShowAgainAsksTheServiceOnlyForHelpAndGoesHomeInTwoSeconds() throws Exception {
        Activity intro = start(launch(launcher()));
        // follow stops once the intro is started, so the sync service that the intro then queues
        // is still waiting and is run here by hand.
        runService(shadowOf(app).getNextStartedService()); // the first sync, while the intro shows
        assertTrue(runUntil(() -> intro.findViewById(R.id.ll_playButton).isShown(), 60));
        tap(intro, "Don't show again");
        tap(intro, "Skip");
        assertEquals(HomeActivity.class.getName(), awaitStarted(5).getComponent().getClassName());

        // The service is swapped for a listener only now, after the first launch, so the set holds
        // only what the second launch asks for.
        Set<String> calls = recordServiceCalls();
        long begin = System.currentTimeMillis();
        Intent next = launch(launcher());
        long took = System.currentTimeMillis() - begin;
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The lower bound of 2000 ms is the two-second wait before home opens; the upper bound
        // leaves room for slow test machines without letting a much longer wait pass.
        assertTrue("took " + took, took >= 2000 && took < 4500);
        // A further second lets requests made after home opens reach the listener before the set
        // is checked.
        run(1);
        // Exactly one operation may be asked for; since the listener never answers, a retried
        // request still counts once in the set.
        assertEquals("the help content only", Set.of("GetHelpContent"), calls);
    }

    @Test
    public void introPlaysTheConfiguredVideoAndOffersPlayWhenTheFirstSyncEnds() throws Exception {
        Activity intro = start(launch(launcher()));
        VideoView video = intro.findViewById(R.id.videoViewIntoVideo);
        assertEquals(Preferences.getString(PrefType.IntroVideo, app), shadowOf(video).getVideoURIString());

        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(SchedulingService.class.getName(), sync.getComponent().getClassName());
        assertTrue(sync.getBooleanExtra(InroductionActivity.KEY_DATASYNC, false));
        // While the first sync runs, a progress dialog shows and the play button stays hidden;
        // both flip once the service ends.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(intro.findViewById(R.id.ll_playButton).isShown());

        runService(sync);
        assertTrue(runUntil(() -> intro.findViewById(R.id.ll_playButton).isShown(), 60));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The flag reads as true while unset, so false here proves the sync wrote it.
        assertFalse(Preferences.getBooleanDefultTrue(PrefType.IS_FIRST_SYNC_ROCKLINPD, app));
        assertTrue(DatabaseQueryManager.getInstance(app).isToolsExits("1001"));
    }

    @Test
    public void introFetchesMyProfileAndStoresIt() throws Exception {
        // The service is seeded with a user whose UniqueID is this installation's id, which is the
        // record the intro must look up.
        records("app_users", "<AppUser UniqueID=\"" + Installation.id(app)
                + "\" AppID=\"62\" Name=\"Ann Other\" EmailID=\"ann@example.test\" MobileNumber=\"15415550188\"/>");
        start(new Intent(app, InroductionActivity.class));
        // Polls for up to 10 seconds, since the profile arrives from a background request.
        assertTrue(runUntil(() -> !Preferences.getString(PrefType.MYPROFILE_NAME, app).isEmpty(), 10));
        assertEquals("Ann Other", Preferences.getString(PrefType.MYPROFILE_NAME, app));
        assertEquals("ann@example.test", Preferences.getString(PrefType.MYPROFILE_EMAIL, app));
        assertEquals("15415550188", Preferences.getString(PrefType.MYPROFILE_PHONENUMBER, app));
    }

    @Test
    public void requestedButUnverifiedOtpSendsTheLaunchStraightToTheOtpScreen() throws Exception {
        // A full first launch first, so the next open is not a first run and reaches the OTP
        // check.
        launch(launcher());
        // As the phone number screen leaves it once the service has sent a code.
        Preferences.add(PrefType.NUMBER, "541-555-0123", app);
        Preferences.add(PrefType.PHONE_NUMBER_SCREEN_SETUP_VALUE, 1, app);

        splash = open(launcher());
        Intent next = nextStarted();
        assertEquals(OTG_Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromSettingScreen", false));
        assertTrue(splash.isFinishing());
        List<String> texts = texts(start(next));
        assertTrue(texts.toString(), texts.contains("Enter the code"));
        // The last four digits are taken from the stored number 541-555-0123, dashes and all,
        // giving 0123.
        assertTrue(texts.toString(), texts.contains("We sent a code to the number ending in 0123."));
    }

    @Test
    public void pinScreenOpensAndTheAppPinLeadsOn() throws Exception {
        Activity pin = start(new Intent(app, ActivityPIN.class));
        EditText field = pin.findViewById(R.id.edittext_pin);
        // 1111 must be refused with a dialog and 2468 accepted; the test depends on 2468 being the
        // app's PIN.
        field.setText("1111");
        pin.findViewById(R.id.button_send_pin).performClick();
        AlertDialog wrong = awaitDialog(10);
        assertEquals("Please enter valid PIN.", shadowOf(wrong).getMessage().toString());
        wrong.dismiss();

        field.setText("2468");
        pin.findViewById(R.id.button_send_pin).performClick();
        assertEquals(InroductionActivity.class.getName(), awaitStarted(10).getComponent().getClassName());
        assertTrue(pin.isFinishing());
    }

    // ---- the rules the start rests on

    @Test
    public void launchThatCouldNotRegisterTheDeviceDownloadsAgainNextTime() throws Exception {
        // GCM's answer never comes (its service is never run), so there is no registration id to register.
        splash = start(launcher());
        // start, unlike open, does not run the services the splash queues, so GCM's service never
        // runs and no registration id exists.
        assertEquals(InroductionActivity.class.getName(), awaitStarted(20).getComponent().getClassName());
        assertEquals("Due to slow network connection, You may not receive push notifications",
                ShadowToast.getTextOfLatestToast());
        assertTrue(DatabaseQueryManager.getInstance(app).isBusinesessExists());
        assertFalse(Preferences.getBoolean(PrefType.IS_APP_DEVICE_DETAILS_INSERTED, app));
        // An empty record list shows the device was never registered with the service.
        assertEquals("", records("devices"));

        // The next launch is a first run again: it downloads and now registers.
        shadowOf(app).clearStartedServices();
        splash = open(launcher());
        // The loading text shows the splash treats this as a first run again and downloads once
        // more.
        assertTrue(texts(splash).contains("Please wait..., Loading images"));
        assertEquals(InroductionActivity.class.getName(), follow(20).getComponent().getClassName());
        assertTrue(Preferences.getBoolean(PrefType.IS_APP_DEVICE_DETAILS_INSERTED, app));
        assertTrue(records("devices"), records("devices").contains("DeviceID=\"" + GCMRegistrar.getRegistrationId(app) + "\""));
    }

    @Test
    public void screenDensityChoosesTheImageSize() throws Exception {
        offline(); // the size is chosen before anything is downloaded
        // one screen per branch: each density of the switch, its default, and a tablet's raised and kept sizes
        String[][] cases = {{"ldpi", "320x480"}, {"hdpi", "480x800"}, {"xxhdpi", "1080x1920"}, {"xxxhdpi", "1080x1920"},
                {"tvdpi", "800x1280"}, {"sw600dp-mdpi", "480x800"}, {"sw720dp-mdpi", "800x1280"}, {"sw720dp-xhdpi", "800x1280"}};
        // Each pass changes the screen's qualifiers and opens a fresh splash, which writes the
        // chosen size to DEVICE_DENSITY; for example sw600dp-mdpi must give 480x800 while
        // sw720dp-mdpi gives 800x1280.
        for (String[] screen : cases) {
            RuntimeEnvironment.setQualifiers(screen[0]);
            // Cleared before each open so the value read back can only come from this screen, not
            // the previous case.
            Preferences.add(PrefType.DEVICE_DENSITY, "", app);
            open(launcher());
            // The qualifier is the failure message, naming which case broke.
            assertEquals(screen[0], screen[1], Preferences.getString(PrefType.DEVICE_DENSITY, app));
        }
    }

    @Test
    public void scannedLinkGoesBeforeASystemPushWhichGoesBeforeTheIntro() throws Exception {
        launch(launcher());
        Intent push = launcher().putExtra(BundleUtils.kEY_PUSH_IS_SYSTEM, true)
                .putExtra(BundleUtils.kEY_PUSH_QUOTE_TITLE, "Quote of the day")
                .putExtra(BundleUtils.kEY_PUSH_NOTIFICATIONS_MESSAGE, "Stay safe");

        // The scanned link and the push extras arrive together; the link must win, be passed on
        // unchanged and leave IS_SYNC_IN_HOME false.
        Intent next = launch(new Intent(push).putExtra("ScannedUri", "leanpublicss://add?Type=QRCode&ProfileID=1002"));
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("leanpublicss://add?Type=QRCode&ProfileID=1002", next.getStringExtra("ScannedUri"));
        assertFalse(Preferences.getBoolean(PrefType.IS_SYNC_IN_HOME, app));

        next = launch(push);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Stay safe", next.getStringExtra(BundleUtils.kEY_PUSH_NOTIFICATIONS_MESSAGE));
        // The flags must equal exactly NEW_TASK with CLEAR_TASK, so home replaces the whole task
        // and no other flag may be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    // ---- helpers

    /** Starts the splash and follows it to the screen it opens. */
    private Intent launch(Intent intent) throws Exception {
        splash = open(intent);
        return follow(20);
    }

    /**
     * Starts an activity as the system would: its window is shown after what its start queued on the main thread
     * has run, task by task, each service the app starts running at once (GCM's answer comes while it resumes).
     */
    private Activity open(Intent intent) throws Exception {
        // The intent must be explicit: its component names the class to build, and a wrong name
        // fails with ClassNotFoundException.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        // postCreate gets null because the activity starts fresh, with no saved state.
        controller.create().start().postCreate(null).resume();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Services are run before each task and once more after it, so a service a task starts
        // runs before the next task, as it would in the app; the loop ends only when the main
        // looper has nothing left.
        for (runStartedServices(); !main.isIdle(); runStartedServices())
            main.runOneTask();
        return controller.visible().topActivityResumed(true).get();
    }

    /** Runs the app until it opens a screen, and that screen's intent; the services it starts run at once. */
    private Intent follow(int seconds) throws InterruptedException {
        // A one-slot array holds the result because the lambda can only capture effectively final
        // locals.
        Intent[] next = new Intent[1];
        runUntil(() -> {
            runStartedServices();
            // nextStarted takes the intent off the queue, so it is stored here on the first
            // non-null result.
            return (next[0] = nextStarted()) != null;
        }, seconds);
        // Null when nothing was started within the time given.
        return next[0];
    }

    /** Runs the services the app has started, as the system would; a short one (an IntentService) to its end. */
    private void runStartedServices() {
        // Drains the started-service queue, including services started by the services run here.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Service service = runService(intent);
            try {
                // An IntentService works on its own thread and stops itself when done, so this
                // waits up to 500 times 10 ms, five seconds, for that; any other service moves on
                // at once.
                for (int wait = 0; service instanceof IntentService && wait < 500 && !shadowOf(service).isStoppedBySelf(); wait++)
                    Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt turns into a test failure rather than a checked exception callers
                // must declare.
                throw new AssertionError(e);
            }
        }
    }

    private static Service runService(Intent intent) {
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Start flags 0 and start id 1, as for a service's first start.
            return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private AlertDialog awaitDialog(int seconds) throws InterruptedException {
        // Waits for a dialog that is both present and showing, since a dismissed earlier dialog
        // can still be the latest one.
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(),
                seconds);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog;
    }

    private void offline() {
        // With no active network info the app sees no connection at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Stops the service and listens on its port instead: what the app asks for, each SOAP operation by its name and
     * anything else by its request line. No answer comes, so a request may be sent again; it is listed once.
     */
    private Set<String> recordServiceCalls() throws Exception {
        stopService();
        // 18089 is the port of the service's configured URLs, such as the intro video's, so the
        // app's requests land here.
        counter = new ServerSocket(18089);
        // A concurrent set, because the listener thread adds names while the test thread reads
        // them.
        Set<String> calls = ConcurrentHashMap.newKeySet();
        Thread listener = new Thread(() -> {
            while (true) {
                try (Socket call = counter.accept()) {
                    // ISO-8859-1 maps every byte to one character, so any header bytes can be read
                    // without decoding errors.
                    BufferedReader request = new BufferedReader(new InputStreamReader(call.getInputStream(), StandardCharsets.ISO_8859_1));
                    // The request line, for example "GET /video/intro.mp4 HTTP/1.1", is kept
                    // unless a SOAPAction header names an operation.
                    String asked = request.readLine();
                    // Headers end at the first empty line; a case-insensitive SOAPAction header is
                    // cut to the text after its last slash with quotes removed, so
                    // "urn:x/GetHelpContent" becomes GetHelpContent.
                    for (String line; (line = request.readLine()) != null && !line.isEmpty(); )
                        if (line.regionMatches(true, 0, "SOAPAction:", 0, 11))
                            asked = line.substring(line.lastIndexOf('/') + 1).replace("\"", "");
                    calls.add(asked);
                } catch (IOException closed) {
                    // Any other I/O error on one connection is ignored and the loop accepts the
                    // next.
                    if (counter.isClosed()) return;
                }
            }
        });
        // A daemon thread, so a listener still blocked in accept does not keep the test JVM
        // running.
        listener.setDaemon(true);
        listener.start();
        return calls;
    }
}
