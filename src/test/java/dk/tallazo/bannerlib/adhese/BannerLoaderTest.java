/*
 * Drives the app from its launcher to the news screen and opens match details for today's first
 * match, passed in the same way a live list row passes it. It then switches the details pager to
 * its second page, which must show a served popup. The popup's WebView HTML must carry the ad link
 * and image, and the popup must close again after a while of idle time.
 */
package dk.tallazo.bannerlib.adhese;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.webkit.WebView;
import android.widget.PopupWindow;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.soccer.general.AppRunner;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.modules.livelist.CurrentEventsResponseProcessor;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;
import dk.tallazo.soccer.general.modules.models.CurrentEvents;
import dk.tallazo.soccer.general.news.GeneralSoccerNewsListFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class BannerLoaderTest {

    @Test
    public void matchDetailsPageShowsServedPopupForItsDuration() throws Exception {
        AppRunner.server();
        // startAndFollow launches each screen the app starts until the news list shows.
        Activity news = AppRunner.startAndFollow(AppRunner.launcher(), GeneralSoccerNewsListFragmentActivity.class);
        // today's first match, handed to match details as a live list row hands it on
        Map<String, String> today = new HashMap<String, String>();
        today.put("Days", "1");
        // Midnight of today, together with Days 1, asks the current events request for today's
        // matches only.
        today.put("StartDate", DateFormat.format("yyyy-MM-dd'T'00:00:00", new Date()).toString());
        // Uses the same request and processor as the live list, so the event object has the shape
        // match details expects.
        CurrentEvents events = (CurrentEvents) RequestFactoryWithSelector.getInstance_2().getRequest("url.template.current_events")
                .execute(today, new CurrentEventsResponseProcessor());
        Bundle extras = new Bundle();
        extras.putSerializable("EXTRA_KEY_EVENT", events.datalist.get(0));
        StandardApplication.getInstance(news).startActivityById(news, R.id.matchDetails, extras);
        // The details activity is launched from the intent that startActivityById handed to the
        // shadow of news.
        Activity details = AppRunner.launch(shadowOf(news).getNextStartedActivity());

        ((ViewPager) details.findViewById(R.id.awesomepager)).setCurrentItem(1);
        // Lets the page switch load its banner before the popup is looked up.
        AppRunner.settle(details);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's content view is a WebView, and the HTML it was given is read back from its
        // shadow.
        String body = shadowOf((WebView) popup.getContentView()).getLastLoadDataWithBaseURL().data;
        // The body is passed as the failure message, so a mismatch shows what was served.
        assertTrue(body, body.contains("<a href=\"http://ads.example/offer/sl_soccer_opstilling-POPUP\"><img src=\"http://ads.example/img/landing.png\""));
        // After 2500 ms of both fake and real time, the served duration has run out and the popup
        // has closed.
        AppRunner.idle(2500);
        assertFalse(popup.isShowing());
    }
}
