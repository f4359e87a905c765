/*
 * Drives the call-button add-on lists that Home's "Staff Call" and "Report" tiles open, and checks
 * what the service stored in its call_history, uploads and device_blocks records. Each test writes
 * its items into the service with records(...) before firstRun, so the first download brings them.
 * The private list opens only after the passcode screen that Home starts for a result. The
 * passcode helper answers that screen key by key and hands its result back to Home. Public items
 * are checked against device blocks when a row is tapped, and may carry a photo that is uploaded
 * before the message is stored.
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
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.EditText;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.activities.PasscodeActivity;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The private call-button add-ons behind the passcode, and the public ones behind the device-block check. */
public class CallButtonAddOnsTest extends HomeTestSupport {

    /**
     * Tests derive further items from this text with String.replace, so the replaced substrings
     * must stay exactly as written here or the copies silently keep the first item's values;
     * UserModuleID here is what the stored call must echo.
     */
    private static final String PRIVATE_ITEM = "<Items CustomID=\"10001\" ProfileID=\"1001\" UserID=\"u1001\" Title=\"Call the duty sergeant\""
            + " MobileNumber=\"5550100199\" ThumbUrl=\"http://localhost:18089/img/addon_10001.png\""
            + " EmailDescription=\"Call the duty sergeant - we will get back to you.\" IsGPSInformation=\"True\" IsAllPhoneInformation=\"False\""
            + " UserModuleID=\"601\" ItemPublishedMessage=\"\" ModifyDate=\"11/09/2026 09:00:00 AM\" ItemStatus=\"New\" ItemOrderNumber=\"1\""
            + " IsIntiatesPhoneCall=\"False\" IsCustomPredefinedMessage=\"True\" IsUploadImage=\"True\" _Changed=\"11/20/2026 09:00:00 AM\"/>";

    /**
     * Unlike the private item, this one carries IsAnonymous and AppUserAnonymousType; the refresh
     * test swaps its change stamp for the current time.
     */
    private static final String PUBLIC_ITEM = "<Items CustomID=\"11001\" ProfileID=\"1001\" UserID=\"u1001\" Title=\"Report a pothole\""
            + " MobileNumber=\"5550100199\" ThumbUrl=\"http://localhost:18089/img/addon_11001.png\""
            + " EmailDescription=\"Report a pothole - we will get back to you.\" IsGPSInformation=\"True\" IsAllPhoneInformation=\"False\""
            + " UserModuleID=\"602\" ItemPublishedMessage=\"\" ModifyDate=\"11/09/2026 09:00:00 AM\" ItemStatus=\"New\" ItemOrderNumber=\"1\""
            + " IsIntiatesPhoneCall=\"False\" IsCustomPredefinedMessage=\"True\" IsUploadImage=\"True\" IsAnonymous=\"True\""
            + " AppUserAnonymousType=\"111\" _Changed=\"11/20/2026 09:00:00 AM\"/>";

    @Test
    public void privateItemsOpenWithThePasscodeAndSendTheMessageWithTheLocationOrPlaceTheCall() throws Exception {
        // The second item takes id 10002, a new title and order 2, and flips the flag pair, so
        // tapping it places a call instead of opening the message dialog; the flag replace only
        // works while both attributes sit side by side in this order.
        records("private_call_items", PRIVATE_ITEM + PRIVATE_ITEM.replace("10001", "10002")
                .replace("Call the duty sergeant", "Request a patrol check").replace("ItemOrderNumber=\"1\"", "ItemOrderNumber=\"2\"")
                .replace("IsIntiatesPhoneCall=\"False\" IsCustomPredefinedMessage=\"True\"", "IsIntiatesPhoneCall=\"True\" IsCustomPredefinedMessage=\"False\""));
        // Granted before the first run so that neither the call nor the location lookup stops to
        // ask.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION);
        firstRun();
        // The stored LatLong is expected to be these two values joined by a comma with no space:
        // "42.1887,-120.3458".
        locate(42.1887, -120.3458);
        // Set after the first run and switched on, so the tile now asks for the code.
        Preferences.add(PrefType.PASSCODE, "1234", app);
        Preferences.add(PrefType.IS_PASSCODE_ON_OFF, true, app);

        tapTile(home, "Staff Call");
        // The keys spell 1234, the stored code, so the screen finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, passcode(R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4));
        assertTrue(awaitText("Call the duty sergeant", 10));

        tapRow(screen(), "Call the duty sergeant");
        // The first item has IsCustomPredefinedMessage True, so its tap opens a dialog with a
        // message field.
        AlertDialog dialog = awaitDialogWith(R.id.edittext_message);
        ((EditText) dialog.findViewById(R.id.edittext_message)).setText("Back door left open");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> "Your Message Has Been Sent.".equals(alertMessage()), 10));
        Map<String, String> sent = storedRecord("call_history", "CustomID", "10001");
        assertEquals("42.1887,-120.3458", sent.get("LatLong"));
        assertEquals("Back door left open", sent.get("Message"));
        // A message send is stored with IsCalling false, under the private module and the item's
        // UserModuleID.
        assertEquals("false", sent.get("IsCalling"));
        assertEquals("601", sent.get("UserModuleID"));
        assertEquals("PrivateCall", sent.get("Module"));
        // Dismisses the sent alert so the next row can be tapped.
        press(DialogInterface.BUTTON_POSITIVE);

        tapRow(screen(), "Request a patrol check");
        // The second item's IsIntiatesPhoneCall True makes the tap ask to call the item's
        // MobileNumber.
        assertTrue(awaitDialogText("Are you sure you want to call 5550100199?", 10));
        tapInDialog("Call");
        // Other activities started meanwhile are passed over until one carries ACTION_CALL.
        Intent call = awaitStarted(started -> Intent.ACTION_CALL.equals(started.getAction()), 10);
        assertEquals(Uri.parse("tel:5550100199"), call.getData());
        // The call record reaches the service after the dialer starts, so it is polled for.
        assertTrue(runUntil(() -> storedRecord("call_history", "CustomID", "10002") != null, 10));
        assertEquals("true", storedRecord("call_history", "CustomID", "10002").get("IsCalling"));
    }

    @Test
    public void aWrongPasscodeKeepsTheToolShutAndHomeLocksItAgainOnResume() throws Exception {
        firstRun();
        Preferences.add(PrefType.PASSCODE, "1234", app);
        Preferences.add(PrefType.IS_PASSCODE_ON_OFF, true, app);

        tapTile(home, "Staff Call");
        // Four wrong digits leave the screen open (the helper checks before each key), and the
        // clear key then finishes it with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, passcode(R.id.key_9, R.id.key_9, R.id.key_9, R.id.key_9, R.id.key_clear));
        // A wrong code is expected to vibrate for 1000 ms.
        assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        run(2);
        assertNull(viewWithText(screen(), "Call the duty sergeant"));

        tapTile(home, "Staff Call");
        assertEquals(Activity.RESULT_OK, passcode(R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4));
        assertTrue(awaitText("Call the duty sergeant", 10));

        // Pausing and resuming Home must hide the list again, so each visit needs the code anew.
        homeController.pause().resume();
        run(2);
        assertNull(viewWithText(screen(), "Call the duty sergeant"));
    }

    @Test
    public void publicItemPassesTheDeviceCheckAndSendsTheDialogsFieldsWithAPhoto() throws Exception {
        records("public_call_items", PUBLIC_ITEM);
        // Camera and storage are added because this test attaches a photo.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        firstRun();
        tapTile(home, "Report");
        assertTrue(awaitText("Report a pothole", 10));
        tapRow(screen(), "Report a pothole");
        AlertDialog dialog = awaitDialogWith(R.id.edittext_message);
        ((EditText) dialog.findViewById(R.id.edittext_name)).setText("Jane Doe");
        ((EditText) dialog.findViewById(R.id.edittext_phone)).setText("555-010-0123");
        ((EditText) dialog.findViewById(R.id.edittext_email)).setText("jane@example.com");
        ((EditText) dialog.findViewById(R.id.edittext_message)).setText("Deep pothole on Main St");
        attachPhoto(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(runUntil(() -> "Your Message Has Been Sent.".equals(alertMessage()), 15));
        Map<String, String> sent = storedRecord("call_history", "CustomID", "11001");
        assertEquals("PublicCall", sent.get("Module"));
        assertEquals("Deep pothole on Main St", sent.get("Message"));
        assertEquals("Jane Doe", sent.get("ContactName"));
        assertEquals("jane@example.com", sent.get("ContactEmailID"));
        assertEquals("555-010-0123", sent.get("ContactMobileNumber"));
        // The photo's name comes back in ImageName, and the next assertion needs an uploads record
        // with that same name.
        assertTrue(sent.toString(), sent.get("ImageName").endsWith(".jpg"));
        assertNotNull(records("uploads"), storedRecord("uploads", "FileName", sent.get("ImageName"),
                "RequestModule", "PublicCallAddOns", "PID", "1001"));
    }

    @Test
    public void aRefreshThatBringsANewItemSaysSo() throws Exception {
        records("public_call_items", PUBLIC_ITEM);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION);
        firstRun();
        tapTile(home, "Report");
        assertTrue(awaitText("Report a pothole", 10));
        // Waits one second so that the current time taken next is later than the tab's last sync.
        run(1); // the next change is after the tab's last sync time
        // Same pattern as the records' _Changed stamps, so the service and app read it alike.
        String changed = new java.text.SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", java.util.Locale.US).format(new java.util.Date());
        // Only the new item 11002 carries the fresh stamp; the first keeps its older one.
        records("public_call_items", PUBLIC_ITEM + PUBLIC_ITEM.replace("11001", "11002").replace("Report a pothole", "Report a streetlight")
                .replace("11/20/2026 09:00:00 AM", changed));
        pullToRefresh(screen().findViewById(R.id.swiperefresh));
        // The toast appears only when the refresh finds content newer than the last sync.
        assertTrue(runUntil(() -> "New content found".equals(ShadowToast.getTextOfLatestToast()), 10));
        assertTrue(awaitText("Report a streetlight", 10));
    }

    @Test
    public void aBlockedDeviceIsToldSoAndSendsNothing() throws Exception {
        records("public_call_items", PUBLIC_ITEM);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION);
        firstRun();
        // Written after the first run; the block matches this install's id with an empty DeviceID
        // and is checked when a row is tapped.
        records("device_blocks", "<Block ProfileID=\"1001\" UniqueID=\"" + Installation.id(app) + "\" DeviceID=\"\"/>");
        tapTile(home, "Report");
        assertTrue(awaitText("Report a pothole", 10));
        tapRow(screen(), "Report a pothole");
        assertTrue(runUntil(() -> "This device can no longer send messages to the agency.".equals(alertMessage()), 10));
        // An empty string means the service never wrote a call_history file at all.
        assertEquals("", records("call_history"));
    }


    /** Answers the passcode screen Home asked for with these keys, hands its result back to Home and returns it. */
    private int passcode(int... keys) throws Exception {
        // Home started the passcode screen for a result; the shadow only records that intent, so
        // the screen is built here from it.
        ShadowActivity.IntentForResult gate = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PasscodeActivity.class.getName(), gate.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(PasscodeActivity.class, gate.intent).setup().get();
        for (int key : keys) {
            // Each key must find the screen still open; a screen that closes early fails here.
            assertFalse(screen.isFinishing());
            screen.findViewById(key).performClick();
            run(1);
        }
        // After the last key the screen must have finished, with either result.
        assertTrue(screen.isFinishing());
        // Hands the result code to Home with no data, as the system would when the screen closes.
        shadowOf(home).receiveResult(gate.intent, shadowOf(screen).getResultCode(), null);
        return shadowOf(screen).getResultCode();
    }
}
