/*
 * Checks how long a closed banner stays closed. Closing it on the news list hides it there, while
 * an article screen still shows its own banner. A relaunched news list keeps it hidden, and a new
 * start through the same launcher intent, which passes through the splash again, shows it once
 * more.
 */
package dk.tallazo.soccer.general.logic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.tallazo.soccer.general.AppRunner;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.news.GeneralSoccerNewsListFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class EmediateBannerHelperTest {

    @Test
    public void closedBannerStaysHiddenOnItsScreenUntilNextStart() throws Exception {
        AppRunner.server();
        Intent launcher = AppRunner.launcher();
        Activity news = AppRunner.startAndFollow(launcher, GeneralSoccerNewsListFragmentActivity.class);
        assertTrue(news.findViewById(R.id.bannerContainer).isShown());
        news.findViewById(R.id.bannerClose).performClick();
        assertFalse(news.findViewById(R.id.bannerContainer).isShown());

        ListView list = (ListView) news.findViewById(android.R.id.list);
        // Taps the first row; the started article is only recorded, so it is launched by hand
        // before its banner is checked.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Activity article = AppRunner.launch(shadowOf(news).getNextStartedActivity());
        assertTrue(article.findViewById(R.id.bannerContainer).isShown());
        Activity again = AppRunner.launch(new Intent(news, GeneralSoccerNewsListFragmentActivity.class));
        assertFalse(again.findViewById(R.id.bannerContainer).isShown());
        assertTrue(AppRunner.startAndFollow(launcher, GeneralSoccerNewsListFragmentActivity.class).findViewById(R.id.bannerContainer).isShown());
    }
}
