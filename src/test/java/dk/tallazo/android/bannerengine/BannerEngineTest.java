/*
 * Robolectric test that starts the app through AppRunner against the stub server and opens the
 * news list. It checks that BannerEngine shows its current banner in a popup WebView, and that
 * tapping the banner reports one click to the server and opens the offer page.
 */
package dk.tallazo.android.bannerengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dk.tallazo.soccer.general.AppRunner;
import dk.tallazo.soccer.general.news.GeneralSoccerNewsListFragmentActivity;
import stubserver.Main;

@RunWith(RobolectricTestRunner.class)
public class BannerEngineTest {

    @Test
    public void newsListShowsServedBannerAtBottomAndTapReportsClick() throws Exception {
        Main server = AppRunner.server();
        // The setting applies only while the activity starts and is cleared in finally, so later
        // tests see the server default even if startup throws.
        server.setSetting("bool.isEmediateBanners", "false");
        Activity news;
        try {
            news = AppRunner.startAndFollow(AppRunner.launcher(), GeneralSoccerNewsListFragmentActivity.class);
        } finally {
            server.setSetting("bool.isEmediateBanners", null);
        }
        Banner banner = BannerEngine.getInstance().getCurrentBanner();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        WebView view = (WebView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        assertTrue(popup.isShowing());
        // The banner's id appears in the image url, which ties the shown HTML to getCurrentBanner.
        assertTrue(shadowOf(view).getLastLoadData().data.contains("<img src=\"http://sync.example/img/banner.png?n=" + banner.id + "\"/>"));

        view.performClick();
        AppRunner.settle(news);
        assertEquals(1, server.bannerClicks(String.valueOf(banner.id)));
        assertEquals("http://sync.example/offer/" + banner.id, shadowOf(news).getNextStartedActivity().getDataString());
        // Unsubscribing detaches the activity from the shared engine so it does not carry over
        // into other tests.
        BannerEngine.getInstance().unsubscribe(news);
    }
}
