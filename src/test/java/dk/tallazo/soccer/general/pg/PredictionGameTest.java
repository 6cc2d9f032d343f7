/*
 * Robolectric tests of the prediction game, driven from the app's launch against the stub server.
 * dashboard clears the static session field by reflection and reaches DashboardActivity through
 * the news list's navigation or through a push extra. It then presses the login button if the
 * login dialog is shown. open taps a dashboard tile and returns the dialog fragment added under
 * its simple class name as tag. The tests read views and adapters of these dialogs and their child
 * fragments, and some check server state directly, through a reflected alerts list or requests
 * sent by URL.
 */
package dk.tallazo.soccer.general.pg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dk.tallazo.soccer.general.AppRunner;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.c2dm.SoccerPushNotification;
import dk.tallazo.soccer.general.logic.ManagerHolder;
import dk.tallazo.soccer.general.news.GeneralSoccerNewsListFragmentActivity;
import dk.tallazo.soccer.general.pg.activities.dialogs.CompetitionPagerDialogFragment;
import dk.tallazo.soccer.general.pg.activities.dialogs.FriendsListPagerDialogFragment;
import dk.tallazo.soccer.general.pg.activities.dialogs.LeaderboardPagerDialogFragment;
import dk.tallazo.soccer.general.pg.activities.dialogs.LeagueLeaderboardPagerDialogFragment;
import dk.tallazo.soccer.general.pg.activities.dialogs.LeaguesDialogFragment;
import dk.tallazo.soccer.general.pg.activities.fragments.dialogs.PrivateLeagueDialogFragment;
import dk.tallazo.soccer.general.pg.activities.fragments.dialogs.WebViewDialogFragment;
import dk.tallazo.soccer.general.pg.betting.model.entities.BettingSlipSet;
import dk.tallazo.soccer.general.pg.competition.activities.fragments.CompetitionFriendsFragment;
import dk.tallazo.soccer.general.pg.competition.activities.fragments.dialogs.CompetitionDialogFragment2;
import dk.tallazo.soccer.general.pg.competition.activities.fragments.dialogs.SavedCompetitionDialogFragment;
import dk.tallazo.soccer.general.pg.dashboard.activities.DashboardActivity;
import dk.tallazo.soccer.general.pg.dashboard.activities.fragments.DT_FacebookFragment;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialGroup;
import dk.tallazo.soccer.general.pg.v2.facebook.logic.MPXFacebookManager;
import dk.tallazo.soccer.general.pg.voting.model.entites.UserScore;
import stubserver.Main;

/** The prediction game from the program's start, against the replacement server and the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PredictionGameTest {

    /** The launcher, then the navigation's prediction game item (or the push's own way there); signs in when asked. */
    static DashboardActivity dashboard(SoccerPushNotification push) throws Exception {
        AppRunner.server();
        // a new process: no Facebook session yet (the app's properties start empty in each test)
        Field session = MPXFacebookManager.class.getDeclaredField("facebook");
        session.setAccessible(true);
        session.set(null, null);
        Intent launcher = AppRunner.launcher();
        DashboardActivity dash;
        // With a push, its extra on the launcher intent leads the start to the dashboard. Without
        // one, the news list's action bar navigation item 4 starts it.
        if (push != null) {
            dash = (DashboardActivity) AppRunner.startAndFollow(launcher.putExtra("gcm.pushNotification", push), DashboardActivity.class);
        } else {
            Activity news = AppRunner.startAndFollow(launcher, GeneralSoccerNewsListFragmentActivity.class);
            ((SherlockFragmentActivity) news).getSupportActionBar().setSelectedNavigationItem(4);
            AppRunner.idle(100);
            // Selecting the navigation item only records the started intent, so the dashboard is
            // launched by hand and settled.
            dash = (DashboardActivity) AppRunner.launch(shadowOf(news).getNextStartedActivity());
            AppRunner.settle(dash);
        }
        // The login dialog is looked up by tag. When it is missing or not added, no sign-in is
        // attempted.
        DialogFragment login = find(dash.getSupportFragmentManager(), "FacebookDialogFragment");
        if (login != null && login.isAdded()) {
            login.getView().findViewById(R.id.fb_login_button).performClick();
            AppRunner.settle(dash);
        }
        return dash;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(FragmentManager fm, String tag) {
        // The cast is unchecked, so a fragment of another type fails with ClassCastException at
        // the caller's assignment. An unknown tag gives null.
        return (T) fm.findFragmentByTag(tag);
    }

    static DialogFragment open(DashboardActivity dash, int tile, Class<?> dialog) {
        // The tap is followed by a settle so the dialog is added before it is looked up by its
        // simple class name.
        dash.findViewById(tile).performClick();
        AppRunner.settle(dash);
        return find(dash.getSupportFragmentManager(), dialog.getSimpleName());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The bound rows of an expandable list, group by group. */
    static List<View> rows(ExpandableListView list) {
        // getChildView binds a fresh row for every child of every group, whether expanded or on
        // screen. Group header rows are not included.
        List<View> out = new ArrayList<View>();
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) for (int c = 0; c < a.getChildrenCount(g); c++) out.add(a.getChildView(g, c, false, null, list));
        return out;
    }

    @Test
    public void dashboardShowsRoundAndRankAfterLogin() throws Exception {
        DashboardActivity dash = dashboard(null);
        // Sign-in is expected to give the user a positive id and an own friends group.
        assertTrue(fb().getMyMPXSocialUserId() > 0);
        assertTrue("own friends group", fb().getMyGroupId() > 0);
        View root = dash.getWindow().getDecorView();
        List<String> texts = AppRunner.texts(root);
        // The round line depends on the server's clock, so both wordings are accepted, and the
        // list is printed on failure.
        assertTrue(texts.toString(), texts.contains("Round not started") || texts.toString().matches(".*Round started, Runde \\d+, .*"));
        assertTrue(Integer.parseInt(text(root, R.id.my_rank)) > 0);
        assertEquals("5", text(root, R.id.friends_count));

        DialogFragment info = open(dash, R.id.se_pramier, WebViewDialogFragment.class);
        // The tile opens the web dialog on the url_prices string.
        assertEquals(dash.getString(R.string.url_prices), shadowOf((WebView) info.getView().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void picksSavedOnTheCouponComeBackOnReopening() throws Exception {
        SoccerPushNotification push = new SoccerPushNotification();
        // A push carrying round 101 makes the start open the coupon directly.
        push.setRoundId("101");
        DashboardActivity dash = dashboard(push);
        DialogFragment coupon = find(dash.getSupportFragmentManager(), "CompetitionPagerDialogFragment");
        assertNotNull("the push opens the coupon", coupon);
        ListView list = (ListView) coupon.getView().findViewById(R.id.listview);
        int picked = -1;
        // Binds rows from the adapter, so rows off screen count too. It picks the first row whose
        // draw button exists and is enabled; picked stays -1 when none does.
        for (int i = 0; i < list.getAdapter().getCount() && picked < 0; i++) {
            View draw = list.getAdapter().getView(i, null, list).findViewById(R.id.odd_draw);
            if (draw != null && draw.isEnabled()) {
                draw.performClick();
                picked = i;
            }
        }
        assertTrue("a match still to play", picked > 0);
        coupon.getView().findViewById(R.id.button_play).performClick();
        AppRunner.settle(dash);
        // The saved confirmation is a child of the coupon's first child fragment, not of the
        // activity.
        Fragment own = coupon.getChildFragmentManager().getFragments().get(0);
        assertNotNull(find(own.getChildFragmentManager(), SavedCompetitionDialogFragment.class.getSimpleName()));

        coupon.getView().findViewById(R.id.button_close).performClick();
        AppRunner.settle(dash);
        assertTrue(AppRunner.texts(dash.getWindow().getDecorView()).contains("Round started"));
        // Reopening from the tile builds the coupon again from saved data.
        coupon = open(dash, R.id.dt_bettingslip, CompetitionPagerDialogFragment.class);
        list = (ListView) coupon.getView().findViewById(R.id.listview);
        // The picked row reads back team id 0 after reopening.
        assertEquals(0, ((BettingSlipSet) list.getAdapter().getItem(picked)).getTeamId());

        // a friend's coupon from the friends' coupons tab opens read-only
        ViewPager pager = (ViewPager) coupon.getView().findViewById(R.id.viewpager2);
        // Page 1 of the coupon's inner pager is the friends' coupons, held by the coupon's second
        // child fragment.
        pager.setCurrentItem(1);
        AppRunner.settle(dash);
        Fragment friends = coupon.getChildFragmentManager().getFragments().get(1);
        ListView friendList = (ListView) friends.getView().findViewById(android.R.id.list);
        // A null view at position 0 is passed, as the item click handling does not need the row.
        friendList.performItemClick(null, 0, 0);
        AppRunner.settle(dash);
        DialogFragment friendCoupon = find(friends.getChildFragmentManager(), CompetitionDialogFragment2.class.getSimpleName());
        View friendView = friendCoupon.getView();
        assertEquals("Anna Berg", text(friendView, R.id.bs_profile_name));
        // The friend's coupon does not show the layout with the save controls.
        assertFalse(friendView.findViewById(R.id.gem_kupon_layout).isShown());
    }

    @Test
    public void leaderboardListsUsersInTheOrderOfTheirPoints() throws Exception {
        Main server = AppRunner.server();
        // With this setting the list holds 3 rows at first and 5 after one pull up. The finally
        // block sets it back to null so later tests get the server default.
        server.setSetting("int.leaderboard_count", "2");
        try {
            DashboardActivity dash = dashboard(null);
            DialogFragment board = open(dash, R.id.dt_leaderboard, LeaderboardPagerDialogFragment.class);
            Fragment season = board.getChildFragmentManager().getFragments().get(0);
            ViewPager pages = (ViewPager) season.getView().findViewById(R.id.viewpager);
            // The last child of the pager is taken as the all-users list.
            ListView all = (ListView) pages.getChildAt(pages.getChildCount() - 1).findViewById(android.R.id.list);
            assertEquals(3, all.getAdapter().getCount());
            // Drags 300 pixels up from the list's middle, then settles so the next page arrives.
            pull(all, -300);
            AppRunner.settle(dash);
            assertEquals(5, all.getAdapter().getCount());
            // Row 0 is the signed-in user. The order check starts at row 2, so row 1 is compared
            // only from there on: ratings rise and scores never rise.
            assertEquals(fb().getMyMPXSocialUserId(), ((UserScore) all.getAdapter().getItem(0)).getUserId().intValue());
            for (int i = 2; i < all.getAdapter().getCount(); i++) {
                UserScore before = (UserScore) all.getAdapter().getItem(i - 1), row = (UserScore) all.getAdapter().getItem(i);
                assertTrue(before.getRating() < row.getRating());
                assertTrue(before.getScore() >= row.getScore());
            }
            assertTrue(((UserScore) all.getAdapter().getItem(1)).getScore() > 0);
        } finally {
            server.setSetting("int.leaderboard_count", null);
        }
    }

    /** Drags a finger over the list: negative distances pull up (load more). */
    static void pull(View list, int distance) {
        // The three events are 50 ms apart, and the move and the up both end at y + distance, so a
        // negative distance drags upward.
        long t = SystemClock.uptimeMillis();
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y + distance, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y + distance, 0));
    }

    @Test
    public void friendsInviteAndPoke() throws Exception {
        DashboardActivity dash = dashboard(null);
        // Page 1 is selected, but every pager child holding an expandable list is searched,
        // because its rows are bound from the adapter anyway.
        DialogFragment friends = open(dash, R.id.dt_facebook, FriendsListPagerDialogFragment.class);
        ViewPager pager = (ViewPager) friends.getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        AppRunner.settle(dash);
        View poke = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View list = pager.getChildAt(i).findViewById(android.R.id.list);
            if (!(list instanceof ExpandableListView)) continue;
            for (View row : rows((ExpandableListView) list)) {
                // While going through the rows, one friend's follow button is kept and another
                // friend's invite is pressed.
                if (text(row, R.id.social_name).equals("Gitte Juhl")) poke = row.findViewById(R.id.friend_follow);
                if (text(row, R.id.social_name).equals("Eva Lindholm")) row.findViewById(R.id.friend_invite).performClick();
            }
        }
        // Before the poke, the button shows the prik string.
        assertEquals(dash.getString(R.string.prik), ((TextView) poke).getText().toString());
        poke.performClick();
        AppRunner.settle(dash);
        // The server's alerts are expected to include an entry made of that id and the wall alert
        // text.
        assertTrue(alerts().contains("200007:" + dash.getString(R.string.postOnWall_text_alert)));
    }

    @SuppressWarnings("unchecked")
    static List<String> alerts() throws Exception {
        // Reads the server's game object and its alerts list by reflection. The field value is a
        // reference, so this is the server's own list.
        Field game = Main.class.getDeclaredField("game");
        game.setAccessible(true);
        Object g = game.get(AppRunner.server());
        Field alerts = g.getClass().getDeclaredField("alerts");
        alerts.setAccessible(true);
        return (List<String>) alerts.get(g);
    }

    @Test
    public void privateLeagueWithFriendsShowsAndItsInvitationCanBeAccepted() throws Exception {
        DashboardActivity dash = dashboard(null);
        DialogFragment leagues = open(dash, R.id.dt_leagues, LeaguesDialogFragment.class);
        leagues.getView().findViewById(R.id.new_league).performClick();
        AppRunner.settle(dash);
        PrivateLeagueDialogFragment create = find(leagues.getChildFragmentManager(), PrivateLeagueDialogFragment.class.getSimpleName());
        // nanoTime keeps the name apart from leagues that earlier tests left on the server.
        String name = "Liga " + System.nanoTime();
        ((EditText) create.getView().findViewById(R.id.groupName)).setText(name);
        for (View row : rows((ExpandableListView) create.getView().findViewById(android.R.id.list))) {
            // Ticks two friends by name.
            if (text(row, R.id.social_name).matches("Anna Berg|Bo Kragh")) row.findViewById(R.id.friendChkBox).performClick();
        }
        create.getView().findViewById(R.id.button_create_league).performClick();
        AppRunner.settle(dash);
        // a friend, Anna, invites me to her league from her own device
        String fb = RuntimeEnvironment.getApplication().getString(R.string.facebook_app_id);
        // This request goes straight to the server, as from another user's device, and creates a
        // league that invites the signed-in user.
        new URL("http://sync.example/mpxmob/async?methodId=socialCreateGroup&clientSocial.appID=" + fb
                + "&clientSocial.socialUserId=200001&groupName=Annas+liga&state=invited&socialFriendsIds=200001,"
                + fb().getMySocialId()).openStream().close();

        // The leagues dialog is reopened so its list loads again with the invitation.
        leagues.dismiss();
        leagues = open(dash, R.id.dt_leagues, LeaguesDialogFragment.class);
        ExpandableListView list = (ExpandableListView) leagues.getView().findViewById(android.R.id.list);
        List<String> mine = new ArrayList<String>();
        View invitation = null;
        // the rows as the shown dialog lays them out, from its top and then scrolled to its end
        for (int end = 0; end < 2; end++, list.setSelection(list.getCount() - 1), AppRunner.idle(100)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (!row.isShown() || row.findViewById(R.id.groupName) == null) continue;
                mine.add(text(row, R.id.groupName));
                // The invitation is the row with that name whose buttons are visible.
                if (text(row, R.id.groupName).equals("Annas liga") && row.findViewById(R.id.buttons_layout).getVisibility() == View.VISIBLE) invitation = row;
            }
        }
        assertTrue(mine.toString(), mine.contains(name));
        invitation.findViewById(R.id.accept_bt).performClick();
        AppRunner.settle(dash);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // After accepting, the first child of group 1 is that league, in state accepted.
        assertEquals("Annas liga", ((SocialGroup) a.getChild(1, 0)).groupName);
        assertEquals("accepted", ((SocialGroup) a.getChild(1, 0)).state);

        // the owner's league opens its leaderboard, with the edit button
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, a.getChildrenCount(0) - 1)), 0);
        AppRunner.settle(dash);
        DialogFragment board = find(leagues.getChildFragmentManager(), LeaderboardPagerDialogFragment.class.getSimpleName());
        assertTrue(board instanceof LeagueLeaderboardPagerDialogFragment);
        assertEquals(View.VISIBLE, board.getView().findViewById(R.id.edit_button).getVisibility());
    }

    static MPXFacebookManager fb() {
        return ManagerHolder.getInstance_2().getMPXFacebookManager();
    }

    @Test
    public void dashboardTilesAreNotDoubledWhenTheScreenIsRecreated() throws Exception {
        DashboardActivity first = dashboard(null);
        // A second dashboard from the same intent is recreated. Only one added friends tile may
        // remain.
        ActivityController<DashboardActivity> c = Robolectric.buildActivity(DashboardActivity.class, new Intent(first.getIntent())).setup().visible();
        AppRunner.settle(c.get());
        c.recreate();
        AppRunner.settle(c.get());
        int tiles = 0;
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof DT_FacebookFragment && f.isAdded()) tiles++;
        }
        assertEquals(1, tiles);
    }

    @Test
    public void dialogsShownWhenTheScreenIsRecreatedComeBackWithTheirContent() throws Exception {
        DashboardActivity first = dashboard(null);
        String fb = RuntimeEnvironment.getApplication().getString(R.string.facebook_app_id);
        String name = "Liga" + System.nanoTime();
        // Creates a league owned by the signed-in user on the server before the dashboard loads.
        new URL("http://sync.example/mpxmob/async?methodId=socialCreateGroup&clientSocial.appID=" + fb + "&clientSocial.socialUserId="
                + fb().getMySocialId() + "&groupName=" + name + "&socialFriendsIds=200001").openStream().close();
        ActivityController<DashboardActivity> c = Robolectric.buildActivity(DashboardActivity.class, new Intent(first.getIntent())).setup().visible();
        DashboardActivity dash = c.get();
        AppRunner.settle(dash);
        open(dash, R.id.info, WebViewDialogFragment.class);
        open(dash, R.id.dt_leaderboard, LeaderboardPagerDialogFragment.class);
        DialogFragment leagues = open(dash, R.id.dt_leagues, LeaguesDialogFragment.class);
        ExpandableListView list = (ExpandableListView) leagues.getView().findViewById(android.R.id.list);
        int mine = 0;
        while (!((SocialGroup) list.getExpandableListAdapter().getChild(0, mine)).groupName.equals(name)) mine++;
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, mine)), 0);
        AppRunner.settle(dash);
        DialogFragment board = find(leagues.getChildFragmentManager(), LeaderboardPagerDialogFragment.class.getSimpleName());
        board.getView().findViewById(R.id.edit_button).performClick();
        // A saved-coupon dialog with given values is shown under the tag saved, so its round text
        // can be checked after recreating.
        new SavedCompetitionDialogFragment("3", "1.5", "5", "1/1", "12:00", "Runde 1").show(dash.getSupportFragmentManager(), "saved");
        AppRunner.settle(dash);

        // After recreating, every dialog is looked up again in the new activity's fragment
        // managers rather than through the old references.
        c.recreate();
        dash = c.get();
        AppRunner.settle(dash);
        FragmentManager fm = dash.getSupportFragmentManager();
        DialogFragment info = find(fm, WebViewDialogFragment.class.getSimpleName());
        // The web dialog reloads its url from saved state, here the url_info string.
        assertEquals(dash.getString(R.string.url_info), shadowOf((WebView) info.getView().findViewById(R.id.webview)).getLastLoadedUrl());
        Fragment season = ((DialogFragment) find(fm, LeaderboardPagerDialogFragment.class.getSimpleName())).getChildFragmentManager().getFragments().get(0);
        ViewPager pages = (ViewPager) season.getView().findViewById(R.id.viewpager);
        assertTrue(((ListView) pages.getChildAt(pages.getChildCount() - 1).findViewById(android.R.id.list)).getAdapter().getCount() > 0);
        // Nested dialogs come back inside their parents' child fragment managers.
        board = find(((DialogFragment) find(fm, LeaguesDialogFragment.class.getSimpleName())).getChildFragmentManager(),
                LeaderboardPagerDialogFragment.class.getSimpleName());
        assertEquals(View.VISIBLE, board.getView().findViewById(R.id.edit_button).getVisibility());
        DialogFragment edit = find(board.getChildFragmentManager(), PrivateLeagueDialogFragment.class.getSimpleName());
        assertEquals(name, text(edit.getView(), R.id.leagueNameTitle));
        assertEquals("Runde 1", text(((DialogFragment) find(fm, "saved")).getView(), R.id.round));
    }

    @Test
    public void signingInFromTheFriendsCouponsTabStaysOnThatTab() throws Exception {
        DashboardActivity dash = dashboard(null);
        DialogFragment coupon = open(dash, R.id.dt_bettingslip, CompetitionPagerDialogFragment.class);
        // The session is cleared only after the coupon is open, so switching to the friends tab
        // asks for a login.
        Field session = MPXFacebookManager.class.getDeclaredField("facebook");
        session.setAccessible(true);
        session.set(null, null);
        ViewPager pager = (ViewPager) coupon.getView().findViewById(R.id.viewpager2);
        pager.setCurrentItem(1);
        AppRunner.settle(dash);
        DialogFragment login = find(dash.getSupportFragmentManager(), "FacebookDialogFragment");
        assertNotNull("the friends' coupons ask for a login", login);
        login.getView().findViewById(R.id.fb_login_button).performClick();
        AppRunner.settle(dash);
        // The login dialog goes away after signing in, and the pager stays on the friends tab.
        assertFalse(login.isAdded());
        assertEquals(1, pager.getCurrentItem());

        // the friends' coupons load again on request
        CompetitionFriendsFragment friends = (CompetitionFriendsFragment) coupon.getChildFragmentManager().getFragments().get(1);
        // restartLoader is called directly to load the friends' coupons again, and the list is
        // then expected to be visible.
        friends.restartLoader();
        AppRunner.settle(dash);
        assertEquals(View.VISIBLE, friends.getView().findViewById(android.R.id.list).getVisibility());
    }
}
