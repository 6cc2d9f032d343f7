/*
 * Drives the league center in the started app. The helpers chain screens: starting the app,
 * selecting the third navigation item, opening the first of my leagues, swiping to a tab and
 * reading the visible texts. The tests check a standings table computed from results, stepping
 * between days of results with the date arrows, and adding, reordering and removing leagues. Each
 * newly started screen is launched from the intent the previous one started, and then settled.
 */
package dk.tallazo.soccer.general;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dk.tallazo.soccer.general.adapters.LeagueInfoPagerAdapter;
import dk.tallazo.soccer.general.adapters.TournamentContentProvider;
import dk.tallazo.soccer.general.app.EditMyLeaguesActivity;
import dk.tallazo.soccer.general.app.LeagueCenterMain;
import dk.tallazo.soccer.general.news.GeneralSoccerNewsListFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class LeagueCenterTest {

    /** Starts the program and opens the league center, the third item of the navigation. */
    static Activity leagueCenter() throws Exception {
        AppRunner.server();
        Activity news = AppRunner.startAndFollow(AppRunner.launcher(), GeneralSoccerNewsListFragmentActivity.class);
        ((SherlockFragmentActivity) news).getSupportActionBar().setSelectedNavigationItem(2);
        AppRunner.idle(100);
        // The short idle lets the selection start its activity before the intent is read.
        return next(news);
    }

    /** Shows the activity that the given one started last. */
    static Activity next(Activity from) {
        // Expects the given activity to have started something. A null intent would fail inside
        // launch.
        Activity next = AppRunner.launch(shadowOf(from).getNextStartedActivity());
        AppRunner.settle(next);
        return next;
    }

    /** The league page of the first of my leagues (Superliga), opened from the league center. */
    static Activity leaguePage() throws Exception {
        Activity center = leagueCenter();
        ListView list = (ListView) center.findViewById(android.R.id.list);
        // Row 0 is Superliga, the first of my leagues. The id passed is 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        return next(center);
    }

    /** Swipes the league page to a tab and returns the tab's view. */
    static View tab(Activity page, int tab) {
        ViewPager pager = (ViewPager) page.findViewById(R.id.awesomepager);
        pager.setCurrentItem(tab);
        AppRunner.settle(page);
        // The adapter keeps each tab's root view by index, so the tab's own texts are read rather
        // than the whole page's.
        return ((LeagueInfoPagerAdapter) pager.getAdapter()).parentViews[tab];
    }

    static List<String> labels(Activity a) {
        // Only the list's texts, so the screen's other labels do not enter the comparison.
        return AppRunner.texts(a.findViewById(android.R.id.list));
    }

    @Test
    public void leaguePageShowsTableComputedFromResults() throws Exception {
        // The first five texts are skipped, and each club then gives five values. For example,
        // Aarhus Vest has played 4, scored 6 and conceded 3, and has 8 points.
        List<String> table = AppRunner.texts(tab(leaguePage(), 0));
        // rank, club, played, goals for/against, points of the four finished rounds
        assertEquals(asList("1", "Aarhus Vest", "4", "6/3", "8", "2", "Odense Boldklub", "4", "3/2", "6",
                "3", "FC Nordhavn", "4", "6/6", "5", "4", "Esbjerg Strand", "4", "4/8", "1"), table.subList(5, table.size()));
    }

    @Test
    public void dateArrowsStepToOtherDaysResults() throws Exception {
        Activity page = leaguePage();
        View results = tab(page, 1);
        // today nothing is finished yet; back a day, back past a day without matches, then forward again
        assertEquals(asList(page.getString(R.string.soccer_no_matches)), AppRunner.texts(results).subList(5, 6));
        int[] arrows = {R.id.arrow_left, R.id.arrow_left, R.id.arrow_right};
        // Day offsets after each click. The second left arrow moves from -1 to -3, skipping day
        // -2, which has no matches.
        int[] days = {-1, -3, -1};
        String[] firstMatch = {"Esbjerg Strand 0-0 Odense Boldklub", "FC Nordhavn 3-2 Esbjerg Strand", "Esbjerg Strand 0-0 Odense Boldklub"};
        for (int i = 0; i < arrows.length; i++) {
            results.findViewById(arrows[i]).performClick();
            AppRunner.settle(page);
            List<String> texts = AppRunner.texts(results);
            // Index 2 is the date label, formatted as weekday, day and short month of the expected
            // day.
            assertEquals(new SimpleDateFormat("EEEE d,MMM").format(LeagueInfoPagerAdapter.getNearCurrentDate(days[i])), texts.get(2));
            // Indexes 5, 6 and 8 are home team, score and away team. Index 7 is not part of the
            // line.
            assertEquals(firstMatch[i], texts.get(5) + " " + texts.get(6) + " " + texts.get(8));
        }
    }

    @Test
    public void addedAndReorderedLeaguesShowInLeagueCenter() throws Exception {
        // Called only to start the app and create its league state.
        leagueCenter();
        Activity edit = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), EditMyLeaguesActivity.class));
        // button3 opens the add-league screen, which next() launches.
        edit.findViewById(android.R.id.button3).performClick();
        Activity add = next(edit);
        ExpandableListView countries = (ExpandableListView) add.findViewById(android.R.id.list);
        ExpandableListAdapter adapter = countries.getExpandableListAdapter();
        for (String league : new String[] {"La Liga", "1. division"}) {
            // Every group and child is searched by tournament name, because the test does not know
            // which country group holds each league.
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    if (league.equals(TournamentContentProvider.getFromCursor((Cursor) adapter.getChild(g, c)).getTournamentName())) {
                        // The group is expanded first, because a flat list position exists only
                        // for children of an expanded group.
                        countries.expandGroup(g);
                        countries.performItemClick(null, countries.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    }
                }
            }
        }
        // A fresh edit screen, so the list reflects the two added leagues.
        edit = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), EditMyLeaguesActivity.class));
        assertEquals(asList("Danmark Superliga", "England Premier League", "Spanien La Liga", "Danmark 1. division"), labels(edit));

        // drag the last league by its flag one row up
        ListView list = (ListView) edit.findViewById(android.R.id.list);
        View flag = list.getChildAt(3).findViewById(R.id.flag);
        // x sits just inside the flag. from is just inside the flag of row 3, in list coordinates,
        // and to is just inside the top of row 2.
        float x = flag.getLeft() + 1, from = list.getChildAt(3).getTop() + flag.getTop() + 1, to = list.getChildAt(2).getTop() + 1;
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, from}, {MotionEvent.ACTION_MOVE, to}, {MotionEvent.ACTION_UP, to}}) {
            // The list receives the press on the flag, a move and a release, as one drag from row
            // 3 to row 2.
            list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), (int) e[0], x, e[1], 0));
        }
        // A new league center shows the stored order, with 1. division now before La Liga.
        assertEquals(asList("Danmark Superliga", "England Premier League", "Danmark 1. division", "Spanien La Liga"), labels(AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), LeagueCenterMain.class))));

        // the remove button removes the selected league; Settings' alert toggles don't show here
        list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
        // button2 removes the selected league.
        edit.findViewById(android.R.id.button2).performClick();
        AppRunner.settle(edit);
        assertEquals(asList("Danmark Superliga", "England Premier League", "Danmark 1. division"), labels(edit));
        // Neither alert toggle is on screen in this editor.
        assertFalse(edit.findViewById(R.id.alerts_on).isShown() || edit.findViewById(R.id.alerts_on_prediction_champ).isShown());
    }
}
