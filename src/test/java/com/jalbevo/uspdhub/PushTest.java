/*
 * Exercises push handling end to end by sending the broadcasts the app would receive and running
 * by hand the services those broadcasts start. Each test first launches the app through splash,
 * intro and Home. push builds a broadcast and idles the main looper. serve then takes each started
 * service off Robolectric's queue and runs it until it stops itself, and serveUntil and
 * awaitServed repeat that while polling so later service work is not left queued. The field home
 * holds Home's controller from launch so tests can move it to the background; runSync decides
 * whether the data sync service is run or dropped. Assertions read the notification manager's
 * shadow, the next started activity and the records the service stored.
 */
package com.jalbevo.uspdhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.activities.SettingsActivity;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.gcm.GCMIntentService;
import com.jalbevo.uspdhub.schedule.SchedulingService;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Push messages: GCM registration at launch, the profile, system and silent pushes as the GCM stand-in delivers them
 * (a RECEIVE broadcast to MyBroadcastReceiver, which starts GCMIntentService), and Settings > Test push.
 */
public class PushTest extends AppTestSupport {
    /**
     * RECEIVE is the action that carries a push, and REGISTRATION the one that carries a new
     * registration id; registrations() counts broadcasts with the latter.
     */
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String FAVOURITE = "1001";     // the agency the first launch downloads
    private static final String OTHER = "1002";         // a profile on the service, not stored here

    /**
     * Set before each test and shared by every helper that asserts on posted notifications.
     */
    private NotificationManager notifications;
    /**
     * Set by launch; tests pause, stop or destroy it to put the app in the background.
     */
    private ActivityController<HomeActivity> home;
    /** Whether the data sync service is run when the app starts it (it is left unstarted otherwise). */
    private boolean runSync;

    @Before
    public void notificationManager() {
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void launchRegistersWithGcmAndTheServiceAndLaterLaunchesReuseTheId() throws Exception {
        launch();
        // After launch, the device id is non-empty and equals GCM's registration id, and the
        // service holds a devices record pairing it with the favourite profile; records("devices")
        // serves as the failure message.
        String id = Preferences.getDeviceID(app);
        assertFalse(id.isEmpty());
        assertEquals(id, GCMRegistrar.getRegistrationId(app));
        assertNotNull(records("devices"), storedRecord("devices", "ProfileID", FAVOURITE, "DeviceID", id));

        // A later launch asks GCM for nothing and keeps the id.
        int registrations = registrations();
        startSplash(launcher());
        assertNotNull(awaitStarted(20));
        assertEquals(registrations, registrations());
        assertEquals(id, Preferences.getDeviceID(app));

        // A new id from GCM (GCMIntentService.onRegistered) is stored and sent for every stored profile.
        app.sendBroadcast(new Intent(REGISTRATION).setPackage(app.getPackageName())
                .putExtra("registration_id", "renewed-registration"));
        // serveUntil is needed because the broadcast starts GCMIntentService, which runs only when
        // serve takes it off the queue.
        assertTrue(serveUntil(() -> storedRecord("devices", "ProfileID", FAVOURITE, "DeviceID", "renewed-registration") != null, 10));
        assertEquals("renewed-registration", Preferences.getDeviceID(app));
    }

    @Test
    public void profilePushWithTheAppInFrontShowsTheMessage() throws Exception {
        launch();
        // Here the profile id travels under the key profileid and again after the separator in the
        // message; the dialog shows only the text before the separator.
        push("message", "Water main repair on Oak Street##ProfileSeparator##1001", "profileid", FAVOURITE,
                "PushType", "Update", "PushTypeID", "2001");

        Intent shown = nextStarted();
        assertEquals(NotificationDialog.class.getName(), shown.getComponent().getClassName());
        Activity dialog = start(shown);
        assertTrue(texts(dialog).toString(), texts(dialog).containsAll(List.of("Water main repair on Oak Street", "Cancel", "View")));
        // With Home in front, the push goes to NotificationDialog and no notification is posted.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // View opens Home on that profile.
        viewWithText(dialog.getWindow().getDecorView(), "View").performClick();
        Intent opened = nextStarted();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        // The profile to open travels in KEY_PUSH_NOTIFICATIONS_PROFILEID.
        assertEquals(FAVOURITE, opened.getStringExtra(BundleUtils.KEY_PUSH_NOTIFICATIONS_PROFILEID));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void profilePushInTheBackgroundIsNotifiedAndItsTapOpensTheNotificationsTab() throws Exception {
        launch();
        // Pausing and stopping Home sends the app to the background, so the push is posted as a
        // notification instead of starting a dialog.
        home.pause().stop();
        push("message", "Water main repair on Oak Street", "ProfileID", FAVOURITE, "PushType", "Update", "PushTypeID", "2001");

        assertNull(nextStarted());
        Notification notification = latestNotification();
        assertEquals("LeanPublicSS", shadowOf(notification).getContentTitle().toString());
        assertEquals("Water main repair on Oak Street", shadowOf(notification).getContentText().toString());
        // Sound and vibrate are on after the first launch, and no quiet time is set.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS,
                notification.defaults);

        // The tap opens Home on the profile's Notifications tab, which lists its notifications.
        notification.contentIntent.send();
        Intent opened = nextStarted();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        Activity screen = start(opened);
        run(4);
        List<String> texts = texts(screen);
        assertTrue(texts.toString(), texts.contains("Lakeview Public Safety"));
        assertTrue(texts.toString(), texts.contains("Time to check your smoke alarms"));
        // Opening the tab leaves no notification posted.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void systemPushShowsTheAnnouncementThroughTheSplash() throws Exception {
        launch();
        // Home is destroyed too, so the tap goes through the splash and a new Home.
        home.pause().stop().destroy();
        push("PushNotificationType", "systempush", "QuotesTitle", "Quote of the day",
                "message", "Be safe on the roads this winter");

        Notification notification = latestNotification();
        assertEquals("Be safe on the roads this winter", shadowOf(notification).getContentText().toString());
        notification.contentIntent.send();
        Intent splash = nextStarted();
        assertEquals(SlapshScreenActivity.class.getName(), splash.getComponent().getClassName());
        // startSplash also serves the registration work the splash starts.
        startSplash(splash);
        Intent homeIntent = awaitStarted(20);
        assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());
        start(homeIntent);
        // passing over the other screens it starts, such as a permission request
        Intent shown = awaitStarted(started -> started.getComponent() != null
                && NotificationDialog.class.getName().equals(started.getComponent().getClassName()), 5);
        assertNotNull("NotificationDialog not started", shown);
        Activity dialog = start(shown);
        List<String> texts = texts(dialog);
        assertTrue(texts.toString(), texts.containsAll(List.of("Quote of the day", "Be safe on the roads this winter", "Close")));
        // A system push offers only Close, without the View button a profile push has.
        assertFalse(texts.toString(), texts.contains("View"));
    }

    @Test
    public void silentPushSyncsTheProfilesAndShowsNothing() throws Exception {
        launch();
        DatabaseQueryManager database = DatabaseQueryManager.getInstance(app);
        assertFalse(database.isUpdatesExist(FAVOURITE));
        // Set just before the push, so serve runs the SchedulingService the silent push starts;
        // left false, the sync would be dropped and isUpdatesExist would never turn true.
        runSync = true;
        push("PushNotificationType", "silentpush", "message", "New content is available");

        assertTrue(serveUntil(() -> database.isUpdatesExist(FAVOURITE), 30));
        // The message text is kept in NewContentToastMsg instead of being shown or notified.
        assertEquals("New content is available", Preferences.getString(PrefType.NewContentToastMsg, app));
        assertNull(nextStarted());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void testPushSendsTheDeviceDetailsAndShowsTheResult() throws Exception {
        launch();
        Activity settings = openSettings();

        // The first tap asks for the phone state; once it is granted, the next tap offers the test push.
        settings.findViewById(R.id.button_test_push).performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        // Granting on the application shadow lets the second click go past the permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        settings.findViewById(R.id.button_test_push).performClick();
        run(1);
        // The latest dialog is the confirmation opened by the second click.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.buttonTestPush).performClick();

        // Waits for a newer alert that is neither the confirmation nor a ProgressDialog, skipping
        // the progress shown while sending.
        assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10));
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(result.isShowing());
        assertEquals("Success!", shadowOf(result).getTitle().toString());
        assertEquals("Your device details have been sent.", shadowOf(result).getMessage().toString());
        // Model is compared with non-word characters removed, so a model "Pixel 7a" is expected as
        // "Pixel7a".
        assertNotNull(records("device_details"), storedRecord("device_details", "DeviceID", Preferences.getDeviceID(app),
                "UniqueID", Installation.id(app), "ProfileID", FAVOURITE, "AppID", "62", "DeviceType", "Android",
                "OSVersion", Build.VERSION.RELEASE, "Model", Build.MODEL.replaceAll("\\W", "")));

        // The system push the service answers with closes the result and shows the announcement.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, SettingsActivity.class);
        // Setting the running tasks makes SettingsActivity the top activity to anything that asks
        // ActivityManager. With that, the system push closes the result dialog and starts
        // NotificationDialog.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        push("PushNotificationType", "systempush", "QuotesTitle", "Test", "message", "This is a test push");
        assertFalse(result.isShowing());
        Intent shown = nextStarted();
        assertEquals(NotificationDialog.class.getName(), shown.getComponent().getClassName());
        assertTrue(texts(start(shown)).contains("This is a test push"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void onlyAFavouriteWithPushSwitchedOnIsShown() throws Exception {
        launch();
        // In front: a push for a profile that is not a favourite shows nothing.
        push("message", "Not ours", "ProfileID", OTHER);
        assertNull(nextStarted());

        // Opening the settings stops Home, so the pushes after this arrive in the background.
        Activity pushSettings = openPushSettings();
        TextView pushOn = pushSettings.findViewById(R.id.toggleButton_pushNotifications);
        // In the background, push switched off: nothing.
        pushOn.performClick();
        push("message", "Switched off", "ProfileID", FAVOURITE);
        assertNull(nextStarted());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // Switched on again: the favourite's push is notified, another profile's is not.
        pushOn.performClick();
        push("message", "Not ours", "ProfileID", OTHER);
        // push cancels all notifications first, so this empty list reflects only the OTHER push.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        push("message", "Switched on", "ProfileID", FAVOURITE);
        assertEquals("Switched on", shadowOf(latestNotification()).getContentText().toString());
    }

    @Test
    public void quietTimeAndTheSoundAndVibrateSwitchesShapeTheNotification() throws Exception {
        launch();
        Activity pushSettings = openPushSettings();
        // Quiet time is switched on before its start and end rows are picked.
        pushSettings.findViewById(R.id.toggleButton_QuiteTime).performClick();
        // Captured once so every picked time is offset from the same moment.
        Calendar now = Calendar.getInstance();

        // Inside the quiet hours: no sound, vibration or lights.
        setQuietTime(pushSettings, R.id.ll_start_time, now, -2);
        setQuietTime(pushSettings, R.id.ll_end_time, now, 2);
        push("message", "During quiet time", "ProfileID", FAVOURITE);
        assertEquals(0, latestNotification().defaults);

        // Outside them: sound, vibration and lights.
        setQuietTime(pushSettings, R.id.ll_start_time, now, 1);
        setQuietTime(pushSettings, R.id.ll_end_time, now, 2);
        push("message", "After quiet time", "ProfileID", FAVOURITE);
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS,
                latestNotification().defaults);

        // Sound and vibrate switched off: lights only.
        pushSettings.findViewById(R.id.toggleButton_Sound).performClick();
        pushSettings.findViewById(R.id.toggleButton_Vibrate).performClick();
        push("message", "Sound off", "ProfileID", FAVOURITE);
        assertEquals(Notification.DEFAULT_LIGHTS, latestNotification().defaults);
    }

    // ---- helpers

    /** Starts the splash and serves the push registration it asks for. */
    private void startSplash(Intent intent) throws Exception {
        start(intent);
        serve();
    }

    /** First launch from the launcher, past the intro, to Home (resumed, its controller in home). */
    private void launch() throws Exception {
        // awaitServed is used because the intro is started only after the splash's registration
        // work has been served.
        startSplash(launcher());
        Intent next = awaitServed(20);
        assertEquals(InroductionActivity.class.getName(), next.getComponent().getClassName());
        Activity intro = start(next);
        viewWithText(intro.getWindow().getDecorView(), "Skip").performClick();
        next = awaitServed(5);
        // setup creates, starts and resumes Home; the controller is kept in home for later
        // lifecycle calls.
        home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        run(3);
        while (nextStarted() != null) ;
        // The loop before this drains started activities, and clearing started services means
        // push's serve sees only services started afterwards.
        shadowOf(app).clearStartedServices();
    }

    /** Home > Settings; Home goes to the background. */
    private Activity openSettings() throws Exception {
        home.get().findViewById(R.id.imageButtonSettings).performClick();
        Intent settings = nextStarted();
        // Home is paused and stopped only after the Settings Intent is taken, as the system would
        // when the new screen covers it.
        home.pause().stop();
        Activity screen = start(settings);
        run(1);
        return screen;
    }

    /** Home > Settings > Notifications. */
    private Activity openPushSettings() throws Exception {
        Activity settings = openSettings();
        settings.findViewById(R.id.button_Notification).performClick();
        Activity screen = start(nextStarted());
        run(1);
        return screen;
    }

    /** Picks a quiet time this many hours from now with the row's time picker. */
    private void setQuietTime(Activity pushSettings, int row, Calendar now, int hours) throws Exception {
        // Clicking the row opens a TimePickerDialog, which becomes the latest dialog.
        pushSettings.findViewById(row).performClick();
        run(1);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Cloned so the caller's now is left unchanged and every call offsets from the same base.
        Calendar time = (Calendar) now.clone();
        time.add(Calendar.HOUR_OF_DAY, hours);
        // Only hour and minute are set, so adding past midnight wraps: 23:30 plus 2 hours gives
        // 1:30.
        picker.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(1);
    }

    /** Sends a push as GCM would: a RECEIVE broadcast to the app with these extras, then lets it be handled. */
    private void push(String... extras) throws Exception {
        // Cleared first, because latestNotification requires exactly one posted notification, and
        // that must be this push's.
        notifications.cancelAll();
        // Both the package and the category name the app, so the broadcast reaches its own
        // receiver.
        Intent push = new Intent(RECEIVE).setPackage(app.getPackageName()).addCategory(app.getPackageName());
        // Extras come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < extras.length; i += 2)
            push.putExtra(extras[i], extras[i + 1]);
        app.sendBroadcast(push);
        // Idling the main looper delivers the broadcast, so its receiver has started the service
        // before serve looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        serve();
        run(1);
    }

    private int registrations() {
        int count = 0;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents())
            if (REGISTRATION.equals(broadcast.getAction())) count++;
        return count;
    }

    private Notification latestNotification() {
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Exactly one notification must be posted; none or several fail here.
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    /** Runs the services the app started, as the system would: the push service, and the data sync when asked. */
    private void serve() throws Exception {
        Intent intent;
        // Loops until the queue is empty. Services other than GCMIntentService are taken and
        // discarded, and so is SchedulingService unless runSync is set.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(GCMIntentService.class.getName()))
                runService(GCMIntentService.class, intent);
            else if (runSync && name.equals(SchedulingService.class.getName()))
                runService(SchedulingService.class, intent);
        }
    }

    private <T extends Service> void runService(Class<T> type, Intent intent) throws Exception {
        // startCommand is called with flags 0 and start id 1.
        ServiceController<T> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        // Waits up to 30 for the service to stop itself before destroying it, so its work has
        // finished.
        assertTrue(runUntil(() -> shadowOf(service.get()).isStoppedBySelf(), 30));
        service.destroy();
    }

    /** runUntil, serving the services the app starts meanwhile. */
    private boolean serveUntil(BooleanSupplier done, int seconds) throws Exception {
        // serve's checked exceptions are wrapped because a BooleanSupplier cannot throw them.
        return runUntil(() -> {
            try {
                serve();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return done.getAsBoolean();
        }, seconds);
    }

    private Intent awaitServed(int seconds) throws Exception {
        // The one-element array lets the lambda hand back the Intent it found; if time runs out,
        // null is returned.
        Intent[] next = new Intent[1];
        serveUntil(() -> (next[0] = nextStarted()) != null, seconds);
        return next[0];
    }
}
