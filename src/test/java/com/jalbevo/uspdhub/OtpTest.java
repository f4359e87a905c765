/*
 * Robolectric tests for opting in to messages by phone and to SMS alerts, each confirmed by a
 * one-time code. The phone screen sends name, number and email; the service then creates an Otp
 * record that storedRecord reads back, and the code screen it opens checks the typed code and its
 * age. The age is set directly through OTP_RECEIVED_TIME with minutesAgo to cross the expiry
 * limit. A confirmed phone opt-in opens UrlSchemeReceiverActivity and stores the user with the
 * service, while an SMS opt-in records each chosen agency's status.
 */
package com.jalbevo.uspdhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Messaging opt-in by phone and SMS opt-in, each verified by a one-time code from the service. */
public class OtpTest extends AppTestSupport {

    @Test
    public void phoneOptInFromSettingsVerifiesTheCodeAndStoresTheNumber() throws Exception {
        // The service's isToshowPhoneNumberScreen setting is changed from False to True before the
        // first launch reads the configuration.
        edit("app_images", "Name=\"isToshowPhoneNumberScreen\" Type=\"text\" Value=\"False\"",
                "Name=\"isToshowPhoneNumberScreen\" Type=\"text\" Value=\"True\"");
        firstLaunch();
        // An invitation to a private add-on opened the phone screen once, and the user said "No thanks".
        Activity phone = start(new Intent(app, PhoneNumberActivityNative.class).putExtra("ModuleName", "PrivateCallAddOnsTab"));
        // Declining and submitting moves on to the intro; after this, Settings offers the opt-in.
        tap(phone, "No thanks");
        tap(phone, "Submit");
        assertEquals(InroductionActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Settings now offers the opt-in, under the label the service configures.
        tap(settings(), " Opt in");
        Intent opened = nextStarted();
        assertEquals(PhoneNumberActivityNative.class.getName(), opened.getComponent().getClassName());
        phone = start(opened);
        assertTrue(texts(phone).contains("Verify your mobile number"));
        type(phone, R.id.edittestName, "Dana Reyes");
        type(phone, R.id.edittestPhone, "5415550199");
        type(phone, R.id.edittestEmail, "dana@example.test");
        // The field shows dashes while typing, yet the request below must carry the bare ten
        // digits.
        assertEquals("541-555-0199", text(phone, R.id.edittestPhone));
        tap(phone, "Submit");

        Intent otpScreen = awaitStarted(10);
        assertEquals(OTG_Activity.class.getName(), otpScreen.getComponent().getClassName());
        assertEquals("5415550199", storedRecord("otps").get("MobileNumber"));
        Activity otp = start(otpScreen);
        assertTrue(texts(otp).toString(), texts(otp).contains("We sent a code to the number ending in 0199."));
        // Types the very code the service stored for this request, so the check must pass.
        type(otp, R.id.edittestOTG, storedRecord("otps").get("OTP"));
        tap(otp, "Submit");

        Intent next = awaitStarted(10);
        assertEquals(UrlSchemeReceiverActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(BundleUtils.KEY_IS_FROM_OTP_SCREEN, false));
        String user = records("app_users");
        assertTrue(user, user.contains("UniqueID=\"" + Installation.id(app) + "\"") && user.contains("MobileNumber=\"5415550199\"")
                && user.contains("Name=\"Dana Reyes\"") && user.contains("EmailID=\"dana@example.test\""));
        assertTrue(Preferences.getBoolean(PrefType.INVITATION_BUSINESS_ID_OTP_VERIFIED, app));
        // Done: Settings no longer offers it.
        assertNull(viewWithText(settings().getWindow().getDecorView(), " Opt in"));
    }

    @Test
    public void otpRightWrongAndExpired() throws Exception {
        Activity otp = requestCode("5415550199");
        String code = storedRecord("otps").get("OTP");

        // Submitting with nothing typed gives an error on the field itself, not a dialog.
        tap(otp, "Submit");
        assertEquals("Please enter OTP", ((EditText) otp.findViewById(R.id.edittestOTG)).getError().toString());
        // Picks a wrong code that surely differs from the real one: 4321 when the real code is
        // 1234, otherwise 1234.
        type(otp, R.id.edittestOTG, code.equals("1234") ? "4321" : "1234");
        tap(otp, "Submit");
        assertEquals("Enter valid OTP", alertMessage());

        // The code was received 15 minutes ago.
        Preferences.add(PrefType.OTP_RECEIVED_TIME, minutesAgo(15), app);
        type(otp, R.id.edittestOTG, code);
        tap(otp, "Submit");
        assertEquals("Your OTP has been expired, Please resend and try again.", alertMessage());

        // A new code, 14 minutes old, is still good.
        tap(otp, "Resend code");
        assertTrue(runUntil(() -> "You will soon receive the OTP".equals(ShadowToast.getTextOfLatestToast()), 10));
        String newCode = storedRecord("otps").get("OTP");
        // Splitting on "<Otp " gives one more part than records, so two codes sent give three
        // parts and a count of 2.
        assertEquals(2, records("otps").split("<Otp ").length - 1);
        Preferences.add(PrefType.OTP_RECEIVED_TIME, minutesAgo(14), app);
        type(otp, R.id.edittestOTG, newCode);
        tap(otp, "Submit");
        assertEquals(UrlSchemeReceiverActivity.class.getName(), awaitStarted(10).getComponent().getClassName());
        assertTrue(records("app_users").contains("MobileNumber=\"5415550199\""));
    }

    @Test
    public void phoneNumberFormattingAndLength() throws Exception {
        Activity phone = start(new Intent(app, PhoneNumberActivityNative.class).putExtra("ModuleName", "PrivateCallAddOnsTab"));
        // Only digits are kept, at most ten, with a dash before the 4th and the 7th.
        type(phone, R.id.edittestPhone, "(541) 555-0199 ext 12");
        assertEquals("541-555-0199", text(phone, R.id.edittestPhone));
        type(phone, R.id.edittestPhone, "5415");
        assertEquals("541-5", text(phone, R.id.edittestPhone));
        ((EditText) phone.findViewById(R.id.edittestPhone)).append("55019");
        assertEquals("541-555-019", text(phone, R.id.edittestPhone));

        // A number short of ten digits is refused before any code is asked for.
        type(phone, R.id.edittestName, "Dana Reyes");
        type(phone, R.id.edittestEmail, "dana@example.test");
        // Nine digits are refused with a field error.
        tap(phone, "Submit");
        assertEquals("Please enter valid phone number", ((EditText) phone.findViewById(R.id.edittestPhone)).getError().toString());
        // Two seconds give any request time to arrive, so an empty list really means none was
        // sent.
        run(2);
        assertFalse(records("otps").contains("<Otp "));
        assertNull(nextStarted());
    }

    @Test
    public void smsOptInSendsTheChosenAgenciesOnceTheNumberIsVerified() throws Exception {
        firstLaunch();
        Activity settings = settings();
        tap(settings, " Get text alerts");
        run(1);
        AlertDialog dialog = (AlertDialog) dialog();
        View form = dialog.getWindow().getDecorView();
        List<String> shown = texts(form);
        assertTrue(shown.toString(), shown.containsAll(List.of("Get text alerts", "Lakeview Public Safety")));
        ((View) viewWithText(form, "Lakeview Public Safety").getParent()).findViewById(R.id.checkBox).performClick();
        ((TextView) form.findViewById(R.id.editTextName)).setText("Dana Reyes");
        ((TextView) form.findViewById(R.id.editTextPhoneNumber)).setText("5415550177");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent opened = awaitStarted(10);
        assertEquals(SMS_OTP_Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals("5415550177", storedRecord("otps").get("MobileNumber"));
        // The request is tagged with the SMS Opt-in module name, which tells it apart from the
        // phone opt-in.
        assertEquals("SMS Opt-in", storedRecord("otps").get("ModuleName"));
        Activity otp = start(opened);
        assertTrue(texts(otp).toString(), texts(otp).contains("We sent a code to the number ending in 0177."));
        type(otp, R.id.edittestOTG, storedRecord("otps").get("OTP"));
        tap(otp, "Submit");
        // The code screen finishes itself once the opt-in is stored, and then shows the success
        // toast.
        assertTrue(runUntil(otp::isFinishing, 10));
        assertEquals("Submitted successfully", ShadowToast.getTextOfLatestToast());
        String optins = records("sms_optins");
        assertTrue(optins, optins.contains("ProfileID=\"1001\" Status=\"true\"")
                && optins.contains("MobileNumber=\"5415550177\"") && optins.contains("Name=\"Dana Reyes\""));

        // With the number unchanged, a new choice (no messages from the agency) is sent at once, without a code.
        tap(settings, " Get text alerts");
        run(1);
        AlertDialog again = (AlertDialog) dialog();
        form = again.getWindow().getDecorView();
        assertEquals("541-555-0177", text(form, R.id.editTextPhoneNumber));
        ((View) viewWithText(form, "Lakeview Public Safety").getParent()).findViewById(R.id.checkBox).performClick();
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> !again.isShowing(), 10));
        assertNull(nextStarted());
        optins = records("sms_optins");
        assertTrue(optins, optins.contains("ProfileID=\"1001\" Status=\"false\"") && !optins.contains("Status=\"true\""));
        // Still one Otp record in all, so no second code was requested.
        assertEquals(1, records("otps").split("<Otp ").length - 1);
    }

    /** The phone screen as an invitation opens it, filled in and sent; returns the code screen it goes on to. */
    private Activity requestCode(String number) throws Exception {
        // The invitation's module name opens the screen the way an invitation does.
        Activity phone = start(new Intent(app, PhoneNumberActivityNative.class).putExtra("ModuleName", "PrivateCallAddOnsTab"));
        type(phone, R.id.edittestName, "Dana Reyes");
        type(phone, R.id.edittestPhone, number);
        type(phone, R.id.edittestEmail, "dana@example.test");
        tap(phone, "Submit");
        Intent otpScreen = awaitStarted(10);
        assertNotNull(otpScreen);
        return start(otpScreen);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // Reads the view's text as a plain string, with any formatting dashes included.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String minutesAgo(int minutes) {
        // The current time moved back by the given minutes, written in the app's date format and
        // default locale so the app parses it as its own timestamp.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, -minutes);
        return new SimpleDateFormat(Constants.DATE_TIME_FORMAT, Locale.getDefault()).format(calendar.getTime());
    }
}
