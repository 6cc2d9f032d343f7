/*
 * Follows the launcher to SplashScreen, launches the banner splash it started, and checks its
 * timing. After one idle second, the banner image must have a drawable and nothing further may
 * have been started. After getDelay more, the news list activity must have been requested.
 */
package dk.tallazo.soccer.general.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.tallazo.soccer.general.AppRunner;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.news.GeneralSoccerNewsListFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class BannerSplashActivityTest {

    @Test
    public void showsServedSplashBannerForItsDelayThenNews() throws Exception {
        AppRunner.server();
        Activity start = AppRunner.startAndFollow(AppRunner.launcher(), SplashScreen.class);
        Activity splash = AppRunner.launch(shadowOf(start).getNextStartedActivity());
        AppRunner.idle(1000);
        assertNotNull(((ImageView) splash.findViewById(R.id.bigBanner)).getDrawable());
        // Still null here, showing that the splash does not move on before its delay.
        assertNull(shadowOf(splash).getNextStartedActivity());
        AppRunner.idle(BannerSplashActivity.getDelay());
        assertEquals(GeneralSoccerNewsListFragmentActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
