/*
 * Checks the ad row placed inside the news list. Position 4 holds a web view loaded with the
 * news-list ad string, and tapping that row starts nothing. The row at position 5, just below the
 * ad, opens the article at index 3.
 */
package dk.tallazo.soccer.general.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.tallazo.soccer.general.AppRunner;
import dk.tallazo.soccer.general.R;

@RunWith(RobolectricTestRunner.class)
public class NewsListBannerRowTest {

    @Test
    public void bannerRowSitsBetweenArticlesAndOpensNone() throws Exception {
        AppRunner.server();
        Activity news = AppRunner.startAndFollow(AppRunner.launcher(), GeneralSoccerNewsListFragmentActivity.class);
        ListView list = (ListView) news.findViewById(android.R.id.list);
        // Scrolls so that position 4 is laid out; child indexes are then relative to the first
        // visible position, hence 4 - first.
        list.setSelection(4);
        AppRunner.idle(200);
        int first = list.getFirstVisiblePosition();
        WebView ad = (WebView) list.getChildAt(4 - first).findViewById(R.id.another_ad_web_view);
        assertEquals(news.getString(R.string.another_ad_news_list), shadowOf(ad).getLastLoadData().data);

        list.performItemClick(list.getChildAt(4 - first), 4, list.getItemIdAtPosition(4));
        assertNull(shadowOf(news).getNextStartedActivity());
        // the row below the banner shows the fourth article, and opens it
        list.performItemClick(list.getChildAt(5 - first), 5, list.getItemIdAtPosition(5));
        // The started intent carries the article's index in "itemIndex", with -1 as the default if
        // the extra is absent.
        assertEquals(3, shadowOf(news).getNextStartedActivity().getIntExtra("itemIndex", -1));
    }
}
