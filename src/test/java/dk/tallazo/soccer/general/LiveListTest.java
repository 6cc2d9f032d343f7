/*
 * Drives the app in Robolectric from its launcher to the Live screen and checks today's list
 * against the data the server sends. openLive sets the device id, follows the start to the news
 * screen and opens Live through the action bar. rows then pairs each laid-out match row with the
 * SoccerEvent its adapter holds, and checkRows and tickAlert both build on that map. Tests that
 * call advance(120) on the server undo it with advance(-120) in a finally block, and the alert
 * tests read the server's record of the device through server.
 */
package dk.tallazo.soccer.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.soccer.general.adapters.LivelistTodayAdapter;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;
import dk.tallazo.soccer.general.news.GeneralSoccerNewsListFragmentActivity;

/** Live from the action bar: today's matches of the server, by tournament, with scores; refresh; match alerts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LiveListTest {

    /** Starts the app from its launcher as the given device and opens Live from the action bar's navigation. */
    static Activity openLive(String device) throws Exception {
        // Called before the device id is stored and the app is started, so the launch below has a
        // server to sync with.
        AppRunner.server();
        // Each test passes a device name of its own, and server below queries with the same name,
        // so what one test records is looked up under that test's device.
        Properties.getDefaultProperties().put("clientToken.deviceID", device, true);
        Activity news = AppRunner.startAndFollow(AppRunner.launcher(), GeneralSoccerNewsListFragmentActivity.class);
        ((SherlockFragmentActivity) news).getSupportActionBar().setSelectedNavigationItem(1);
        // Gives the navigation callback time to request the Live activity. Robolectric only
        // records that request, so the intent is taken from the news activity and launched here.
        AppRunner.idle(200);
        Activity live = AppRunner.launch(shadowOf(news).getNextStartedActivity());
        AppRunner.settle(live);
        return live;
    }

    /** The rows of the Today page with their matches, checked against the tournament header above them. */
    static Map<View, SoccerEvent> rows(Activity live) {
        // A LinkedHashMap keeps the rows in on-screen order, so the first entry is the topmost
        // laid-out row.
        Map<View, SoccerEvent> rows = new LinkedHashMap<View, SoccerEvent>();
        ViewGroup pager = live.findViewById(R.id.awesomepager);
        // The pager's children can include neighbouring pages; only the page whose list uses
        // LivelistTodayAdapter is read.
        for (int p = 0; p < pager.getChildCount(); p++) {
            ExpandableListView list = pager.getChildAt(p).findViewById(android.R.id.list);
            ExpandableListAdapter adapter = list.getExpandableListAdapter();
            if (!(adapter instanceof LivelistTodayAdapter)) continue;
            // Header rows and match rows come in one child sequence. header holds the last
            // tournament name seen, so each match row is checked against the header above it; a
            // match row before any header is compared with null.
            String header = null;
            // getChildCount covers only rows that are laid out, which is why the class asks for an
            // h2000dp-tall screen.
            for (int i = 0; i < list.getChildCount(); i++) {
                View v = list.getChildAt(i);
                if (v.findViewById(R.id.countryName) != null) header = text(v, R.id.countryName);
                // Rows without tag1, such as headers, carry no match; tag1 and tag2 are passed to
                // getChild as the group and child positions.
                if (v.getTag(R.id.tag1) == null) continue;
                SoccerEvent e = (SoccerEvent) adapter.getChild((Integer) v.getTag(R.id.tag1), (Integer) v.getTag(R.id.tag2));
                assertEquals(e.getTournament(), header);
                rows.put(v, e);
            }
        }
        return rows;
    }

    /**
     * Reads the text of a TextView below v; fails with a ClassCastException if the id names
     * another kind of view, and with a NullPointerException if no such view exists.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Fetches one server method's raw reply for the given device, decoded as UTF-8.
     * try-with-resources closes the stream, and method goes into the query unencoded.
     */
    static String server(String device, String method) throws Exception {
        try (InputStream in = new URL("http://sync.example/mpxmob/async?clientToken.deviceID=" + device + "&methodId=" + method).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Each row shows its teams, and the server's score once started, else the kick-off time and odds; returns id -> status. */
    private static Map<Integer, String> checkRows(Activity live) {
        Map<Integer, String> states = new LinkedHashMap<Integer, String>();
        for (Map.Entry<View, SoccerEvent> row : rows(live).entrySet()) {
            View v = row.getKey();
            SoccerEvent e = row.getValue();
            assertEquals(e.getHomeName(), text(v, R.id.teamA));
            assertEquals(e.getAwayName(), text(v, R.id.teamB));
            // Not-started matches must show a kick-off time and odds beginning with "1: ". Every
            // other status must show the score, whose two halves joined with " - " equal
            // getLivestats; for example, "2" and "1" for "2 - 1".
            if ("notstarted".equals(e.getStatus_type())) {
                assertTrue(v.findViewById(R.id.time).isShown());
                assertTrue(text(v, R.id.odds_str).startsWith("1: "));
            } else {
                assertEquals(e.getLivestats(), text(v, R.id.teamACount) + " - " + text(v, R.id.teamBCount));
            }
            // The value joins status and score, for example "inprogress 2 - 1", so a change in
            // either makes the before and after maps differ.
            states.put(e.getId(), e.getStatus_type() + " " + e.getLivestats());
        }
        return states;
    }

    @Test
    public void todayShowsServersMatchesByTournamentWithScoresAndRefreshShowsTheNewState() throws Exception {
        Activity live = openLive("livelist-today");
        Map<Integer, String> before = checkRows(live);
        // A non-empty list is needed, or the comparison after refresh would prove nothing.
        assertFalse(before.isEmpty());
        // advance(-120) in finally runs even when an assertion fails, so other tests see the
        // server as it was.
        AppRunner.server().advance(120);
        try {
            // Clicks android.R.id.button2, the refresh control the test name refers to; settle
            // lets the reload finish.
            live.findViewById(android.R.id.button2).performClick();
            AppRunner.settle(live);
            Map<Integer, String> after = checkRows(live);
            // The same matches must come back, with at least one changed status or score.
            assertEquals(before.keySet(), after.keySet());
            assertNotEquals(before, after);
        } finally {
            AppRunner.server().advance(-120);
        }
    }

    /** Ticks the alert box of the first match that offers one; returns its alert id. */
    private static String tickAlert(Activity live) {
        // Walks the rows top to bottom and acts only on the first one whose alert box is shown.
        for (Map.Entry<View, SoccerEvent> row : rows(live).entrySet()) {
            if (!row.getKey().findViewById(R.id.startAlert).isShown()) continue;
            row.getKey().findViewById(R.id.startAlert).performClick();
            // Five idle seconds leave room for the request to the server and for the list to be
            // redrawn.
            for (int i = 0; i < 5; i++) AppRunner.idle(1000);
            // The map is rebuilt after the wait and the match is found again by id, not by the old
            // view, so the check sees the row as it is now drawn.
            for (Map.Entry<View, SoccerEvent> now : rows(live).entrySet()) {
                if (now.getValue().getId().equals(row.getValue().getId())) {
                    CheckedTextView box = now.getKey().findViewById(R.id.startAlert);
                    // The label must match the state: stop_alert when the box is checked,
                    // start_alert when it is not.
                    assertEquals(live.getString(box.isChecked() ? R.string.stop_alert : R.string.start_alert), box.getText().toString());
                    // Returns, for example, "on match_42"; callers strip the prefix with
                    // substring(3) or substring(4) to get the alert id.
                    return (box.isChecked() ? "on " : "off ") + "match_" + now.getValue().getId();
                }
            }
        }
        // Reached when no laid-out row shows an alert box.
        throw new AssertionError("no match offers an alert");
    }

    @Test
    public void alertBoxSendsTheMatchAlertWhenAlertsArePaid() throws Exception {
        Activity live = openLive("livelist-paid");
        // The receipt is recorded for this device before the tick, with a time 86400000 ms (one
        // day) ahead of now.
        AppRunner.server().recordReceipt("livelist-paid", "alerts_subscription", System.currentTimeMillis() + 86400000L);
        String alert = tickAlert(live);
        assertTrue(alert.startsWith("on "));
        // substring(3) drops "on ", leaving match_<id>, which must appear as an alertId in the
        // server's getDeviceAlerts reply.
        assertTrue(server("livelist-paid", "getDeviceAlerts").contains("\"alertId\":\"" + alert.substring(3) + "\""));
    }

    @Test
    public void alertBoxTurnsBackAndOffersToBuyWhenAlertsAreNotPaid() throws Exception {
        Activity live = openLive("livelist-unpaid");
        String alert = tickAlert(live);
        // Without a receipt, the box must end unchecked, the server must hold no alert for the
        // match, and a dialog must be showing.
        assertTrue(alert.startsWith("off "));
        // substring(4) drops "off ".
        assertFalse(server("livelist-unpaid", "getDeviceAlerts").contains(alert.substring(4)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
