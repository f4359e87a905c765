/*
 * Tests the invitation links that UrlSchemeReceiverActivity receives. Each test seeds the
 * service's records, installs the app, and opens a link as the system would. It then follows the
 * app's path: the invitation lookup, a status answer sent to the service, the invited profile
 * fetched and stored, a sync service started with isFromurlScheme, and the splash that leads to
 * Home with the server's message. When the app_images record turns on the phone-number screen, the
 * phone and OTP screens come before any of this. A status answer other than code 11 sends the app
 * back to the splash with the server's message.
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
import android.net.Uri;
import android.widget.EditText;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.database.USPDhubDB;
import com.jalbevo.uspdhub.schedule.SchedulingService;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;

/** Invitation links (leanpublicss://...?InvitationID=..&Status=..&ButtonType=..). */
public class InvitationTest extends AppTestSupport {

    /** The shipped invitations and two to Lakeview Fire Rescue (1002), which the first run does not store. */
    private static final String INVITATIONS =
            "<Invitation InvitationID=\"14001\" ProfileID=\"1001\" ButtonType=\"PrivateCallAddOnsTab\" IsActive=\"True\"/>"
            + "<Invitation InvitationID=\"14002\" ProfileID=\"1001\" ButtonType=\"PrivateSmartConnectAddOnsTab\" IsActive=\"False\"/>"
            + "<Invitation InvitationID=\"14003\" ProfileID=\"1002\" ButtonType=\"PrivateAddOnTab\" IsActive=\"True\"/>"
            + "<Invitation InvitationID=\"14004\" ProfileID=\"1002\" ButtonType=\"PrivateCallAddOnsTab\" IsActive=\"True\"/>";

    @Test
    public void acceptedInvitationStoresTheProfileRegistersAndOpensIt() throws Exception {
        // The seeded invitations give the lookup ProfileIDs and button types to answer with.
        records("invitations", INVITATIONS);
        install();
        // After install only the first run's profile is stored, so 1002 is still missing before
        // the link.
        assertFalse(USPDhubDB.shareInstance(app).isBusinessExists("1002"));

        // The link accepts invitation 14003 for profile 1002 and carries a phone number, which the
        // app saves.
        open("leanpublicss://invite?InvitationID=14003&Status=Accepted&ButtonType=PrivateAddOnTab&MobileNumber=5550109999");
        // The app starts this sync itself; the test holds its intent so it can run it later.
        Intent sync = awaitInvitationSync(20);
        assertTrue(USPDhubDB.shareInstance(app).isBusinessExists("1002"));
        assertTrue(runUntil(() -> registered("1002"), 10));
        String responses = records("invitation_responses");
        assertTrue(responses, responses.contains("InvitationID=\"14003\"") && responses.contains("Status=\"Accepted\""));
        // An accepted status marks the invitation's phone as verified and keeps the number given
        // in the link.
        assertTrue(Preferences.getBoolean(PrefType.INVITATION_BUSINESS_ID_OTP_VERIFIED, app));
        assertEquals("5550109999", Preferences.getString(PrefType.INVITATION_PHONE_NUMBER, app));

        // The screen waits for the sync it started, then opens the app on the invited profile.
        assertNull(nextStarted());
        // The test runs the held sync by hand, as the system would start it; the splash only
        // follows once this run finishes, which is why the wait below is long.
        Robolectric.buildService(SchedulingService.class, sync).create().startCommand(0, 1);
        Intent splash = awaitStarted(60);
        assertEquals(SlapshScreenActivity.class.getName(), splash.getComponent().getClassName());
        // This extra tells the splash that it was started from the link screen.
        assertTrue(splash.getBooleanExtra(BundleUtils.KEY_FROM_URL_SCHEME_ACTIVITY, false));
        start(splash);
        // The splash goes on to Home, which the test starts in turn.
        Activity home = start(awaitStarted(10));
        // The pause lets Home show its registration dialog.
        run(3);
        assertTrue(texts(home).toString(), texts(home).contains("Lakeview Fire Rescue"));
        // The dialog names the invited profile, which comes from the fetched details.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("You are now registered with Lakeview Fire Rescue."));
    }

    @Test
    public void declinedPrivateInvitationGoesStraightToTheStatusUpdate() throws Exception {
        records("invitations", INVITATIONS);
        install();

        // A declined private invitation skips the lookup of the profile and sends the status
        // alone.
        open("leanpublicss://invite?InvitationID=14004&Status=Declined&ButtonType=PrivateCallAddOnsTab");
        Intent splash = awaitStarted(20);
        assertEquals(SlapshScreenActivity.class.getName(), splash.getComponent().getClassName());
        // No profile lookup: the invited profile is not fetched; the server keeps the answer.
        assertFalse(USPDhubDB.shareInstance(app).isBusinessExists("1002"));
        assertTrue(records("invitation_responses"), records("invitation_responses").contains("Status=\"Declined\""));
        // Any code but 11 clears the invitation and returns to the splash with the server's message.
        assertFalse(Preferences.getBoolean(PrefType.INVITATION_BUSINESS_ID_OTP_VERIFIED, app));
        // The stored invitation profile is cleared to "" once the answer is not code 11.
        assertEquals("", Preferences.getString(PrefType.INVITATION_BUSINESS_ID, app));
        // No sync is started after a decline.
        assertNull(shadowOf(app).getNextStartedService());
        start(splash);
        Activity home = start(awaitStarted(10));
        run(3);
        // Home opens on agency 1001, the profile already stored, since the declined profile was
        // never added.
        assertTrue(texts(home).toString(), texts(home).contains("Lakeview Public Safety"));
        assertTrue(dialogTexts().toString(), dialogTexts().contains("You have declined the invitation."));
    }

    @Test
    public void privateInvitationPassesThePhoneScreenFirst() throws Exception {
        // The edit turns on the phone-number screen through the app_images record.
        edit("app_images", "Name=\"isToshowPhoneNumberScreen\" Type=\"text\" Value=\"False\"",
                "Name=\"isToshowPhoneNumberScreen\" Type=\"text\" Value=\"True\"");
        install();
        // Emptying the devices record means any device registration this flow sent would show up.
        records("devices", "");

        // The invited profile (1001) is stored already: it is selected, not registered again.
        open("leanpublicss://invite?InvitationID=14001&Status=Accepted&ButtonType=PrivateCallAddOnsTab&MobileNumber=5550109999");
        Intent phoneIntent = awaitStarted(20);
        assertEquals(PhoneNumberActivityNative.class.getName(), phoneIntent.getComponent().getClassName());
        // The link's ButtonType reaches the phone screen as ModuleName.
        assertEquals("PrivateCallAddOnsTab", phoneIntent.getStringExtra("ModuleName"));
        // Before the phone screen is passed, neither a device registration nor an invitation
        // status has been sent.
        assertFalse(records("devices"), records("devices").contains("<Device"));
        assertFalse(records("invitation_responses").contains("<InvitationResponse"));

        Activity phone = start(phoneIntent);
        EditText number = phone.findViewById(R.id.edittestPhone);
        // The link's number 5550109999 is shown formatted as 555-010-9999.
        assertEquals("555-010-9999", number.getText().toString());
        ((EditText) phone.findViewById(R.id.edittestName)).setText("Dana Reyes");
        ((EditText) phone.findViewById(R.id.edittestEmail)).setText("dana@lakeview.test");
        phone.findViewById(R.id.buttonSubmit).performClick();
        Activity otp = start(awaitStarted(20));
        assertEquals(OTG_Activity.class, otp.getClass());
        // The greedy (?s).* before OTP= makes the regex keep the digits of the last OTP attribute
        // in the otps record.
        String code = records("otps").replaceAll("(?s).*OTP=\"(\\d+)\".*", "$1");
        ((EditText) otp.findViewById(R.id.edittestOTG)).setText(code);
        otp.findViewById(R.id.buttonSubmit).performClick();

        // After the OTP, the app returns to the link screen with KEY_IS_FROM_OTP_SCREEN so that it
        // carries on with the invitation.
        Intent back = awaitStarted(20);
        assertEquals(UrlSchemeReceiverActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra(BundleUtils.KEY_IS_FROM_OTP_SCREEN, false));
        start(back);
        awaitInvitationSync(20);
        String responses = records("invitation_responses");
        assertTrue(responses, responses.contains("InvitationID=\"14001\"") && responses.contains("Status=\"Accepted\""));
        // The register message stored for the dialog is the service's text for profile 1001.
        assertEquals("You are now registered with Lakeview Public Safety Agency.",
                Preferences.getString(PrefType.PRIVATE_MODULE_REGISTER_MESSAGE, app));
        // 1001 is selected, not registered again, so the devices record stays empty.
        assertFalse(records("devices"), records("devices").contains("<Device"));
    }

    @Test
    public void anAnswerOtherThanElevenLeavesForTheSplashWithItsMessage() throws Exception {
        install();

        // The lookup's own code: an expired invitation sends no status and stores nothing.
        open("leanpublicss://invite?InvitationID=14002&Status=Accepted&ButtonType=PrivateSmartConnectAddOnsTab");
        // Invitation 14002 is seeded as inactive; the lookup's answer sends the app straight back
        // to the splash.
        Intent splash = awaitStarted(20);
        assertEquals(SlapshScreenActivity.class.getName(), splash.getComponent().getClassName());
        assertFalse(records("invitation_responses").contains("<InvitationResponse"));
        // The lookup's own message is stored, and the flag makes the splash's path show it as a
        // dialog.
        assertEquals("This invitation has expired.", Preferences.getString(PrefType.PRIVATE_MODULE_REGISTER_MESSAGE, app));
        assertTrue(Preferences.getBoolean(PrefType.IS_SHOW_PRIVATE_MODULE_REGISTER_SUCCESS_DIALOG, app));

        // A status answer without "####" is the message as a whole, and no sync starts.
        UrlSchemeReceiverActivity screen = start(new Intent(app, UrlSchemeReceiverActivity.class));
        // The test calls the activity's callback directly with a SOAP answer built by hand whose
        // result has no "####", so the whole string is treated as the message.
        screen.urlreceiverschemacallback.onSuccess(new SoapObject("http://tempuri.org/", "Insert_Update_InvitationResponse")
                .addProperty("Insert_Update_InvitationResult", "Thank you."));
        assertEquals("Thank you.", Preferences.getString(PrefType.PRIVATE_MODULE_REGISTER_MESSAGE, app));
        // Without code 11 the verified flag stays false.
        assertFalse(Preferences.getBoolean(PrefType.INVITATION_BUSINESS_ID_OTP_VERIFIED, app));
        Intent next = nextStarted();
        assertEquals(SlapshScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(BundleUtils.KEY_FROM_URL_SCHEME_ACTIVITY, false));
        // No sync service is started for this answer.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aLinkWithoutButtonTypeOrStatusStillAddsTheInvitedProfile() throws Exception {
        records("invitations", INVITATIONS);
        install();

        // Only the invitation ID is given; the test checks that 1002 is still stored after the
        // sync.
        open("leanpublicss://invite?InvitationID=14003");
        awaitInvitationSync(20);
        assertTrue(USPDhubDB.shareInstance(app).isBusinessExists("1002"));
    }

    /** Opens a link as the system does: a VIEW intent to the activity whose filter takes it. */
    private Activity open(String link) throws Exception {
        // setPackage limits resolution to this app's own activities.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
        // resolveActivity picks the activity whose intent filter takes the leanpublicss link, and
        // its name becomes the explicit component.
        view.setClassName(app, app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        assertEquals(UrlSchemeReceiverActivity.class.getName(), view.getComponent().getClassName());
        return start(view);
    }

    /** Waits until the app starts the sync service for the invitation, and returns its intent. */
    private Intent awaitInvitationSync(int seconds) throws InterruptedException {
        Intent[] sync = new Intent[1];
        runUntil(() -> {
            // Each poll drains every service started since the last poll and keeps the last one
            // flagged isFromurlScheme.
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; )
                if (next.getBooleanExtra("isFromurlScheme", false)) sync[0] = next;
            return sync[0] != null;
        }, seconds);
        // runUntil's result is not checked, so this assertion reports a missing sync with a
        // message.
        assertNotNull("no sync started", sync[0]);
        assertEquals(SchedulingService.class.getName(), sync[0].getComponent().getClassName());
        return sync[0];
    }
}
