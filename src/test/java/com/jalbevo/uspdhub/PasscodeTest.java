/*
 * Drives the passcode screens through their UI and checks the results through the stored
 * Preferences values and the records the service kept. The screens covered are the options
 * screen's lock checkbox, the set-up keypad with its confirm step, the verify keypad and the
 * forgot-passcode request. Each test enters digits one tap at a time with enter. It follows the
 * screens by taking the next started Intent and starting that activity itself, so the order of
 * taps and nextStarted calls matters. The first test reaches Settings through a first run and a
 * data sync; the others start a keypad activity straight from an Intent.
 */
package com.jalbevo.uspdhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.activities.PaacodeOptiosActivity;
import com.jalbevo.uspdhub.activities.PasscodeActivity;
import com.jalbevo.uspdhub.activities.PasscodeSetUpActivity;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PasscodeTest extends HomeTestSupport {

    @Test
    public void passcodeIsSetChangedAndTurnedOffFromSettings() throws Exception {
        firstRunToHomeAndSync();
        // The agency has private add-ons, so Settings offers the passcode.
        tap(settings(), "Passcode");
        Intent opened = nextStarted();
        assertEquals(PaacodeOptiosActivity.class.getName(), opened.getComponent().getClassName());
        // The controller is kept instead of using start, because later steps call pause().resume()
        // on it so the screen shows the stored state again, and the asserts on lock depend on that
        // refresh.
        ActivityController<PaacodeOptiosActivity> controller = Robolectric.buildActivity(PaacodeOptiosActivity.class, opened).setup();
        Activity options = controller.get();
        CheckBox lock = options.findViewById(R.id.checkBoxPasscode);
        // With no passcode stored, the box starts unchecked and the change link is hidden.
        assertFalse(lock.isChecked());
        assertEquals(View.GONE, options.findViewById(R.id.textViewChangePasscode).getVisibility());

        // Checking the box starts the set-up keypad, where the same digits must be entered twice,
        // as the new code and then as its confirmation, before the screen finishes and stores
        // them.
        lock.performClick();
        Activity setUp = start(nextStarted(PasscodeSetUpActivity.class));
        enter(setUp, "1357");
        assertTrue(texts(setUp).contains("Confirm passcode"));
        enter(setUp, "1357");
        assertTrue(setUp.isFinishing());
        // The passcode is stored as the plain digit string, beside the on/off flag.
        assertEquals("1357", Preferences.getString(PrefType.PASSCODE, app));
        assertTrue(Preferences.getBoolean(PrefType.IS_PASSCODE_ON_OFF, app));
        controller.pause().resume();
        assertTrue(lock.isChecked());

        // Change Passcode reuses PasscodeSetUpActivity with the same two-entry flow, and the
        // second code replaces the first.
        tap(options, "Change Passcode");
        setUp = start(nextStarted(PasscodeSetUpActivity.class));
        enter(setUp, "2468");
        enter(setUp, "2468");
        assertEquals("2468", Preferences.getString(PrefType.PASSCODE, app));

        // Turning it off asks for the passcode: a wrong one is refused.
        lock.performClick();
        // Unchecking while the lock is on starts PasscodeActivity with KEY_PASSCODE_STATUS 2
        // instead of the set-up screen; the 0 is only what getIntExtra returns when the extra is
        // absent.
        Intent verify = nextStarted(PasscodeActivity.class);
        assertEquals(2, verify.getIntExtra(BundleUtils.KEY_PASSCODE_STATUS, 0));
        Activity passcode = start(verify);
        assertTrue(texts(passcode).contains("Enter your passcode"));
        // 1357 is the old code, so it is refused and the screen stays open.
        enter(passcode, "1357");
        assertFalse(passcode.isFinishing());
        run(1);
        enter(passcode, "2468");
        // The current code finishes the screen, turns the flag off and leaves the stored passcode
        // empty.
        assertTrue(passcode.isFinishing());
        assertFalse(Preferences.getBoolean(PrefType.IS_PASSCODE_ON_OFF, app));
        assertEquals("", Preferences.getString(PrefType.PASSCODE, app));
        controller.pause().resume();
        assertFalse(lock.isChecked());
        assertEquals(View.GONE, options.findViewById(R.id.textViewChangePasscode).getVisibility());
    }

    @Test
    public void aMismatchedConfirmationIsRefused() throws Exception {
        // Started directly with nothing stored, so the stored passcode is the empty string until a
        // matching confirmation is entered.
        Activity setUp = start(new Intent(app, PasscodeSetUpActivity.class));
        enter(setUp, "1357");
        enter(setUp, "1358");
        assertFalse(setUp.isFinishing());
        assertEquals("", Preferences.getString(PrefType.PASSCODE, app));
        // The mismatch vibrates for 1000 ms, as read from Robolectric's shadow of the system
        // Vibrator.
        assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        run(1);
        // The first entry stands; only the confirmation is asked again.
        assertTrue(texts(setUp).contains("Confirm passcode"));
        enter(setUp, "1357");
        assertTrue(setUp.isFinishing());
        assertEquals("1357", Preferences.getString(PrefType.PASSCODE, app));
    }

    @Test
    public void aForgottenPasscodeIsReplacedByOneFromTheService() throws Exception {
        // The passcode is on; the private add-on tile of agency 1001 asks for it.
        Preferences.add(PrefType.PASSCODE, "1357", app);
        Preferences.add(PrefType.IS_PASSCODE_ON_OFF, true, app);
        // KEY_PASSCODE_FORGOT_PID carries the profile the forgot request is made for; the service
        // later stores it as ProfileID.
        Intent intent = new Intent(app, PasscodeActivity.class).putExtra(BundleUtils.KEY_PASSCODE_FORGOT_PID, "1001");
        Activity passcode = start(intent);
        // Entered this way, the prompt reads "Enter Passcode", unlike the "Enter your passcode"
        // prompt of the turn-off flow.
        assertTrue(texts(passcode).contains("Enter Passcode"));

        // Without a verified phone number there is nowhere to send one.
        tap(passcode, "Forgot passcode?");
        // With no NUMBER stored, the request ends in this alert and the old passcode is kept.
        assertTrue(runUntil(() -> "Something went wrong, Please try again later.".equals(alertMessage()), 10));
        assertEquals("1357", Preferences.getString(PrefType.PASSCODE, app));

        // The number the messaging opt-in stored.
        Preferences.add(PrefType.NUMBER, "5415550199", app);
        tap(passcode, "Forgot passcode?");
        // Once the number is stored, the same tap succeeds: a toast names the number and the
        // service records an OTP under module Passcode for profile 1001. That OTP becomes the
        // stored passcode.
        assertTrue(runUntil(() -> "Your new passcode has been sent to 5415550199.".equals(ShadowToast.getTextOfLatestToast()), 10));
        String newCode = storedRecord("otps").get("OTP");
        assertEquals("Passcode", storedRecord("otps").get("ModuleName"));
        assertEquals("1001", storedRecord("otps").get("ProfileID"));
        assertEquals(newCode, Preferences.getString(PrefType.PASSCODE, app));

        // The wrong entry can never equal the new code: it is 1357 unless the service issued 1357,
        // then 2468. For example, a new code 5832 means 1357 is entered and refused.
        enter(passcode, "1357".equals(newCode) ? "2468" : "1357");
        assertFalse(passcode.isFinishing());
        run(1);
        enter(passcode, newCode);
        assertTrue(passcode.isFinishing());
        // Success reports RESULT_OK to whatever started the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(passcode).getResultCode());
    }

    /** The first run through the intro to Home, and the data sync it starts, which brings the private add-ons. */
    private void firstRunToHomeAndSync() throws Exception {
        firstRun();
        runSync(InroductionActivity.KEY_DATASYNC);
        // Waits up to 30 for the add-ons to reach the database. The loop after it then drains
        // every started Intent, so a test's first nextStarted sees only what its own taps start.
        assertTrue(runUntil(() -> DatabaseQueryManager.getInstance(app).isPrivateCallButtonAddOnsExists(), 30));
        while (nextStarted() != null) ;
    }

    /** Types the digits on the passcode keypad. */
    private static void enter(Activity keypad, String digits) {
        // Each digit is tapped by its label text, so the keypad buttons must show the bare digits.
        for (char digit : digits.toCharArray())
            tap(keypad, String.valueOf(digit));
    }

    /**
     * Fails unless the next started Intent targets the given activity; if none was started,
     * getComponent throws a NullPointerException instead of an assertion failure.
     */
    private Intent nextStarted(Class<?> activity) {
        Intent intent = nextStarted();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
