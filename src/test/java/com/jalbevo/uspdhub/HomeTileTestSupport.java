package com.jalbevo.uspdhub;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.location.LocationUpdatesService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Reaches Home as a first run does (the splash downloads the agency, the intro is skipped) and
 * opens its tools by their tiles, for the tests of the surveys and add-on tools.
 */
public abstract class HomeTileTestSupport extends AppTestSupport {
    protected ActivityController<HomeActivity> homeController;
    protected HomeActivity home;

    /** Each test is a new install: the survey screen's static flag is cleared. */
    @Before
    public void forgetTheLastTestsApp() throws Exception {
        HomeActivity.isINSurveyQuesFrg = false;
    }

    /** The launcher start, the intro's Skip, then Home from the intent the intro starts. */
    protected HomeActivity startHome() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        launcher.setClassName(app, app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        start(launcher);
        Activity intro = start(awaitStarted(20));
        viewWithText(intro.getWindow().getDecorView(), "Skip").performClick();
        Intent homeIntent = awaitStarted(5);
        homeController = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        home = homeController.get();
        run(2);
        return home;
    }

    /** The root view of the screen. */
    protected View screen() {
        return home.getWindow().getDecorView();
    }

    /** Turns the tools strip to the page holding the tool and taps its icon. */
    protected void tapTile(String name) throws InterruptedException {
        ViewPager pager = home.findViewById(R.id.jazzy_pager);
        View label = null;
        for (int page = 0; label == null && page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            run(1);
            label = viewWithText(pager, name);
        }
        assertNotNull("no tile " + name, label);
        View icon = ((ViewGroup) ((ViewGroup) label.getParent()).getChildAt(0)).getChildAt(0);
        icon.performClick();
    }

    /** Taps the shown view with this text. */
    protected void tap(String text) {
        View view = viewWithText(screen(), text);
        assertNotNull("no " + text, view);
        view.performClick();
    }

    /** Taps the list row that shows this text, as a touch on the row would. */
    protected static void tapRow(View root, String text) {
        View row = viewWithText(root, text);
        assertNotNull("no row " + text, row);
        while (!(row.getParent() instanceof AdapterView))
            row = (View) row.getParent();
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Waits until a view with this text is shown. */
    protected boolean awaitText(String text, int seconds) throws InterruptedException {
        return runUntil(() -> viewWithText(screen(), text) != null, seconds);
    }

    /** The message of the latest alert dialog while it shows, else "". */
    protected static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() || shadowOf(dialog).getMessage() == null ? ""
                : shadowOf(dialog).getMessage().toString();
    }

    /** Waits until the latest alert dialog shows and holds this view, and returns it. */
    protected static AlertDialog awaitDialogWith(int viewId) throws InterruptedException {
        assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(viewId) != null, 10));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the latest alert dialog. */
    protected static void pressDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
    }

    /** Picks a photo from the gallery in a message dialog: the photo frame, the chooser's Gallery, the picked image. */
    protected void attachPhoto(Dialog dialog) throws Exception {
        dialog.findViewById(R.id.fl_photo_pic_public).performClick();
        run(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick;
        do {
            pick = shadowOf(home).getNextStartedActivityForResult();
        } while (!Intent.ACTION_PICK.equals(pick.intent.getAction()));
        File photo = new File(app.getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        run(1);
    }

    /** Taps the view with this text in the latest dialog. */
    protected static void tapInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no " + text, viewWithText(dialog.getWindow().getDecorView(), text));
        viewWithText(dialog.getWindow().getDecorView(), text).performClick();
    }

    /** Waits until the latest dialog shows this text. */
    protected static boolean awaitDialogText(String text, int seconds) throws InterruptedException {
        return runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null, seconds);
    }

    /** Delivers a location fix to the app's location service, as the fused location provider would. */
    protected static void locate(double latitude, double longitude) {
        Location here = new Location("fused");
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        Robolectric.buildService(LocationUpdatesService.class).create().get().onLocationChanged(here);
    }

    /** The stored record of this kind whose attributes include this text, "" when none. */
    protected String record(String kind, String tag, String contains) {
        try {
            for (String record : records(kind).split("<" + tag + " "))
                if (record.contains(contains))
                    return record;
            return "";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
