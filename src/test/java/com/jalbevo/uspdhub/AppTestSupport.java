package com.jalbevo.uspdhub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbevo.uspdhub.database.DatabaseQueryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.SoapServer;

/**
 * Runs each test against the service replacement (stubs/server) on the port the app's settings name, with its own copy
 * of the shipped records, which a test may replace kind by kind.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected Application app;
    protected File data;
    private SoapServer server;

    @Before
    public void startService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        data = Files.createTempDirectory("service").toFile();
        for (File file : new File("stubs/server/data").listFiles())
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        server = SoapServer.start(18089, data);
        forgetQueryManager();
    }

    @After
    public void stopService() throws Exception {
        server.stop();
        forgetQueryManager();
    }

    /**
     * DatabaseQueryManager keeps the first database it was given in a static field, as a process would; each test
     * is a new install with its own application and database, so it is dropped before and after each test.
     */
    protected static void forgetQueryManager() throws Exception {
        Field shared = DatabaseQueryManager.class.getDeclaredField("databaseQueryManager");
        shared.setAccessible(true);
        shared.set(null, null);
    }

    /** Replaces the service's records of one kind (stubs/server/data/KIND.xml) with these elements. */
    protected void records(String kind, String elements) throws Exception {
        Files.write(new File(data, kind + ".xml").toPath(),
                ("<" + kind + ">" + elements + "</" + kind + ">").getBytes(StandardCharsets.UTF_8));
    }

    /** The service's records of one kind as they are stored, "" when there are none. */
    protected String records(String kind) throws Exception {
        Path path = new File(data, kind + ".xml").toPath();
        return Files.exists(path) ? new String(Files.readAllBytes(path), StandardCharsets.UTF_8) : "";
    }

    /** Runs the main looper while real time passes (the service answers on worker threads) until done, or false. */
    protected static boolean runUntil(BooleanSupplier done, int seconds) throws InterruptedException {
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

    /** Starts the activity an intent names, as the system would for a started activity. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(
                (Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        return controller.setup().get();
    }

    /** The next activity the app asked to start, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits until the app starts an activity, and returns its intent. */
    protected Intent awaitStarted(int seconds) throws InterruptedException {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = nextStarted()) != null, seconds);
        return next[0];
    }

    /** The visible texts of a view tree, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** The shown view whose text is this, or null. */
    protected static View viewWithText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
