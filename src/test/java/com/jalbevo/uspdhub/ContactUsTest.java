/*
 * Covers the Contact Us and Submit a Tip form: each test reaches it through form(), which starts a
 * fresh Home with GPS on and a preset position, taps the tile and starts the ContactUsActivity
 * that the tile requested. Tests fill the fields with fill and send with send, which waits for the
 * dialog or toast the send ends in. They then read what the service stored in its emails and
 * uploads records. The source type the tile puts in the intent, "M" or "T", is expected back in
 * the email's SourceType.
 */
package com.jalbevo.uspdhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.utils.BundleUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Contact Us and Submit a Tip: the form on ContactUsActivity, opened from its tile on Home, and what the service
 * receives.
 */
public class ContactUsTest extends HomeTestSupport {

    @Test
    public void contactUsSendsTheFormWithTheDevicesLocation() throws Exception {
        // The Contact Us tile must pass source type "M".
        ContactUsActivity form = form("Contact Us", "M");
        assertTrue(texts(form).contains("Contact Us"));
        fill(form, "Dana Reyes", "5550100200", "dana@example.test", "Broken street light");
        ((EditText) form.findViewById(R.id.edittext_contactus_message)).setText("The light on Oak Street\n\n\n\nis out.");
        send(form);

        // send has already waited for this dialog, so its texts are read at once.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Message sent successfully."));
        List<Map<String, String>> emails = storedRecords("emails");
        assertEquals(1, emails.size());
        Map<String, String> email = emails.get(0);
        // The recipient comes from the agency's records on the service, not from the form.
        assertEquals("info1001@lakeview.test", email.get("ToEmailID"));
        assertEquals("Broken street light", email.get("Subject"));
        assertEquals("The light on Oak Street&lt;br&gt;&lt;br&gt;is out.", email.get("Body"));
        assertEquals("Dana Reyes", email.get("UserName"));
        // The ten typed digits are expected back grouped 3-3-4 with dashes.
        assertEquals("555-010-0200", email.get("MobileNumber"));
        assertEquals("dana@example.test", email.get("EmailID"));
        assertEquals("1001", email.get("ProfileID"));
        assertEquals("M", email.get("SourceType"));
        // These are the values form() put on AppController, since GPS is on.
        assertEquals("42.2001", email.get("Latitude"));
        assertEquals("-120.3001", email.get("Longitude"));
        assertEquals("0", email.get("IsAnonymous"));
        // A successful send clears the subject field.
        assertEquals("", ((EditText) form.findViewById(R.id.edittext_contactus_subject)).getText().toString());
    }

    @Test
    public void anAnonymousTipUploadsItsPhotoFirst() throws Exception {
        ContactUsActivity form = form("Submit a Tip", "T");
        ((CheckBox) form.findViewById(R.id.tooglgButton_anonymous)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.tooglgButton_gps)).setChecked(false);
        ((EditText) form.findViewById(R.id.edittext_contactus_subject)).setText("Suspicious vehicle");
        // The photo must be attached before send, because the upload happens first.
        attachPhoto(form);
        send(form);

        assertTrue(dialogTexts().toString(), dialogTexts().contains("Message sent successfully."));
        List<Map<String, String>> uploads = storedRecords("uploads");
        assertEquals(1, uploads.size());
        String file = uploads.get(0).get("FileName");
        // The stored name is fourteen digits then ".jpg"; the email's SourceType must carry that
        // same name.
        assertTrue(file, file.matches("\\d{14}\\.jpg"));
        assertEquals("1001", uploads.get(0).get("PID"));
        assertTrue(Integer.parseInt(uploads.get(0).get("Size")) > 0);
        Map<String, String> email = storedRecords("emails").get(0);
        // With a photo, SourceType becomes the tile's type, a comma and the uploaded file name.
        assertEquals("T," + file, email.get("SourceType"));
        assertEquals("1", email.get("IsAnonymous"));
        // Anonymous sends blank the name and email even if typed; GPS off sends 0 for both
        // coordinates.
        assertEquals("", email.get("UserName"));
        assertEquals("", email.get("EmailID"));
        assertEquals("0", email.get("Latitude"));
        assertEquals("0", email.get("Longitude"));
    }

    // ---- rules

    @Test
    public void theFormChecksItsFieldsBeforeSending() throws Exception {
        ContactUsActivity form = form("Contact Us", "M");
        // Each row is name, phone, email, subject and the message expected for them; the rows
        // follow the order in which the form reports problems, so every row breaks only the first
        // rule still unmet, e.g. the five digits "55501" fail as a phone number.
        String[][] cases = {
                {"", "", "", "", "Please enter your name."},
                {"Dana", "", "", "Hello", "Please enter an email or phone number."},
                {"Dana", "55501", "", "Hello", "Please enter valid phone number."},
                {"Dana", "", "dana@", "Hello", "Please enter valid email."},
                {"Dana", "", "dana@example.test", "", "Please enter subject."},
        };
        for (String[] c : cases) {
            fill(form, c[0], c[1], c[2], c[3]);
            send(form);
            assertTrue(c[4] + " " + dialogTexts(), dialogTexts().contains(c[4]));
            tapInDialog("OK");
        }
        // Even though later rows typed a valid email, the field still holds the error set by the
        // invalid-email row.
        assertEquals("invalid email", String.valueOf(((EditText) form.findViewById(R.id.edittext_contactus_email)).getError()));

        // Anonymous needs only the subject.
        ((CheckBox) form.findViewById(R.id.tooglgButton_anonymous)).setChecked(true);
        // With anonymous on, empty name, phone and email pass, but the subject is still required.
        fill(form, "", "", "", "");
        send(form);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Please enter subject."));
        tapInDialog("OK");

        // With GPS off the user is asked first; NO sends nothing.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Only the subject is given, so the GPS prompt is the only thing left to stop the send.
        fill(form, "", "", "", "Hello");
        send(form);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("GPS is currently turned off, would you still like to send this message?"));
        tapInDialog("NO");
        // Answering NO must leave the emails record empty.
        assertTrue(storedRecords("emails").isEmpty());
    }

    @Test
    public void aPhotoTheServiceDoesNotTakeStopsTheMessage() throws Exception {
        // The service can't store the upload (its uploads folder is a file), so it answers with an error.
        Files.write(new File(data, "uploads").toPath(), new byte[0]);
        // This tip has a name and phone but no email, which passes the contact rule.
        ContactUsActivity form = form("Submit a Tip", "T");
        fill(form, "Dana Reyes", "5550100200", "", "Suspicious vehicle");
        attachPhoto(form);
        send(form);

        // A failed upload ends in this toast, and neither the email nor an upload record is
        // stored.
        assertEquals("Photo not uploaded successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(storedRecords("emails").isEmpty());
        assertTrue(storedRecords("uploads").isEmpty());
    }

    // ---- helpers

    /** Home, the tile, then the form the tile opens (GPS on, the device's position known). */
    private ContactUsActivity form(String tile, String source) throws Exception {
        // Location, camera and storage are granted up front, so neither the position nor the photo
        // chooser stops to ask.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // GPS on here means the send does not raise the GPS-off question unless a test turns it
        // off.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Where the location service leaves the device's position.
        AppController.getInstance().setmLatitude("42.2001");
        AppController.getInstance().setmLongitude("-120.3001");
        HomeActivity home = firstRun();
        tapTile(home, tile);
        // The tile only requests the activity; it is taken from the shadow and started by hand.
        Intent intent = nextStarted();
        assertEquals(ContactUsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(source, intent.getStringExtra(BundleUtils.KEY_TOOLS_SOURCETYPE));
        ContactUsActivity form = start(intent);
        run(1);
        return form;
    }

    private static void fill(Activity form, String name, String phone, String email, String subject) {
        ((EditText) form.findViewById(R.id.edittext_contactus_firstname)).setText(name);
        ((TextView) form.findViewById(R.id.edittext_contactus_phone)).setText(phone);
        ((TextView) form.findViewById(R.id.edittext_contactus_email)).setText(email);
        ((EditText) form.findViewById(R.id.edittext_contactus_subject)).setText(subject);
    }

    private static void send(Activity form) throws InterruptedException {
        // Waits up to 20 s for a dialog or toast, then one more second so the work after it
        // settles.
        form.findViewById(R.id.btn_send).performClick();
        runUntil(() -> !dialogTexts().isEmpty() || ShadowToast.getTextOfLatestToast() != null, 20);
        run(1);
    }

    /** Picks a photo from the gallery, as the chooser offers it. */
    private static void attachPhoto(Activity form) throws Exception {
        // Tapping the photo frame opens the "Add Photo" chooser; item index 1 is the gallery pick.
        form.findViewById(R.id.fl_photo_pic).performClick();
        run(1);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add Photo", shadowOf(chooser).getTitle().toString());
        shadowOf(chooser).clickOnItem(1);
        run(1);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = File.createTempFile("photo", ".jpg");
        // A blank 64x48 JPEG is enough for the form to load and upload as a photo.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Returns the file's URI as the gallery's result for the pick request.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        run(1);
        // The frame's tag turns to "Remove" once a photo is attached, and no toast about the photo
        // may have appeared.
        assertEquals("Remove", form.findViewById(R.id.fl_photo_pic).getTag());
        assertFalse(ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("photo"));
    }
}
