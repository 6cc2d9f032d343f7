/*
 * Runs as a JUnit test so Robolectric and native graphics are set up for it; the screen size comes
 * from the w360dp-h640dp qualifier. The last screen reached is the one printed and drawn to the
 * PNG.
 */
package dk.tallazo.soccer.general;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import dk.tallazo.soccer.general.news.GeneralSoccerNewsListFragmentActivity;

/**
 * The start command (README), not a test: starts the replacement server, then runs the app in
 * Robolectric from its launcher, SplashScreen, through sync and the banner splash to the first
 * content screen, then, when given, on to -Dstart.activity=CLASS with -Dstart.extras=key=value,...
 * Prints the screen's activity and visible texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        AppRunner.server();
        Intent launcher = AppRunner.launcher();
        Activity screen = AppRunner.startAndFollow(launcher, GeneralSoccerNewsListFragmentActivity.class);
        // An empty or unset start.activity leaves the first content screen as the result.
        String target = System.getProperty("start.activity", "");
        if (!target.isEmpty()) {
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), target);
            // Pairs are split on commas, and each pair at its first '=', so a value may contain
            // '=' but not ','. Pairs without '=' are skipped, including the single empty pair
            // produced when start.extras is unset.
            for (String pair : System.getProperty("start.extras", "").split(",")) {
                if (pair.contains("=")) putExtra(intent, pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            screen = AppRunner.launch(intent);
            AppRunner.settle(screen);
        }
        // start.png can redirect the picture; the default path is relative to the working
        // directory.
        File png = new File(System.getProperty("start.png", "target/screen.png"));
        AppRunner.writePng(screen, png.getPath());
        System.out.println("SCREEN " + screen.getClass().getName());
        for (String text : AppRunner.texts(screen.getWindow().getDecorView())) System.out.println("  " + text);
        System.out.println("PNG " + png.getAbsolutePath());
        AppRunner.stopServer();
    }

    private static void putExtra(Intent intent, String key, String value) {
        // Values made only of digits, with an optional minus, become int extras (id=42 gives the
        // int 42); anything else stays a String. A number outside the int range makes parseInt
        // throw NumberFormatException.
        if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
        else intent.putExtra(key, value);
    }
}
