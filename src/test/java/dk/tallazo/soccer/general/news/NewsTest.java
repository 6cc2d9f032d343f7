/*
 * Robolectric tests of the app's news screens, plus helpers that FeedReaderScreensTest reuses.
 * newsList reaches the news list from the launcher through sync. view finds the shown TextView
 * with a given text, and currentPage finds the ViewPager page on screen. openArticle taps a row
 * and launches the activity that the tap started. The tall screen qualifier keeps every list row
 * laid out, so rows are addressed by child index.
 */
package dk.tallazo.soccer.general.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import dk.tallazo.feedreader.lib2.framework.Configuration;
import dk.tallazo.soccer.general.AppRunner;
import dk.tallazo.soccer.general.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp") // every row of a list on screen
public class NewsTest {

    /** The first content screen, reached from the launcher through sync. */
    public static Activity newsList() throws Exception {
        AppRunner.server();
        return AppRunner.startAndFollow(AppRunner.launcher(), GeneralSoccerNewsListFragmentActivity.class);
    }

    /** The shown view under root whose text is the given one. */
    public static View view(View root, String text) {
        // Searches depth-first, a parent before its children, and returns the first match in child
        // order. Hidden views never match, but the search still descends into them.
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = view(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The pager's page on screen. */
    public static View currentPage(ViewPager pager) {
        // The page on screen is the child whose left edge equals the pager's horizontal scroll.
        // The result is null when none lines up, as in the middle of a scroll.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        return null;
    }

    private static Activity openArticle(Activity news, int row) {
        ListView list = (ListView) news.findViewById(android.R.id.list);
        // Robolectric only records the intent the tap started, so it is launched here and then
        // settled.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        Activity article = AppRunner.launch(shadowOf(news).getNextStartedActivity());
        AppRunner.settle(article);
        return article;
    }

    private static TextView body(Activity article) {
        // Reads the body text of the page on screen, so a size change is checked on the shown
        // article.
        return (TextView) currentPage((ViewPager) article.findViewById(R.id.pager)).findViewById(R.id.textViewArticleText);
    }

    @Test
    public void tabsShowTheSelectedFeedAndPullingUpLoadsMore() throws Exception {
        Activity news = newsList();
        List<String> texts = AppRunner.texts(news.getWindow().getDecorView());
        assertTrue(texts.containsAll(List.of("Nyheder", "Superliga", "Udland", "Landsholdet", "Riverside United fortsætter sejrsstimen")));

        ListView list = (ListView) news.findViewById(android.R.id.list);
        assertEquals(10 + 2, list.getCount()); // a page of 10, the divider and the banner row
        // Scrolls to the last row so the list is at its bottom and the pull up can show the
        // footer.
        list.setSelection(list.getCount() - 1);
        AppRunner.idle(100);
        long t = SystemClock.uptimeMillis();
        // The move from y=500 to y=100 drags up 400 pixels, past the 60 dp threshold at any
        // density below about 6.6, so the release loads the next page.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        // a touch that is taken back while the next page loads leaves its progress showing
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 100, 300, 0));
        // The footer is the third child of the list's parent, after the header and the list.
        View footer = ((ViewGroup) list.getParent()).getChildAt(2);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.pull_to_refresh_progress).getVisibility());
        AppRunner.settle(news);
        // After the load there are 12 items, plus the same two extra rows.
        assertEquals(12 + 2, list.getCount());

        // Switching tabs shows the other feed's rows only.
        view(news.getWindow().getDecorView(), "Superliga").performClick();
        AppRunner.settle(news);
        texts = AppRunner.texts(news.findViewById(android.R.id.list));
        assertTrue(texts.contains("Aarhus Vest henter ny midtbanespiller"));
        assertFalse(texts.contains("Riverside United fortsætter sejrsstimen"));

        view(news.getWindow().getDecorView(), "Nyheder").performClick();
        AppRunner.settle(news);
        assertEquals(10 + 2, ((ListView) news.findViewById(android.R.id.list)).getCount()); // its first page again, once
    }

    @Test
    public void tappedItemOpensItsArticleAndShareOffersItsSummary() throws Exception {
        Activity article = openArticle(newsList(), 2);
        View page = currentPage((ViewPager) article.findViewById(R.id.pager));
        String texts = String.join("\n", AppRunner.texts(page));
        assertTrue(texts.contains("Aarhus Vest henter ny midtbanespiller") && texts.contains("Den 24-årige midtbanespiller kommer fra en klub i 1. division."));

        // The share button opens a dialog. Choosing email starts a chooser whose wrapped intent
        // carries the summary as its text.
        page.findViewById(R.id.buttonNewsFacebook).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        view(share.getWindow().getDecorView(), "Share by email").performClick();
        Intent chooser = shadowOf(article).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Klubben har skrevet kontrakt til 2027."));
    }

    @Test
    public void fontSizeChangeIsKeptForTheNextArticle() throws Exception {
        Activity news = newsList();
        // The shared increment is reset first, so the base size of 14 does not depend on an
        // earlier test.
        Configuration.getInstance(news).setFontSizeIncrement(0);
        Activity article = openArticle(news, 2);
        assertEquals(14f, body(article).getTextSize(), 0.01f);
        article.findViewById(R.id.buttonNewsTTPlus).performClick();
        AppRunner.settle(article);
        // One press of the plus button takes the size from 14 to 15.
        assertEquals(15f, body(article).getTextSize(), 0.01f);

        // Another article opened from the same list keeps the stored size.
        assertEquals(15f, body(openArticle(news, 3)).getTextSize(), 0.01f);
    }

    @Test
    public void disablingAFeedInManageFeedsRemovesItsTab() throws Exception {
        Activity news = newsList();
        // The manage screen runs on its own controller. Tapping row 2 toggles that feed, and the
        // screen is paused before the list is launched again.
        ActivityController<GeneralSoccerNewsManageFeedsActivity> manage = Robolectric.buildActivity(GeneralSoccerNewsManageFeedsActivity.class).setup().visible();
        ListView feeds = (ListView) manage.get().findViewById(android.R.id.list);
        feeds.performItemClick(feeds.getChildAt(2), 2, 2);
        manage.pause();

        // A fresh list screen reads the feeds again, and the tab of the toggled feed is gone.
        news = AppRunner.launch(new Intent(news, GeneralSoccerNewsListFragmentActivity.class));
        AppRunner.settle(news);
        List<String> texts = AppRunner.texts(news.getWindow().getDecorView());
        assertTrue(texts.containsAll(List.of("Nyheder", "Superliga", "Landsholdet")));
        assertFalse(texts.contains("Udland"));
    }

    @Test
    public void restoredNewsListShowsOneFeedSelector() throws Exception {
        Activity news = newsList();
        Intent intent = new Intent(news, GeneralSoccerNewsListFragmentActivity.class);
        ActivityController<GeneralSoccerNewsListFragmentActivity> first =
                Robolectric.buildActivity(GeneralSoccerNewsListFragmentActivity.class, intent).setup();
        AppRunner.settle(first.get());
        Bundle saved = new Bundle();
        // The activity is torn down after saving its state, then a new one is built from that
        // bundle, as the system does when it recreates an activity.
        first.pause().stop().saveInstanceState(saved).destroy();
        GeneralSoccerNewsListFragmentActivity restored =
                Robolectric.buildActivity(GeneralSoccerNewsListFragmentActivity.class, intent).setup(saved).visible().get();
        AppRunner.settle(restored);
        // A single child means restoring did not add a second selector beside the restored one.
        assertEquals(1, ((ViewGroup) restored.findViewById(R.id.selector)).getChildCount());
    }
}
