/*
 * Adds a department profile to the favourites in two ways: from a custom-scheme link delivered as
 * a VIEW intent, and from a code fed straight to the scanner screen. The test also checks the
 * codes that are refused. Both routes end at Home, which offers a confirmation dialog. add()
 * confirms that dialog and waits for the stored business count to grow. Each test then checks the
 * selected-profile preference, the device registration and the shown name. For each refused code,
 * scan() must come before dialogMessage(), which reads and dismisses the latest dialog.
 */
package com.jalbevo.uspdhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.activities.BarCodeScannerActivity;
import com.jalbevo.uspdhub.database.USPDhubDB;
import com.jalbevo.uspdhub.host.ShadowZBarScannerView;
import com.jalbevo.uspdhub.schedule.SchedulingService;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zbar.Result;

/** Adding a profile from a QR link or from the in-app scanner. */
@Config(shadows = ShadowZBarScannerView.class, instrumentedPackages = {"me.dm7.barcodescanner"})
public class QrLinkTest extends AppTestSupport {

    @Test
    public void qrLinkAddsTheProfileAsAFavouriteAndSelectsIt() throws Exception {
        install();

        // Setting the package means resolveActivity only looks at this app's handlers; the
        // resolved class name is then set on the intent, so start() launches that exact activity.
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("leanpublicss://qr?Type=QRCode&ProfileID=1002&VerticalCode=3&PPID=1001"))
                .setPackage(app.getPackageName());
        view.setClassName(app, app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        start(view);
        // The link handler forwards to the splash screen, and the splash screen starts Home with
        // the raw link under the ScannedUri extra, unchanged.
        Intent splash = nextStarted();
        assertEquals(SlapshScreenActivity.class.getName(), splash.getComponent().getClassName());
        start(splash);
        Intent homeIntent = awaitStarted(10);
        assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());
        assertEquals(view.getData().toString(), homeIntent.getStringExtra("ScannedUri"));
        Activity home = start(homeIntent);

        // Starting Home with that extra is enough for the add dialog to be the latest one shown.
        add(home);
        assertEquals("Agency added successfully to favorites list.", ShadowToast.getTextOfLatestToast());
        assertEquals("1002", Preferences.getString(PrefType.LAST_SELECTED_BUSINESS_PID, app));
        assertTrue(runUntil(() -> registered("1002"), 10));
        assertTrue(runUntil(() -> texts(home).contains("Lakeview Fire Rescue"), 10));
        // Several services may have started; only those carrying the pid extra count, and the last
        // one found is kept as the sync request.
        Intent sync = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; )
            if (next.hasExtra("com.jalbevo.uspdhub.pid")) sync = next;
        assertEquals(SchedulingService.class.getName(), sync.getComponent().getClassName());
        assertEquals("1002", sync.getStringExtra("com.jalbevo.uspdhub.pid"));
        assertTrue(sync.getBooleanExtra(BundleUtils.KEY_SYNC_FROM_HOME, false));
    }

    @Test
    public void scannedCodeAddsTheProfileTheSameWay() throws Exception {
        install();
        Activity home = launch();

        // The http form of the link reaches the same add path as the custom scheme.
        scan(home, "http://localhost:18089/qr?ProfileID=1003&VertycalCode=3&PPID=1001");
        add(home);
        assertEquals("1003", Preferences.getString(PrefType.LAST_SELECTED_BUSINESS_PID, app));
        assertTrue(runUntil(() -> registered("1003"), 10));
        assertTrue(runUntil(() -> texts(home).contains("Lakeview Animal Control"), 10));
    }

    @Test
    public void aCodeForAnotherVerticalOrParentOrAStoredProfileAddsNothing() throws Exception {
        install();
        Activity home = launch();
        // Empties the device records, so the last check sees only what these scans might register.
        records("devices", "");
        String invalid = "This QR code is not valid for this app.";

        // The three refusals are a different VerticalCode, a different PPID and no PPID at all;
        // ProfileID 1001 is already stored and gets its own message.
        scan(home, "http://localhost:18089/qr?ProfileID=1002&VerticalCode=4&PPID=1001");
        assertEquals(invalid, dialogMessage());
        scan(home, "http://localhost:18089/qr?ProfileID=1002&VerticalCode=3&PPID=1002");
        assertEquals(invalid, dialogMessage());
        scan(home, "http://localhost:18089/qr?ProfileID=1002&VerticalCode=3");
        assertEquals(invalid, dialogMessage());
        scan(home, "http://localhost:18089/qr?ProfileID=1001&VerticalCode=3&PPID=1001");
        assertEquals("This agency is already in your list.", dialogMessage());

        // After queued work has run, there is still one stored business and no device record, so
        // none of the four scans added anything.
        run(2);
        assertEquals(1, USPDhubDB.shareInstance(app).getAllBusinesses().size());
        assertFalse(records("devices"), records("devices").contains("<Device"));
    }

    /** Opens the app again from the launcher, up to Home. */
    private Activity launch() throws Exception {
        start(launcher());
        Intent home = awaitStarted(10);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        Activity activity = start(home);
        // Lets Home finish its start-up work before the test taps anything.
        run(2);
        return activity;
    }

    /**
     * Taps Scan in the favourites drawer; the scanner screen opens (its camera and ZBar's native parts shadowed),
     * reads this code, and its result goes back to Home.
     */
    private void scan(Activity home, String contents) throws Exception {
        // The drawer button starts the scanner for a result; the shadow records the request rather
        // than running it.
        home.findViewById(R.id.button_scan_favorites).performClick();
        IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, so any bits above them don't matter: 0x1012C & 0xffff
        // is 0x012C, which is 300.
        assertEquals(300, request.requestCode & 0xffff);
        // Granting the camera first lets the scanner open without stopping to ask.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        BarCodeScannerActivity scanner = start(request.intent);
        Result code = new Result();
        code.setContents(contents);
        // handleResult is called directly with the built Result in place of a camera frame; the
        // scanner then sets its result and finishes.
        scanner.handleResult(code);
        assertTrue(scanner.isFinishing());
        // The scanner's result code and intent are handed back to Home by hand, as the platform
        // would do when the scanner finishes.
        shadowOf(home).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Confirms the add dialog and waits until the profile is stored. */
    private void add(Activity home) throws Exception {
        // Relies on the add prompt being the latest dialog shown.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView())
                .contains("Do you want to add this agency to your favorites?"));
        viewWithText(confirm.getWindow().getDecorView(), "Add").performClick();
        // The count is read right after the click, and the wait below needs at least one more
        // business than that.
        int before = USPDhubDB.shareInstance(app).getAllBusinesses().size();
        assertTrue(runUntil(() -> USPDhubDB.shareInstance(app).getAllBusinesses().size() > before, 10));
    }

    /** The message of the dialog shown last. */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        List<String> texts = new ArrayList<>(texts(dialog.getWindow().getDecorView()));
        // Removes the first button label only, leaving the message as the one expected text; if
        // more remain, the whole list becomes the failure message.
        texts.remove("OK");
        assertEquals(texts.toString(), 1, texts.size());
        // Dismissed so that the next scan's dialog becomes the latest one.
        dialog.dismiss();
        return texts.get(0);
    }
}
