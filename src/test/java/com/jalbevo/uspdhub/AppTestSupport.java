package com.jalbevo.uspdhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.activities.SettingsActivity;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.fragments.BaseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import server.SoapServer;

/**
 * Runs each test against the service replacement (stubs/server) on the port the app's settings name, with its own copy
 * of the shipped records, which a test may replace kind by kind; and what the tests share to drive the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected Application app;
    protected File data;
    private SoapServer server;

    /** Each test is a new install: its own records, and none of the statics an earlier test's screens left. */
    @Before
    public void startService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        data = Files.createTempDirectory("service").toFile();
        // The path is relative to the working directory the tests run in. The directory must
        // exist, since listFiles returns null otherwise.
        for (File file : new File("stubs/server/data").listFiles())
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        // Started only after the copy, so it serves this test's records. The port must stay the
        // one the app's settings name.
        server = SoapServer.start(18089, data);
        // Reset before any activity starts, so nothing from an earlier test's screens leaks into
        // this one.
        forgetQueryManager();
        BaseFragment.mCompany = null;
        HomeActivity.isINSurveyQuesFrg = false;
        HomeActivity.isAppInForeground = false;
    }

    @After
    public void stopService() throws Exception {
        server.stop();
        // Dropped again so a test that runs later never sees this test's database.
        forgetQueryManager();
    }

    /**
     * DatabaseQueryManager keeps the first database it was given in a static field, as a process would; each test
     * is a new install with its own application and database, so it is dropped before and after each test.
     */
    protected static void forgetQueryManager() throws Exception {
        Field shared = DatabaseQueryManager.class.getDeclaredField("databaseQueryManager");
        shared.setAccessible(true);
        // The field is static, so the instance argument is null.
        shared.set(null, null);
    }

    // ---- the service's records

    /** Replaces the service's records of one kind (stubs/server/data/KIND.xml) with these elements. */
    protected void records(String kind, String elements) throws Exception {
        // Overwrites the whole kind. The elements must be well-formed XML, or storedRecords cannot
        // parse them.
        Files.write(new File(data, kind + ".xml").toPath(),
                ("<" + kind + ">" + elements + "</" + kind + ">").getBytes(StandardCharsets.UTF_8));
    }

    /** The service's records of one kind as they are stored, "" when there are none. */
    protected String records(String kind) {
        Path path = new File(data, kind + ".xml").toPath();
        try {
            return Files.exists(path) ? new String(Files.readAllBytes(path), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Changes the shipped records of one kind: each `from` in them becomes `to`. */
    protected void edit(String kind, String from, String to) throws Exception {
        String all = records(kind);
        // Fails when `from` is absent, so an edit that would change nothing is not silently passed
        // over. Every occurrence is replaced.
        assertTrue(kind + " has no " + from, all.contains(from));
        Files.write(new File(data, kind + ".xml").toPath(), all.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /** The elements of stored records, without their root. */
    protected static String body(String records) {
        // Declarations and comments go first so that indexOf('>') finds the end of the root's
        // start tag. For example, "<users><u a=\"1\"/></users>" gives "<u a=\"1\"/>". The root
        // needs a separate closing tag.
        String all = records.replaceAll("(?s)<\\?xml.*?\\?>|<!--.*?-->", "").trim();
        return all.substring(all.indexOf('>') + 1, all.lastIndexOf("</"));
    }

    /** The fields of each record the service holds of this kind, in file order. */
    protected List<Map<String, String>> storedRecords(String kind) throws Exception {
        List<Map<String, String>> list = new ArrayList<>();
        String xml = records(kind);
        // A missing or empty file gives no records instead of a parse of "".
        if (xml.isEmpty()) return list;
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            // Skips whitespace and comments between records. Only attributes become fields; child
            // elements and text inside a record are not read.
            if (node.getNodeType() != Node.ELEMENT_NODE) continue;
            Map<String, String> fields = new LinkedHashMap<>();
            NamedNodeMap attributes = node.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++)
                fields.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
            list.add(fields);
        }
        return list;
    }

    /** The last record of this kind that has these field values (name, value, ...), or null. */
    protected Map<String, String> storedRecord(String kind, String... fieldValues) {
        Map<String, String> found = null;
        try {
            for (Map<String, String> record : storedRecords(kind)) {
                boolean match = true;
                // The arguments are name/value pairs, so an odd count throws on the last name. A
                // field the record lacks gives null and does not match. A later match replaces an
                // earlier one, so the last one wins.
                for (int i = 0; i < fieldValues.length; i += 2)
                    match &= fieldValues[i + 1].equals(record.get(fieldValues[i]));
                if (match) found = record;
            }
        } catch (Exception e) {
            // Rethrown unchecked so callers need not declare Exception.
            throw new AssertionError(e);
        }
        return found;
    }

    /** True when this device is registered on the service for the profile (InsertAppDeviceDetails, not deleted). */
    protected boolean registered(String pid) {
        // A plain text search over the whole file. The closing quote keeps pid "1" from matching
        // ProfileID="12".
        return records("devices").contains("ProfileID=\"" + pid + "\"");
    }

    // ---- time and the screens the app starts

    /** Runs the main looper while real time passes (the service answers on worker threads) until done, or false. */
    protected static boolean runUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        // The bound is wall-clock time, kept in a long so that large second counts do not overflow
        // an int. Each pass advances the looper 100 ms, then sleeps 20 ms of real time so worker
        // threads can answer. With 0 seconds the loop never runs and the method returns false.
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper for this many seconds of app time, with the real time it needs. */
    protected static void run(int seconds) throws InterruptedException {
        runUntil(() -> false, seconds);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity an intent names, as the system would for a started activity. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(
                (Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        // setup() takes the activity through create, start and resume until it is visible.
        return controller.setup().get();
    }

    /** The next activity the app asked to start, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits until the app starts an activity, and returns its intent. */
    protected Intent awaitStarted(int seconds) throws InterruptedException {
        return awaitStarted(intent -> true, seconds);
    }

    /** Waits until the app starts an activity that matches, passing over the others, and returns its intent, or null. */
    protected Intent awaitStarted(Predicate<Intent> match, int seconds) throws InterruptedException {
        Intent[] found = new Intent[1];
        runUntil(() -> {
            // found[0] is tested first so no intent is consumed after the match. Intents that do
            // not match are consumed and lost.
            for (Intent next; found[0] == null && (next = nextStarted()) != null; )
                if (match.test(next))
                    found[0] = next;
            return found[0] != null;
        }, seconds);
        return found[0];
    }

    /** The launcher's intent, as the home screen sends it. */
    protected Intent launcher() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // An explicit component is needed because start() reads getComponent().
        return launcher.setClassName(app, app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
    }

    /** Starts the app from the launcher and waits until the first run has downloaded the agency; returns the intro it opens. */
    protected Intent firstLaunch() throws Exception {
        start(launcher());
        Intent intro = awaitStarted(30);
        assertNotNull("the first run did not reach the introduction", intro);
        assertEquals(InroductionActivity.class.getName(), intro.getComponent().getClassName());
        while (nextStarted() != null) ;
        return intro;
    }

    /**
     * The app as a user has it after the first launch: the splash stored the agency, and on the intro
     * "don't show again" was ticked. The activities and services it asked for are drained.
     */
    protected void install() throws Exception {
        Activity intro = start(firstLaunch());
        intro.findViewById(R.id.checkBoxVideoDontShow).performClick();
        // One second of looper time lets the click's handlers run.
        run(1);
        while (nextStarted() != null || shadowOf(app).getNextStartedService() != null) ;
    }

    /** The Settings screen as the Home toolbar opens it. */
    protected Activity settings() throws Exception {
        Activity settings = start(new Intent(app, SettingsActivity.class));
        run(1);
        return settings;
    }

    // ---- views and dialogs

    /** The visible texts of a view tree, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts, true);
        return texts;
    }

    /** The texts of a view tree, shown or not (e.g. a row an adapter made), in order. */
    protected static List<String> allTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts, false);
        return texts;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts, boolean shownOnly) {
        // isShown also needs every ancestor to be visible, and returning here skips the whole
        // subtree.
        if (shownOnly && !view.isShown()) return;
        // Empty texts are left out, so blank fields do not appear in the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts, shownOnly);
    }

    /** The shown view whose text is this, or null. */
    protected static View viewWithText(View view, String text) {
        if (!view.isShown()) return null;
        // An exact, case-sensitive match; the first hit in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the shown view with this text. */
    protected static void tap(View root, String text) {
        View view = viewWithText(root, text);
        if (view == null)
            throw new AssertionError("no view shows \"" + text + "\" in " + texts(root));
        view.performClick();
    }

    protected static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The dialog shown last while it shows (progress dialogs aside), or null. */
    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is looked at: when it is a progress dialog, null is returned even
        // if an earlier dialog still shows.
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    /** The texts of the dialog shown last, or an empty list. */
    protected static List<String> dialogTexts() {
        Dialog dialog = dialog();
        return dialog == null ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

    /** Taps the view with this text in the dialog shown last. */
    protected static void tapInDialog(String text) {
        Dialog dialog = dialog();
        assertNotNull("no dialog", dialog);
        tap(dialog.getWindow().getDecorView(), text);
        // Idled so the click's posted work runs before the test checks.
        idle();
    }

    /** The message of the latest alert dialog while it shows (progress dialogs aside), or null. */
    protected static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is an AlertDialog, so it has to be excluded by type.
        if (dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing())
            return null;
        CharSequence message = shadowOf(dialog).getMessage();
        return message == null ? null : message.toString();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the latest alert dialog. */
    protected static void press(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        dialog.getButton(which).performClick();
        idle();
    }
}
