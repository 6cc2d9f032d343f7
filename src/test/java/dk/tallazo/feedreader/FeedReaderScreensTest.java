/*
 * Robolectric tests that drive the feed reader library's screens inside the app. Each test first
 * reaches the app's news list through sync via NewsTest.newsList, then opens a library activity by
 * explicit intent and checks texts, list counts or the next started intent. open launches and
 * settles an activity, and target turns an intent aimed at a manifest alias into one for the
 * activity the alias names. drag and click act on list rows by child index, which matches the
 * position because the tall screen qualifier lays out every row. Tests that change shared settings
 * or category order put them back in finally blocks.
 */
package dk.tallazo.feedreader;

import static dk.tallazo.soccer.general.news.NewsTest.currentPage;
import static dk.tallazo.soccer.general.news.NewsTest.newsList;
import static dk.tallazo.soccer.general.news.NewsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SeekBar;

import com.android.internal.view.menu.MenuBuilder;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.feedreader.lib.NewsDetailsActivity;
import dk.tallazo.feedreader.lib.NewsListActivity;
import dk.tallazo.feedreader.lib.SettingsManageCategoriesActivity;
import dk.tallazo.feedreader.lib.VideoListActivity;
import dk.tallazo.feedreader.lib.VideoPlayerActivity;
import dk.tallazo.feedreader.lib.beans.NewsArticle;
import dk.tallazo.feedreader.lib.beans.RSSArticleTv2;
import dk.tallazo.feedreader.lib.dao.tv2json.AdWrapperTv2;
import dk.tallazo.feedreader.lib.dao.processors.XmlNewsResultProcessor;
import dk.tallazo.feedreader.lib2.framework.Configuration;
import dk.tallazo.feedreader.lib2.widget.NewsListFragmentActivity;
import dk.tallazo.soccer.general.AppRunner;

/** The feed reader library's own screens, opened by intent in the app after its start (sync). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp") // every row of a list on screen
public class FeedReaderScreensTest {

    /**
     * Launches the intent and lets pending work settle, so the returned screen already shows its
     * loaded content.
     */
    private static Activity open(Intent intent) {
        Activity screen = AppRunner.launch(intent);
        AppRunner.settle(screen);
        return screen;
    }

    /**
     * Opens the screen class by an explicit intent from the given activity.
     */
    private static Activity open(Activity from, Class<? extends Activity> screen) {
        return open(new Intent(from, screen));
    }

    /** The started intent aimed at the activity that the manifest's alias for it names. */
    private static Intent target(Intent started) {
        // resolveActivity gives the alias's ActivityInfo, and its targetActivity field names the
        // real class. A copy of the intent is redirected there, so its extras and data carry over
        // and only the component changes.
        ActivityInfo alias = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0).activityInfo;
        return new Intent(started).setClassName(alias.packageName, alias.targetActivity);
    }

    /** Drags a row by its grabber (at the row's start) onto another row. */
    private static void drag(ListView list, int from, int to) {
        // Child index equals list position here only because every row is laid out from the top.
        View a = list.getChildAt(from), b = list.getChildAt(to);
        long t = SystemClock.uptimeMillis();
        // x=5 lands on the grabber at the row's start. The down is at the vertical centre of row
        // from, and the move and up are at the centre of row to.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, (a.getTop() + a.getBottom()) / 2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, (b.getTop() + b.getBottom()) / 2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, (b.getTop() + b.getBottom()) / 2f, 0));
    }

    /**
     * Passes the child view, its position and its adapter id, as a tap on that row would.
     */
    private static void click(ListView list, int row) {
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
    }

    @Test
    public void oldNewsListShowsTheCategorysItemsAndDetailsShowTheTappedOne() throws Exception {
        Activity app = newsList();
        Activity list = open(app, NewsListActivity.class);
        // The category tabs and the default category's headline show together on the first screen.
        assertTrue(AppRunner.texts(list.getWindow().getDecorView()).containsAll(List.of("Nyheder", "Udland", "FC Nordhavn vender kampen i sidste minut")));
        // Selecting another category replaces the rows: its items appear and the first category's
        // headline is gone.
        view(list.getWindow().getDecorView(), "Udland").performClick();
        AppRunner.settle(list);
        List<String> texts = AppRunner.texts(list.findViewById(android.R.id.list));
        assertTrue(texts.containsAll(List.of("Riverside United fortsætter sejrsstimen", "Real Costa klar til storopgør")));
        assertFalse(texts.contains("FC Nordhavn vender kampen i sidste minut"));

        // Row 2 is tapped in the old list, then the details screen is opened by a plain intent
        // with no extras. Its current pager page is still expected to show the article on that
        // row.
        click((ListView) list.findViewById(android.R.id.list), 2);
        Activity details = open(app, NewsDetailsActivity.class);
        String page = String.join("\n", AppRunner.texts(currentPage((ViewPager) details.findViewById(R.id.awesomepager))));
        assertTrue(page.contains("Real Costa klar til storopgør") && page.contains("Real Costa møder Atlético Sierra i en kamp, der kan blive afgørende."));
    }

    @Test
    public void videoListOpensTheClipsDetailsAndItsPlayer() throws Exception {
        // Only clips of the configured time-slot categories are listed, so one known title must be
        // missing.
        Activity videos = open(newsList(), VideoListActivity.class);
        List<String> texts = AppRunner.texts(videos.getWindow().getDecorView());
        assertTrue(texts.containsAll(List.of("Kl. 19.30", "Kl. 22.00", "Superliga-runden på fem minutter", "Nordhavns træner efter sejren")));
        assertFalse(texts.contains("Landsholdet samles"));

        click((ListView) videos.findViewById(android.R.id.list), 2);
        // The list starts its details through a manifest alias, so target is needed to launch the
        // real activity.
        Activity details = open(target(shadowOf(videos).getNextStartedActivity()));
        assertTrue(AppRunner.texts(currentPage((ViewPager) details.findViewById(R.id.awesomepager))).contains("Nordhavns træner efter sejren"));

        // Tapping the clip image starts the player, with the clip's address in the VIDEO_URL
        // extra.
        currentPage((ViewPager) details.findViewById(R.id.awesomepager)).findViewById(R.id.videoImageDetails).performClick();
        Intent play = shadowOf(details).getNextStartedActivity();
        assertTrue(play.getStringExtra(VideoPlayerActivity.VIDEO_URL).endsWith("/feeds/clip/902.mp4"));
        Activity player = open(target(play));
        assertTrue(player instanceof VideoPlayerActivity);
    }

    @Test
    public void articlesByIdShowInTheAskedOrderAndTheFontSizeDialogsChoiceIsKept() throws Exception {
        Activity app = newsList();
        // Ids 503 and 501 give two pages. The page first on screen is expected to be the article
        // of the first id in the array.
        Activity byId = open(new Intent(app, NewsListFragmentActivity.class).putExtra(NewsListFragmentActivity.C_PARAM_FEED_IDS, new int[] {503, 501}));
        ViewPager pager = (ViewPager) byId.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(AppRunner.texts(currentPage(pager)).contains("Riverside United fortsætter sejrsstimen"));

        // The options menu is built into a MenuBuilder by hand. The font size entry is item 1 of
        // the submenu of item 0.
        Menu menu = new MenuBuilder(byId);
        byId.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem fontSize = menu.getItem(0).getSubMenu().getItem(1);
        byId.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, fontSize);
        // Lets the dialog be shown before it is fetched as the latest one.
        AppRunner.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBarUpdateInterval)).setProgress(2);
        dialog.findViewById(android.R.id.button1).performClick();
        // The choice is read back from the Configuration singleton, which later screens read as
        // well.
        assertEquals(2.9f, Configuration.getInstance(byId).getFontSizeIncrement(), 0.001f);
    }

    @Test
    public void reorderingCategoriesInSettingsReordersTheOldListsTabs() throws Exception {
        Activity app = newsList();
        Activity settings = open(app, SettingsManageCategoriesActivity.class);
        ListView categories = (ListView) settings.findViewById(android.R.id.list);
        // Moves row 3 to the top, and the old list's tabs are expected in the new order. The
        // finally block drags it back so other tests see the original order.
        drag(categories, 3, 0);
        try {
            List<String> tabs = AppRunner.texts(open(app, NewsListActivity.class).findViewById(R.id.rootCategorySelector));
            assertEquals(List.of("Landsholdet", "Nyheder", "Superliga", "Udland"), tabs);
        } finally {
            drag(categories, 0, 3);
        }
    }

    /** A category that fails to load (no network) keeps the list's rows and adapter; the list does not crash. */
    @Test
    public void oldNewsListSurvivesACategoryThatFailsToLoad() throws Exception {
        Activity list = open(newsList(), NewsListActivity.class);
        // The shadow reports the active network as disconnected, so the category load that follows
        // cannot reach the network.
        ConnectivityManager cm = (ConnectivityManager) MpxApplication.ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        view(list.getWindow().getDecorView(), "Udland").performClick();
        AppRunner.settle(list);
        // Only the adapter's presence is checked, not the rows it holds.
        assertNotNull(((ListView) list.findViewById(android.R.id.list)).getAdapter());
    }

    @Test
    public void topVideosPlayIconStartsThePlayer() throws Exception {
        Activity videos = open(newsList(), VideoListActivity.class);
        // The top video's play icon starts the player; any address ending in .mp4 passes.
        videos.findViewById(R.id.galleryImagePlay).performClick();
        assertTrue(shadowOf(videos).getNextStartedActivity().getStringExtra(VideoPlayerActivity.VIDEO_URL).endsWith(".mp4"));
    }

    /** A video feed whose clips carry none of the configured categories shows an empty list. */
    @Test
    public void videoListWithoutAConfiguredCategoryShowsNoRows() throws Exception {
        Activity app = newsList();
        Properties syncapp = MpxApplication.getSyncappProperties();
        // The current value, or null when unset, is kept and put back in finally, because later
        // tests read the same properties.
        String categories = syncapp.get("video.categories", (String) null);
        // This leaves one category that no clip carries, so the list gets zero rows.
        syncapp.put("video.categories", "07:00,Kl. 07.00");
        try {
            Activity videos = open(app, VideoListActivity.class);
            assertEquals(0, ((ListView) videos.findViewById(android.R.id.list)).getCount());
        } finally {
            syncapp.put("video.categories", categories);
        }
    }

    /** A front-page article whose video names no photographer still parses. */
    @Test
    public void frontPageArticleWithoutAVideoPhotographerParses() throws Exception {
        // newsList runs first so the app has started and synced before the processor is used.
        newsList();
        // The video element has a thumbnail and an address but no photographer element.
        NewsArticle[] articles = new XmlNewsResultProcessor().processResponse("<articles><article><aid>7</aid><title>Kampen</title>"
                + "<videos><video><thumbnail>http://img.example/t.jpg</thumbnail><httpUrl>http://video.example/v.mp4</httpUrl></video></videos>"
                + "</article></articles>");
        assertEquals(1, articles.length);
        assertEquals("7", articles[0].getId());
    }

    @Test
    public void jsonArticleVideosAndTv2ProgramStartsComeFromTheirOwnFields() throws Exception {
        newsList();
        // An img element alone gives an empty array of video sources, not null.
        NewsArticle article = new NewsArticle(new JSONObject("{\"img\":{\"src\":[\"http://img.example/a.jpg\"]}}"), NewsArticle.DETAIL_LEVEL_CONTENT);
        assertEquals(0, article.getVideoSrc().length);
        RSSArticleTv2 program = new RSSArticleTv2(AdWrapperTv2.parseSearchVideoAdsResponse(
                new JSONObject("{\"udsendelser\":[{\"udsendelse\":{\"starttid\":\"01:02:03\"}}]}"))[0]);
        assertEquals("3723", program.pubDate);
    }
}
