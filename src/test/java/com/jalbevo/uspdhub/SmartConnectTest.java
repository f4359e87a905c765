/*
 * Covers reporting an item from the private smart connect list. openReport() serves one item,
 * grants permissions, runs a first launch and sets the location. It then opens the tile, accepts
 * the offered sync, switches to the list and opens the report dialog with a message typed in. The
 * first test attaches a photo and checks the sent call_history record and its matching upload
 * record. The second makes the upload fail and checks that nothing is sent. Stored records are
 * read back by field name and value.
 */
package com.jalbevo.uspdhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.widget.EditText;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.host.ShadowZBarScannerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/** Private smart connect lists its items and reports one with a message and an uploaded photo. */
@Config(shadows = ShadowZBarScannerView.class, instrumentedPackages = {"me.dm7.barcodescanner"})
public class SmartConnectTest extends HomeTestSupport {

    // A single item of profile 1001 with image upload and a mandatory message; its
    // QRCodeGPSDetails equal the coordinates openReport() sets for the device.
    private static final String ITEM = "<Items CustomID=\"12001\" ProfileID=\"1001\" UserID=\"u1001\" Title=\"Check in at the front desk\""
            + " MobileNumber=\"5550100199\" ThumbUrl=\"http://localhost:18089/img/addon_12001.png\""
            + " EmailDescription=\"Check in at the front desk - we will get back to you.\" IsGPSInformation=\"True\""
            + " IsAllPhoneInformation=\"False\" UserModuleID=\"603\" ItemPublishedMessage=\"\" ModifyDate=\"11/09/2026 09:00:00 AM\""
            + " ItemStatus=\"New\" ItemOrderNumber=\"1\" IsIntiatesPhoneCall=\"False\" IsCustomPredefinedMessage=\"True\" IsUploadImage=\"True\""
            + " IsAnonymous=\"True\" AppUserAnonymousType=\"113\" ProximityRadius=\"500\" RadiusType=\"m\" QRCodeGPSDetails=\"42.1887,-120.3458\""
            + " IsMessageMandatory=\"True\" IsLocationProximityOn=\"False\" IsVisible=\"True\" IsClickable=\"True\" _Changed=\"11/20/2026 09:00:00 AM\"/>";

    @Test
    public void reportingAnItemSendsTheMessageWithItsUploadedPhoto() throws Exception {
        AlertDialog report = openReport();
        attachPhoto(report);
        report.findViewById(R.id.positiveButton).performClick();

        // Waits up to 15 seconds, which also covers the photo upload that happens before the
        // message is sent.
        assertTrue(awaitDialogText("Your Message Has Been Sent.", 15));
        Map<String, String> sent = storedRecord("call_history", "CustomID", "12001");
        assertEquals("PSC", sent.get("Module"));
        assertEquals("Lost badge found in lobby", sent.get("Message"));
        // LatLong matches the location set in openReport().
        assertEquals("42.1887,-120.3458", sent.get("LatLong"));
        // False because the item was tapped in the list rather than scanned.
        assertEquals("False", sent.get("IsQRCodeScan"));
        assertEquals("603", sent.get("UserModuleID"));
        // The image name is generated, so only its .jpg ending is checked; the upload record is
        // then found by that same name, module and profile.
        assertTrue(sent.toString(), sent.get("ImageName").endsWith(".jpg"));
        assertNotNull(records("uploads"), storedRecord("uploads", "FileName", sent.get("ImageName"),
                "RequestModule", "PrivateSmartConnectAddOnsTab", "PID", "1001"));
    }

    @Test
    public void aFailedUploadSendsNothingAndKeepsTheReportOpen() throws Exception {
        AlertDialog report = openReport();
        attachPhoto(report);
        assertTrue(new File(data, "uploads").createNewFile()); // the service can't store uploads
        report.findViewById(R.id.positiveButton).performClick();

        // The failed upload shows as a toast; the report dialog stays open and no call_history
        // record is written.
        assertTrue(runUntil(() -> "Photo not uploaded successfully".equals(ShadowToast.getTextOfLatestToast()), 15));
        assertTrue(report.isShowing());
        assertEquals("", records("call_history"));
    }

    /** Opens Smart Connect, takes the offered sync, switches to the list and taps the item to report it. */
    private AlertDialog openReport() throws Exception {
        // Served before the first run so that the offered sync brings this item in.
        records("psc_items", ITEM);
        // Granted up front so location, camera and storage prompts don't interrupt the flow.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        firstRun();
        locate(42.1887, -120.3458);
        tapTile(home, "Smart Connect");
        assertTrue(awaitDialogText("New data is available. Would you like to update now?", 10));
        // Accepting the update fetches the item, and run(2) gives it time to be stored.
        tapInDialog("YES");
        run(2);
        home.findViewById(R.id.imageButtonQrCode).performClick();
        assertTrue(awaitText("Check in at the front desk", 10));
        tapRow(screen(), "Check in at the front desk");
        // Waits for a dialog that has the message field, then fills in the mandatory message.
        AlertDialog report = awaitDialogWith(R.id.edittext_message);
        ((EditText) report.findViewById(R.id.edittext_message)).setText("Lost badge found in lobby");
        return report;
    }
}
