/*
 * Opens a match from the Live list of LiveListTest and checks the match screen against the same
 * SoccerEvent: scoreboard, incidents, votes, refresh, the alerts dialog and line-ups. tap finds
 * the first row of the wanted status, clicks it, checks that the click asked for
 * MatchDetailsActivity, and launches it. It leaves that row's event and incidents in the fields
 * the tests compare against. Tests that call advance(120) or stopServer restore the server in
 * finally.
 */
package dk.tallazo.soccer.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dk.tallazo.soccer.general.app.MatchDetailsActivity;
import dk.tallazo.soccer.general.app.VotesOnMapActivity;
import dk.tallazo.soccer.general.modules.models.EventIncident;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;
import dk.tallazo.soccer.general.voting.VotingStatusStorage;

/** A tap on a live list row opens its match: VS page with incidents and votes, line-ups. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MatchDetailsTest {

    /**
     * Filled by tap with the opened match and its incidents; the values only mean anything after
     * tap has returned.
     */
    private SoccerEvent event;
    private List<EventIncident> incidents;

    /** Opens Live and taps the first match of the given status (with incidents if it is finished). */
    private Activity tap(String device, String status) throws Exception {
        Activity live = LiveListTest.openLive(device);
        for (Map.Entry<View, SoccerEvent> row : LiveListTest.rows(live).entrySet()) {
            // Written for every row looked at, so once the loop returns they hold the row that was
            // clicked.
            event = row.getValue();
            incidents = event.getIncidentsAsList();
            // Skips rows of another status, and finished rows without incidents, so the incidents
            // test has something to compare. && binds tighter than ||, so the incidents check
            // applies only to "finished".
            if (!status.equals(event.getStatus_type()) || status.equals("finished") && incidents.isEmpty()) continue;
            row.getKey().performClick();
            // The click only records the intent; the test checks its target class and launches it
            // itself.
            Intent details = shadowOf(live).getNextStartedActivity();
            assertEquals(MatchDetailsActivity.class.getName(), details.getComponent().getClassName());
            Activity activity = AppRunner.launch(details);
            AppRunner.settle(activity);
            return activity;
        }
        throw new AssertionError("no such match today");
    }

    @Test
    public void tappedMatchShowsItsScoreIncidentsAndVotes() throws Exception {
        // advance(120) comes before tap, so the list and the match are read from the advanced
        // server state.
        AppRunner.server().advance(120);
        try {
            Activity details = tap("details-incidents", "finished");
            Set<String> shown = new HashSet<String>();
            // Builds the expected lines as the elapsed minute, an apostrophe, a space and the
            // name; for example, elapsed 23 gives "23' " plus the name. Type 20 incidents add a
            // second line for getC_SubPerson.
            for (EventIncident in : incidents) {
                shown.add(in.getElapsed() + "' " + in.getName());
                if (in.getIncident_typeFK() == 20) shown.add(in.getElapsed() + "' " + in.getC_SubPerson());
            }
            // Compared as sets, so order and repeats on screen do not matter, but every text in
            // matchEvents must be expected and every expected line must be shown.
            assertEquals(shown, new HashSet<String>(AppRunner.texts(details.findViewById(R.id.matchEvents))));
            View board = details.findViewById(R.id.topScore);
            // Team names are joined with a space and the score halves with " - ", as in the list.
            assertEquals(event.getHomeName() + " " + event.getAwayName(), LiveListTest.text(board, R.id.HomeTeam) + " " + LiveListTest.text(board, R.id.AwayTeam));
            assertEquals(event.getLivestats(), LiveListTest.text(board, R.id.eventResultPart1) + " - " + LiveListTest.text(board, R.id.eventResultPart2));
            assertTrue(details.findViewById(R.id.voteDisplay).isShown());
            // Clicking the vote display must request VotesOnMapActivity.
            details.findViewById(R.id.voteDisplay).performClick();
            assertEquals(VotesOnMapActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        } finally {
            AppRunner.server().advance(-120);
        }
    }

    @Test
    public void voteIsStoredAndTheCountsComeBack() throws Exception {
        Activity details = tap("details-vote", "notstarted");
        View home = details.findViewById(R.id.voteButton_Home);
        // The first click casts a home vote; after settle, VotingStatusStorage must hold the home
        // team's id, as a string, for this match.
        home.performClick();
        AppRunner.settle(details);
        assertEquals(String.valueOf(event.getHomeId()), VotingStatusStorage.isAlreadyVotedForMatch(details, event.getId()));
        // The counts must have come back: a percentage other than "0%" and a visible share
        // indicator.
        assertNotEquals("0%", LiveListTest.text(home, R.id.votesPercents));
        assertTrue(home.findViewById(R.id.votesShareIndicator).isShown());
        // A second click on the voted button must start a chooser intent instead of voting again.
        home.performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(details).getNextStartedActivity().getAction());
    }

    @Test
    public void voteThatFailedCanBeCastAgain() throws Exception {
        Activity details = tap("details-vote-down", "notstarted");
        // The vote is tried with the server stopped; server() in finally starts it again even if
        // the click throws.
        AppRunner.stopServer();
        try {
            details.findViewById(R.id.voteButton_Home).performClick();
            AppRunner.settle(details);
        } finally {
            AppRunner.server();
        }
        // The retry must store the home team id, so the failed attempt must not have counted as a
        // vote.
        details.findViewById(R.id.voteButton_Home).performClick();
        AppRunner.settle(details);
        assertEquals(String.valueOf(event.getHomeId()), VotingStatusStorage.isAlreadyVotedForMatch(details, event.getId()));
    }

    @Test
    public void refreshButtonShowsTheNewScoreAtOnce() throws Exception {
        // Needs an inprogress match so that the score can change.
        Activity details = tap("details-refresh", "inprogress");
        View board = details.findViewById(R.id.topScore);
        // The score is read before advance; only the refresh click and settle run before it must
        // differ.
        String before = LiveListTest.text(board, R.id.eventResultPart1) + " - " + LiveListTest.text(board, R.id.eventResultPart2);
        AppRunner.server().advance(120);
        try {
            details.findViewById(android.R.id.button2).performClick();
            AppRunner.settle(details);
            assertNotEquals(before, LiveListTest.text(board, R.id.eventResultPart1) + " - " + LiveListTest.text(board, R.id.eventResultPart2));
        } finally {
            AppRunner.server().advance(-120);
        }
    }

    @Test
    public void alertsButtonOpensTheMatchAlertsDialog() throws Exception {
        Activity details = tap("details-alerts", "notstarted");
        // manageAlerts must open a dialog whose texts include the home team name.
        details.findViewById(R.id.manageAlerts).performClick();
        AppRunner.settle(details);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The texts are joined by List.toString, so a substring match is enough.
        assertTrue(AppRunner.texts(dialog.getWindow().getDecorView()).toString().contains(event.getHomeName()));
    }

    @Test
    public void lineupShowsBothSides() throws Exception {
        Activity details = tap("details-lineup", "notstarted");
        ((ViewPager) details.findViewById(R.id.awesomepager)).setCurrentItem(1);
        AppRunner.settle(details);
        List<String> home = names(details.findViewById(R.id.teamHomeContainer));
        // The away selector is clicked before reading teamAwayContainer, because collect counts
        // only shown views.
        details.findViewById(R.id.lineup_selector_away).performClick();
        AppRunner.settle(details);
        List<String> away = names(details.findViewById(R.id.teamAwayContainer));
        // Each side must have eleven names, and retainAll must leave no name common to both sides.
        assertEquals(11, home.size());
        assertEquals(11, away.size());
        home.retainAll(away);
        assertTrue(home.isEmpty());
    }

    /**
     * Collects the shown LineupPlayerName texts under side, depth first in child order.
     */
    private static List<String> names(View side) {
        List<String> names = new ArrayList<String>();
        collect(side, names);
        return names;
    }

    private static void collect(View v, List<String> names) {
        // Only shown views count, so a hidden side or row adds nothing.
        if (v.getId() == R.id.LineupPlayerName && v.isShown()) names.add(LiveListTest.text((View) v.getParent(), R.id.LineupPlayerName));
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), names);
        }
    }
}
