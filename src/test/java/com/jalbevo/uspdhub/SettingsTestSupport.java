package com.jalbevo.uspdhub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalbevo.uspdhub.activities.SettingsActivity;
import com.jalbevo.uspdhub.fragments.BaseFragment;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the settings, OTP and passcode tests share: the app's first run, the Settings screen, and reading the
 * dialogs and the service's records.
 */
public abstract class SettingsTestSupport extends AppTestSupport {

    /** Each test is a new install: the fragments keep the agency last shown in a static field. */
    @Before
    public void newInstall() throws Exception {
        BaseFragment.mCompany = null;
    }

    /** Starts the app from the launcher and waits until the first run has downloaded the agency; returns the intro it opens. */
    protected Intent firstRun() throws Exception {
        start(launcher());
        Intent intro = awaitStarted(30);
        if (intro == null || !intro.getComponent().getClassName().equals(InroductionActivity.class.getName()))
            throw new AssertionError("the first run did not reach the introduction: " + intro);
        while (nextStarted() != null) ;
        return intro;
    }

    protected Intent launcher() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        launcher.setClassName(app, app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        return launcher;
    }

    /** The Settings screen as the Home toolbar opens it. */
    protected Activity settings() throws Exception {
        Activity settings = start(new Intent(app, SettingsActivity.class));
        run(1);
        return settings;
    }

    protected static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    protected static void tap(View root, String text) {
        View view = viewWithText(root, text);
        if (view == null)
            throw new AssertionError("no view shows \"" + text + "\" in " + texts(root));
        view.performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The message of the latest alert dialog that is open (progress dialogs aside), or null. */
    protected static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing())
            return null;
        CharSequence message = shadowOf(dialog).getMessage();
        return message == null ? null : message.toString();
    }

    /** The latest dialog that is open, or null. */
    protected static Dialog openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The shipped records of a kind with one text in them replaced, as records(kind, elements) takes them. */
    protected String shipped(String kind, String text, String replacement) throws Exception {
        String all = records(kind);
        String elements = all.substring(all.indexOf("<Records>") + "<Records>".length(), all.lastIndexOf("</Records>"));
        if (!elements.contains(text))
            throw new AssertionError("no " + text + " in " + kind);
        return elements.replace(text, replacement);
    }

    /** The value of one attribute of the last record of a kind that the service stored, or null. */
    protected String lastRecordValue(String kind, String attribute) throws Exception {
        Matcher matcher = Pattern.compile("\\b" + attribute + "=\"([^\"]*)\"").matcher(records(kind));
        String value = null;
        while (matcher.find())
            value = matcher.group(1);
        return value;
    }
}
