/*
 * Drives the app from its launcher intent through the splash flow against the local server that
 * AppRunner provides, and checks where each run ends up. Each test first puts the server in the
 * state it needs (running, stopped, or with changed settings), because the splash screen talks to
 * it on launch. AppRunner.startAndFollow then follows started activities until the named screen is
 * running. Settings changed on the shared server are restored in finally blocks so later tests see
 * the defaults.
 */
package dk.tallazo.soccer.general.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dk.tallazo.android.R;
import dk.tallazo.soccer.general.AppRunner;
import dk.tallazo.soccer.general.news.GeneralSoccerNewsListFragmentActivity;
import stubserver.Main;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void launcherReachesNewsListWithServersItems() throws Exception {
        AppRunner.server();
        // startAndFollow passes through the splash and any screens in between, returning only once
        // an activity of the given class has been started.
        Activity news = AppRunner.startAndFollow(AppRunner.launcher(), GeneralSoccerNewsListFragmentActivity.class);
        assertTrue(news instanceof GeneralSoccerNewsListFragmentActivity);
        // The headline comes from the server's feed, so finding it among the window's texts shows
        // that the sync reached the list.
        assertTrue(AppRunner.texts(news.getWindow().getDecorView()).contains("FC Nordhavn vender kampen i sidste minut"));
    }

    @Test
    public void navigationOpensOtherScreensButNotItsOwn() throws Exception {
        AppRunner.server();
        SherlockFragmentActivity news = (SherlockFragmentActivity) AppRunner.startAndFollow(AppRunner.launcher(), GeneralSoccerNewsListFragmentActivity.class);
        // Drops the starts queued while the launcher chain ran, so the checks below see only what
        // the navigation selection starts.
        shadowOf(news).clearNextStartedActivities();
        // Item 0 is the news list's own entry: after 200 ms of idling, selecting it must start
        // nothing, while item 1 must start LiveListActivity.
        news.getSupportActionBar().setSelectedNavigationItem(0);
        AppRunner.idle(200);
        assertNull(shadowOf(news).getNextStartedActivity());
        news.getSupportActionBar().setSelectedNavigationItem(1);
        AppRunner.idle(200);
        assertEquals(LiveListActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverDownShowsErrorLayerAndRetryGoesOn() throws Exception {
        // With the server stopped, the splash request fails, and the error layer shows in place of
        // a next screen.
        AppRunner.stopServer();
        Activity splash = AppRunner.launch(AppRunner.launcher());
        AppRunner.settle(splash);
        assertTrue(splash.findViewById(R.id.error_msg).isShown());
        assertEquals(splash.getString(R.string.noConnectionMessage), ((TextView) splash.findViewById(R.id.errorMsg)).getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        splash.findViewById(R.id.retry).performClick();
        // The click hides the layer at once, before the retry finishes; settle lets the retry fail
        // again so the layer comes back.
        assertFalse(splash.findViewById(R.id.error_msg).isShown());
        AppRunner.settle(splash);
        assertTrue(splash.findViewById(R.id.error_msg).isShown());

        // Once the server is running again, the next retry succeeds and the splash starts
        // BannerSplashActivity.
        AppRunner.server();
        splash.findViewById(R.id.retry).performClick();
        AppRunner.settle(splash);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BannerSplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void analyticsWithoutKeyStopsAtExceptionWindow() throws Exception {
        Main server = AppRunner.server();
        server.setSetting("bool.useAnalytics", "true");
        // Analytics switched on with no key must end in a shown dialog, with no next screen and no
        // connection error layer.
        server.setSetting("config.analytic.key", null);
        try {
            Activity splash = AppRunner.launch(AppRunner.launcher());
            AppRunner.settle(splash);
            assertNotNull(ShadowDialog.getLatestDialog());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertFalse(splash.findViewById(R.id.error_msg).isShown());
        } finally {
            // Puts both settings back whatever the asserts did, because the server is shared by
            // later tests.
            server.setSetting("bool.useAnalytics", null);
            server.setSetting("config.analytic.key", "STUB-ANALYTICS-KEY");
        }
    }
}
