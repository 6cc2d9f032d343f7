/*
 * Runs the app in Robolectric as its launcher would, against a stub server that is started once
 * and shared by all tests in the JVM. launch builds any activity from its intent's component.
 * startAndFollow chains launches through the intents each screen starts. idle and settle advance
 * both the looper's fake clock and real time, so work on background threads can post its results
 * back. texts and writePng read what a screen shows.
 */
package dk.tallazo.soccer.general;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dk.tallazo.soccer.general.app.SplashScreen;
import stubserver.Main;

/** Runs the app in Robolectric as its launcher would, against the replacement server. */
public class AppRunner {
    /**
     * Held in a static field, so every test class in the JVM uses the same server and its clock.
     */
    private static Main server;

    /** The replacement server on port 80 of -Dstubserver.host (127.0.0.1), started once per JVM. */
    public static synchronized Main server() throws IOException {
        // The host comes from the system property and defaults to 127.0.0.1. The port is always
        // 80.
        if (server == null) server = Main.start(System.getProperty("stubserver.host", "127.0.0.1"), 80);
        return server;
    }

    public static synchronized void stopServer() {
        if (server != null) server.stop();
        // Cleared even when no server ran, so the next call to server() starts a new one.
        server = null;
    }

    /** The intent that the launcher starts the app with. */
    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashScreen.class);
    }

    /** Starts the activity of the intent and follows the activities it starts, until one of the given class shows. */
    public static Activity startAndFollow(Intent intent, Class<? extends Activity> until) {
        Activity current = launch(intent);
        // Bounded by 30 s of wall-clock time, so a screen that never leads to the wanted class
        // ends the loop instead of hanging.
        long end = System.currentTimeMillis() + 30000;
        while (!until.isInstance(current) && System.currentTimeMillis() < end) {
            // getNextStartedActivity removes the intent it returns, so each started intent is
            // followed only once.
            Intent next = shadowOf(current).getNextStartedActivity();
            // Intents without a component, such as implicit ones, cannot be launched by class name
            // and are skipped.
            if (next != null && next.getComponent() != null) {
                current = launch(next);
            } else {
                // When nothing new was started, idling gives pending work a chance to start the
                // next screen.
                idle(100);
            }
        }
        settle(current);
        return current;
    }

    /** Creates, starts and resumes the activity of an intent, and shows it. */
    public static Activity launch(Intent intent) {
        try {
            // The component must name a real Activity class. A null component or an alias name
            // fails here, the latter as an IllegalStateException.
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent);
            // setup() creates, starts and resumes the activity, and visible() attaches its window,
            // so views are laid out and report isShown.
            return controller.setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and lets background work reply, for a while of real and fake time. */
    public static void idle(long millis) {
        // Runs main-looper tasks due within the fake interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            // Real time for background threads to reply, since the fake clock does not advance
            // them.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored rather than swallowed, and idling goes on.
            Thread.currentThread().interrupt();
        }
        // Runs what the background threads posted during the sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the background tasks of the screen have answered (a few seconds at most). */
    public static void settle(Activity activity) {
        // 30 rounds of 100 ms come to 3 s of both fake and real time.
        for (int i = 0; i < 30; i++) idle(100);
    }

    /** The texts of the visible text views under a view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        // isShown is false if this view or any ancestor is hidden, and empty texts are left out,
        // so the list holds only what a user could read.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, depth first, so the result follows the view
            // tree's order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Draws the activity's window into a PNG file. */
    public static void writePng(Activity activity, String file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so an unlaid-out window still yields
        // a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
