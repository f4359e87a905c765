package com.jalbevo.uspdhub.host;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import server.SoapServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app here: Android is Robolectric on these machines. Starts the service
 * replacement (stubs/server) on a copy of its data, then starts SlapshScreenActivity as a device would (the launcher
 * intent, or a VIEW intent for the link given as -Dstart.link), runs the main looper while time passes, follows
 * each activity and runs each service the app starts, and prints the activity reached with its visible texts and a PNG of its screen.
 * The camera is a device: the barcode scanner's view runs without ZBar's native parts (ShadowZBarScannerView).
 * Run (see README): mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.jalbevo.uspdhub.host.StartApp
 * [-Dstart.link=LINK] [-Dstart.tap=Skip] [-Dstart.seconds=30]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowZBarScannerView.class, instrumentedPackages = {"me.dm7.barcodescanner"})
public class StartApp {
    // When empty, the app starts from the launcher intent; otherwise a VIEW intent opens this
    // link.
    static String link = System.getProperty("start.link", "");
    static int seconds = Integer.getInteger("start.seconds", 30);
    /** Texts of views to tap, in order, each once it shows (what a person would press, e.g. the intro's Skip, a tile's name). */
    static String[] taps = System.getProperty("start.tap", "").split(",");

    public static void main(String[] args) throws Exception {
        // Set before the runner starts at runClasses, because Robolectric reads it when it sets up
        // its environment.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The server works on a temporary copy, so a run never changes stubs/server/data.
        Path data = Files.createTempDirectory("service-data");
        try (Stream<Path> files = Files.walk(Path.of("stubs/server/data"))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Files.walk lists each directory before its contents, so directories exist before
                // files are copied in. The root maps to the temporary directory itself, which
                // already exists.
                Path to = data.resolve(Path.of("stubs/server/data").relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
            }
        }
        // The server runs for the whole test run and is stopped even when the run throws.
        SoapServer server = SoapServer.start(18089, data.toFile());
        Result result;
        try {
            result = JUnitCore.runClasses(StartApp.class);
        } finally {
            server.stop();
        }
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit status is 0 only when the test passed; failure traces are printed first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        link = System.getProperty("start.link", "");
        Intent intent = link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity current = startFrom(intent);
        int tapped = 0;
        // Each pass sleeps 100 ms of real time and advances the main looper by 200 ms. With
        // seconds=30 that is 150 passes and 30 s of looper time. The real sleep gives other
        // threads time to run.
        for (int i = 0; i < seconds * 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Taps go strictly in order, and each waits until a shown view carries its text. An
            // empty entry stops tapping. With no start.tap, the split gives a single empty entry,
            // so nothing is tapped.
            if (tapped < taps.length && !taps[tapped].isEmpty()) {
                View view = find(current.getWindow().getDecorView(), taps[tapped]);
                if (view != null) {
                    System.out.println("tap: " + taps[tapped++]);
                    touched(view).performClick();
                }
            }
            // Runs every service started so far. Each is created and given one start command, with
            // the pass number plus one as its start id.
            for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                System.out.println("service: " + service.getComponent().getClassName());
                Robolectric.buildService((Class<? extends Service>) Class.forName(service.getComponent().getClassName()), service)
                        .create().startCommand(0, i + 1);
            }
            // Only one started activity is followed per pass; later ones wait for later passes. An
            // intent without a component is dropped.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("started: " + next.getComponent().getClassName());
                // The activity being left is neither paused nor destroyed.
                current = startFrom(next);
            }
        }
        System.out.println("activity reached: " + current.getClass().getName());
        List<String> texts = new ArrayList<>();
        collectTexts(current.getWindow().getDecorView(), texts);
        System.out.println("visible texts: " + texts);
        View root = current.getWindow().getDecorView();
        // The size is at least 1x1, since createBitmap rejects a zero width or height, which a
        // decor view that was never laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // Creates target/ when it does not exist yet.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity startFrom(Intent intent) throws Exception {
        // An explicit intent names its class. Otherwise the package manager resolves it, and a
        // null match fails here with a NullPointerException.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent() != null
                ? intent.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager()
                        .resolveActivity(intent, 0).activityInfo.name);
        // setup() takes the activity through create, start, resume and visible, as a device would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View find(View view, String text) {
        // Only a shown view with exactly this text matches. The first one in depth-first order
        // wins.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view a finger on this one works: itself, or the clickable view of the cell it labels (a tile's icon). */
    private static View touched(View view) {
        // Climbs from the view towards the root, stopping where the parent is no longer a View. A
        // label's nearest clickable relative is found before anything higher up.
        for (View cell = view; cell != null; cell = cell.getParent() instanceof View ? (View) cell.getParent() : null) {
            View found = clickable(cell);
            if (found != null) return found;
        }
        // When nothing in the chain has a click listener, the view itself is clicked.
        return view;
    }

    /** The view in this one that takes a tap: itself, or its first descendant with a click listener; or null. */
    public static View clickable(View view) {
        if (view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Hidden subtrees are skipped as a whole, and empty texts are left out.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
