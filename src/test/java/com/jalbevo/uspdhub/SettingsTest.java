/*
 * Checks the settings screen and the screens it leads to: what each entry starts or stores, the
 * push toggles and quiet-time clock, the user's profile from the service, and the rate prompt
 * after a Contact Us message. The rate tests control the prompt through the DATE_TO_SHOW
 * preference, written with date(), which formats today plus a day offset as dd/MM/yyyy.
 * sendMessage() fills in and sends a message, confirms the GPS question if one is asked, then
 * confirms the sent dialog. It returns the following dialog only if that dialog is the rate
 * prompt. pickTime() opens a quiet-time row's picker, sets a time and confirms it.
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
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.activities.SettingsHelpActivity;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SettingsTest extends AppTestSupport {

    @Test
    public void eachSettingsEntryOpensWhatItNames() throws Exception {
        firstLaunch();
        Activity settings = settings();
        List<String> texts = texts(settings);
        // The stage/live switch belongs to app ids 36 and 54, not to this flavour.
        assertEquals(View.GONE, settings.findViewById(R.id.ll_spinerServer).getVisibility());
        assertFalse(texts.toString(), texts.contains("Live server"));
        // The version label is matched as a fixed text.
        assertTrue(texts.toString(), texts.contains("App v 2.8.2"));
        // The labels the service configures.
        assertTrue(texts.toString(), texts.contains(" Get text alerts") && texts.contains(" Send test notification"));

        // Each tap is followed by nextStarted(), which returns the intent that tap started.
        tap(settings, "Notifications");
        assertEquals(PushNotificationSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(settings, "Data Sync");
        assertEquals(DataSyncActivity.class.getName(), nextStarted().getComponent().getClassName());

        tap(settings, "Share this app");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text carries a fixed package id, while Rate us below builds its link from the
        // running package name.
        assertEquals("market://details?id=com.jalbevo.logictreeit", share.getStringExtra(Intent.EXTRA_TEXT));

        tap(settings, "Powered by vendor.example");
        assertEquals("http://vendor.example/", nextStarted().getDataString());
        tap(settings, "Privacy Policy");
        assertEquals("https://terms.example/pvcode3.html", nextStarted().getDataString());
        tap(settings, "Rate us");
        Intent market = nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());

        tap(settings, "Help");
        Intent help = nextStarted();
        assertEquals(SettingsHelpActivity.class.getName(), help.getComponent().getClassName());
        Activity helpScreen = start(help);
        assertTrue(texts(helpScreen).contains("Help"));
        assertEquals("https://www.apphub.example/OP/apphub/AppHelp.html",
                shadowOf((WebView) helpScreen.findViewById(R.id.webView)).getLastLoadedUrl());

        // Read before toggling, so the check below works whatever value the first launch left.
        boolean fullScreen = Preferences.getBoolean(PrefType.IsContentFullScreenView, app);
        tap(settings, "Show events as a list");
        tap(settings, "Open content full screen");
        // The list setting is expected on after one tap, while full screen is expected to have
        // flipped.
        assertTrue(Preferences.getBoolean(PrefType.IS_ListView, app));
        assertEquals(!fullScreen, Preferences.getBoolean(PrefType.IsContentFullScreenView, app));

        tap(settings, "Back");
        // Back finishes the settings screen itself.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void pushSettingsAreStoredAndKeptAtTheNextLaunch() throws Exception {
        // A launch runs first so the first-launch defaults are in place before the push screen
        // opens.
        start(launcher());
        Activity push = start(new Intent(app, PushNotificationSettingsActivity.class));
        // A first launch turns push, sound and vibrate on.
        assertTrue(checked(push, R.id.toggleButton_pushNotifications) && checked(push, R.id.toggleButton_Sound)
                && checked(push, R.id.toggleButton_Vibrate));
        assertFalse(checked(push, R.id.toggleButton_QuiteTime) || checked(push, R.id.toggleButton_internal_notification));

        // Each tap flips one toggle, found by its label.
        tap(push, "Sound");
        tap(push, "Vibrate");
        tap(push, "Show notifications inside the app");
        tap(push, "Quiet time");
        // Turning quiet time on enables its start row, so its picker can open.
        assertTrue(push.findViewById(R.id.ll_start_time).isEnabled());
        // 22:30 and 06:00 are shown and stored as 10:30 PM and 06:00 AM; an end earlier in the day
        // than the start is accepted.
        pickTime(push, R.id.ll_start_time, 22, 30);
        pickTime(push, R.id.ll_end_time, 6, 0);

        assertTrue(texts(push).containsAll(List.of("10:30 PM", "06:00 AM")));
        assertFalse(Preferences.getBoolean(PrefType.SOUND, app));
        assertFalse(Preferences.getBoolean(PrefType.VIRATE, app));
        assertTrue(Preferences.getBoolean(PrefType.INERNAL_NOTIFICATION_ON_OFF, app));
        assertTrue(Preferences.getBoolean(PrefType.QUITE_TIME, app));
        assertEquals("10:30 PM", Preferences.getString(PrefType.QUITE_START_TIME, app));
        assertEquals("06:00 AM", Preferences.getString(PrefType.QUITE_END_TIME, app));

        // The next launch keeps what the user chose.
        start(launcher());
        push = start(new Intent(app, PushNotificationSettingsActivity.class));
        assertTrue(checked(push, R.id.toggleButton_pushNotifications));
        assertFalse(checked(push, R.id.toggleButton_Sound));
        assertFalse(checked(push, R.id.toggleButton_Vibrate));
        assertTrue(checked(push, R.id.toggleButton_QuiteTime) && checked(push, R.id.toggleButton_internal_notification));
        assertTrue(texts(push).containsAll(List.of("10:30 PM", "06:00 AM")));
    }

    @Test
    public void withPushOffSoundVibrateAndQuietTimeStayOff() throws Exception {
        start(launcher());
        Activity push = start(new Intent(app, PushNotificationSettingsActivity.class));
        tap(push, "Sound");
        // Sound and vibrate are switched off while push is still on, so the later taps try to turn
        // them back on.
        tap(push, "Vibrate");
        tap(push, "Push notifications");
        assertFalse(Preferences.getBoolean(PrefType.PUSH_NOTIFICATIONS_ON_OFF, app));

        // With push off, tapping Sound shows an alert instead of checking it; Vibrate and Quiet
        // time are tapped as well, and the alert left after them is read.
        tap(push, "Sound");
        assertEquals("Please turn on push notifications", alertMessage());
        tap(push, "Vibrate");
        tap(push, "Quiet time");
        assertEquals("Please trun on push notifications", alertMessage());
        assertFalse(checked(push, R.id.toggleButton_Sound) || checked(push, R.id.toggleButton_Vibrate)
                || checked(push, R.id.toggleButton_QuiteTime));
        assertFalse(Preferences.getBoolean(PrefType.SOUND, app) || Preferences.getBoolean(PrefType.VIRATE, app)
                || Preferences.getBoolean(PrefType.QUITE_TIME, app));
        // The quiet-time start row stays disabled, because quiet time could not be turned on.
        assertFalse(push.findViewById(R.id.ll_start_time).isEnabled());
    }

    @Test
    public void quietTimeHoursAreShownAndStoredOnTheTwelveHourClock() throws Exception {
        start(launcher());
        Activity push = start(new Intent(app, PushNotificationSettingsActivity.class));
        // An unset quiet time starts as the time of day the screen opened.
        assertTrue(Preferences.getString(PrefType.QUITE_START_TIME, app).matches("\\d\\d:\\d\\d [AP]M"));
        assertTrue(Preferences.getString(PrefType.QUITE_END_TIME, app).matches("\\d\\d:\\d\\d [AP]M"));
        tap(push, "Quiet time");

        // Each pair is an hour from 0 to 23 and a minute: hour 0 shows as 12 AM, 12 as 12 PM and
        // 13 as 01 PM, with the hour padded to two digits.
        int[][] picked = {{0, 5}, {12, 0}, {13, 7}, {9, 45}, {23, 59}};
        String[] stored = {"12:05 AM", "12:00 PM", "01:07 PM", "09:45 AM", "11:59 PM"};
        // Only the start time is picked, each pick overwriting the last; both the preference and
        // the shown text must match.
        for (int i = 0; i < picked.length; i++) {
            pickTime(push, R.id.ll_start_time, picked[i][0], picked[i][1]);
            assertEquals(stored[i], Preferences.getString(PrefType.QUITE_START_TIME, app));
            assertTrue(texts(push).contains(stored[i]));
        }
    }

    @Test
    public void myProfileShowsTheUsersDetailsFromTheService() throws Exception {
        // Serves a user record for this installation's id, with the name in lower case and the
        // phone number in parenthesised form.
        records("app_users", "<AppUser UniqueID=\"" + Installation.id(app) + "\" AppID=\"62\" Name=\"dana Reyes\""
                + " EmailID=\"dana@example.test\" MobileNumber=\"(541) 555-0142\"/>");
        Activity settings = settings();
        tap(settings, "My Profile");
        // A one-element array lets the lambda keep the last dialog text for the failure message.
        String[] shown = new String[1];
        assertTrue(shown[0], runUntil(() -> dialog() != null
                && (shown[0] = texts(dialog().getWindow().getDecorView()).toString()).contains("Dana Reyes"), 10));
        // The dialog capitalises the name and rewrites the phone number with hyphens.
        assertTrue(shown[0], shown[0].contains("dana@example.test") && shown[0].contains("541-555-0142"));
    }

    @Test
    public void ratePromptAfterContactUsOnItsDateOpensTheStore() throws Exception {
        // Changes the IsAppReview entry the service returns from False to True, which the prompt
        // needs.
        edit("app_images", "Name=\"IsAppReview\" Type=\"text\" Value=\"False\"",
                "Name=\"IsAppReview\" Type=\"text\" Value=\"True\"");
        firstLaunch();
        // date(0) is today, so the prompt is due.
        Preferences.add(PrefType.DATE_TO_SHOW, date(0), app);
        Activity contact = contactUs();
        Dialog rate = sendMessage(contact);
        assertNotNull(rate);
        // Rate Now opens the store page for this package and marks the app as rated.
        tap(rate.getWindow().getDecorView(), "Rate Now");
        Intent market = nextStarted();
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertTrue(Preferences.getBoolean(PrefType.IS_RATED, app));

        // Once rated, it is not asked again.
        assertNull(sendMessage(contact));
    }

    @Test
    public void ratePromptDates() throws Exception {
        edit("app_images", "Name=\"IsAppReview\" Type=\"text\" Value=\"False\"",
                "Name=\"IsAppReview\" Type=\"text\" Value=\"True\"");
        firstLaunch();
        // The first launch sets the date 0 to 6 days ahead.
        assertTrue(Preferences.getString(PrefType.DATE_TO_SHOW, app), inTheNextWeek(Preferences.getString(PrefType.DATE_TO_SHOW, app)));

        Activity contact = contactUs();
        // Tomorrow is not due yet, so no prompt appears.
        Preferences.add(PrefType.DATE_TO_SHOW, date(1), app);
        assertNull(sendMessage(contact));

        // Three days ago is overdue, so the prompt appears.
        Preferences.add(PrefType.DATE_TO_SHOW, date(-3), app);
        Dialog rate = sendMessage(contact);
        assertNotNull(rate);
        tap(rate.getWindow().getDecorView(), "Ask Me Later");
        assertNull(nextStarted());
        assertFalse(Preferences.getBoolean(PrefType.IS_RATED, app));
        // Ask Me Later starts nothing, leaves the app unrated and moves the date back into the
        // coming week.
        assertTrue(Preferences.getString(PrefType.DATE_TO_SHOW, app), inTheNextWeek(Preferences.getString(PrefType.DATE_TO_SHOW, app)));
    }

    private static boolean checked(Activity activity, int id) {
        // The toggles are CheckBoxes, and the cast fails for any other kind of view.
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    /** Opens the time picker of a quiet-time row and sets a time in it. */
    private static void pickTime(Activity push, int row, int hour, int minute) throws Exception {
        push.findViewById(row).performClick();
        // Lets the click show the picker; dialog() must then return a TimePickerDialog.
        run(1);
        TimePickerDialog picker = (TimePickerDialog) dialog();
        // updateTime sets the picker's fields, and the positive button hands them to the screen.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(1);
    }

    /** Contact Us of the downloaded agency, as its Home tile opens it. */
    private Activity contactUs() throws Exception {
        Intent intent = new Intent(app, ContactUsActivity.class);
        // Passes the first stored business, with the Contact Us title and source type M.
        intent.putExtra(BundleUtils.KEY_COMPANY, DatabaseQueryManager.getInstance(app).getAllBusiness().get(0));
        intent.putExtra(BundleUtils.KEY_TOOLS_TITLE, "Contact Us");
        intent.putExtra(BundleUtils.KEY_TOOLS_SOURCETYPE, "M");
        Activity contact = start(intent);
        run(1);
        // It asks for the location permission as it opens.
        while (nextStarted() != null) ;
        return contact;
    }

    /** Sends a message from Contact Us and confirms its "sent" dialog; returns the rate prompt that follows, or null. */
    private Dialog sendMessage(Activity contact) throws Exception {
        type(contact, R.id.edittext_contactus_firstname, "Dana");
        type(contact, R.id.edittext_contactus_email, "dana@example.test");
        type(contact, R.id.edittext_contactus_subject, "Street light");
        type(contact, R.id.edittext_contactus_message, "The light on Elm Street is out.");
        contact.findViewById(R.id.btn_send).performClick();
        run(1);
        // The first dialog after Send may ask whether to send without GPS; only that question is
        // confirmed, and any other dialog is left alone.
        AlertDialog gps = (AlertDialog) dialog();
        if (gps != null && "GPS is currently turned off, would you still like to send this message?".equals(alertMessage()))
            gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog[] sent = new Dialog[1];
        // Polls until the latest dialog holds the sent text; the array keeps that dialog for the
        // OK tap.
        assertTrue(runUntil(() -> (sent[0] = dialog()) != null
                && texts(sent[0].getWindow().getDecorView()).contains("Message sent successfully."), 10));
        tap(sent[0].getWindow().getDecorView(), "OK");
        run(1);
        Dialog rate = dialog();
        // A dialog after OK counts only if it carries the rate title; otherwise null means no
        // prompt.
        return rate != null && texts(rate.getWindow().getDecorView()).contains("Rate This App") ? rate : null;
    }

    private static String date(int days) {
        // Calendar.add rolls over months and years, so on 30 December date(3) gives 02/01 of the
        // next year.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        // Locale.US keeps the format and digits independent of the device locale.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(calendar.getTime());
    }

    private static boolean inTheNextWeek(String date) {
        // Compares against seven exact strings, for days 0 to 6, so a date before today or seven
        // days ahead returns false.
        for (int days = 0; days <= 6; days++)
            if (date(days).equals(date))
                return true;
        return false;
    }
}
