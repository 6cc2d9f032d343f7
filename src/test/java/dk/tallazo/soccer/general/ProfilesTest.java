/*
 * Opens club and player profiles from the league page built by LeagueCenterTest and checks that
 * the server's values are shown. Each test clicks a row, takes the next started screen through
 * LeagueCenterTest.next, and compares the texts collected from its window with fixed expected
 * strings. texts.toString() serves as the failure message, so a failure lists everything on
 * screen.
 */
package dk.tallazo.soccer.general;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ProfilesTest {

    @Test
    public void tableRowOpensClubProfileWithItsPlayers() throws Exception {
        Activity page = LeagueCenterTest.leaguePage();
        ExpandableListView table = (ExpandableListView) LeagueCenterTest.tab(page, 0).findViewById(android.R.id.list);
        // Clicks child 0 of group 0: the packed position is converted to the list's flat position,
        // which is what performItemClick takes.
        table.performItemClick(null, table.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Activity club = LeagueCenterTest.next(page);
        ViewPager pager = (ViewPager) club.findViewById(R.id.awesomepager);
        // Page 1 of the club pager holds the squad texts checked next; settle lays it out first.
        pager.setCurrentItem(1);
        AppRunner.settle(club);
        List<String> texts = AppRunner.texts(club.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Aarhus Vest", "Stadium:Vestparken", "Træner", "Nikolaj Kjær",
                "Målmand", "Nikolaj Brandt", "Forsvar", "Tobias Møller", "Midtbane", "Oliver Krog")));

        // the coach's row opens his profile with values from the server
        ExpandableListView players = null;
        // The last ExpandableListView found among the pager's pages is used. If none is found,
        // players stays null and the click below throws a NullPointerException.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View list = pager.getChildAt(i).findViewById(android.R.id.list);
            if (list instanceof ExpandableListView) players = (ExpandableListView) list;
        }
        players.performItemClick(null, players.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        texts = AppRunner.texts(LeagueCenterTest.next(club).getWindow().getDecorView());
        // Also fails if the word null appears anywhere in the screen's texts.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Nikolaj Kjær", "Born:1998-10-26")) && !texts.toString().contains("null"));
    }

    @Test
    public void topScorerOpensPlayerProfileWithInfoAndStats() throws Exception {
        Activity page = LeagueCenterTest.leaguePage();
        ListView scorers = (ListView) LeagueCenterTest.tab(page, 3).findViewById(android.R.id.list);
        // A plain ListView: the first laid-out row is clicked at position 0.
        scorers.performItemClick(scorers.getChildAt(0), 0, 0);
        List<String> texts = AppRunner.texts(LeagueCenterTest.next(page).getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Frederik Kjær", "Nationality: Danmark", "Position:mid",
                "Shirt number:6", "Turnering", "Superliga", "Kampe", "4", "Mål", "2")));
    }
}
