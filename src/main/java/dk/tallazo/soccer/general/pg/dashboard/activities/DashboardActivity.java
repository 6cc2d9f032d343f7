/*
 * Drives the game dashboard screen: it adds four tile fragments, wires their click handlers to
 * open dialogs, and fills counters and round-status panels from background loaders. Each start of
 * the activity either shows a Facebook login dialog or calls refreshDashboard, whose login
 * callback refreshes too. A refresh loads the current competition round first; only when a round
 * arrives are the friends, leagues and rank loaders started and, inside the round's time window,
 * the slips loader. The held competitionRound is shared by the loader callbacks and the tile
 * dialogs, and registered consumers are told of each new round.
 */
package dk.tallazo.soccer.general.pg.dashboard.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.Facebook;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.actionbar.SoccerABNavigationListItem;
import dk.tallazo.soccer.general.c2dm.SoccerPushNotification;
import dk.tallazo.soccer.general.logic.ManagerHolder;
import dk.tallazo.soccer.general.pg.activities.DSBaseActivity;
import dk.tallazo.soccer.general.pg.activities.async.AsyncLeaguesLoader;
import dk.tallazo.soccer.general.pg.activities.async.FriendListAsyncTaskLoader;
import dk.tallazo.soccer.general.pg.activities.dialogs.CompetitionPagerDialogFragment;
import dk.tallazo.soccer.general.pg.activities.dialogs.FriendsListPagerDialogFragment;
import dk.tallazo.soccer.general.pg.activities.dialogs.LeaderboardPagerDialogFragment;
import dk.tallazo.soccer.general.pg.activities.dialogs.LeaguesDialogFragment;
import dk.tallazo.soccer.general.pg.activities.fragments.dialogs.WebViewDialogFragment;
import dk.tallazo.soccer.general.pg.betting.model.entities.BettingSlip;
import dk.tallazo.soccer.general.pg.competition.activities.ICompetitionManagable;
import dk.tallazo.soccer.general.pg.competition.activities.async.AsyncCompetitionCurrentRoundLoader;
import dk.tallazo.soccer.general.pg.competition.activities.async.AsyncCompetitionFriendsSlipsLoader;
import dk.tallazo.soccer.general.pg.competition.activities.async.AsyncMyLeaderboardRankLoader;
import dk.tallazo.soccer.general.pg.competition.model.entities.CompetitionRound;
import dk.tallazo.soccer.general.pg.dashboard.activities.fragments.DTBaseFragment;
import dk.tallazo.soccer.general.pg.dashboard.activities.fragments.DT_BettingslipFragment;
import dk.tallazo.soccer.general.pg.dashboard.activities.fragments.DT_FacebookFragment;
import dk.tallazo.soccer.general.pg.dashboard.activities.fragments.DT_LeaderboardFragment;
import dk.tallazo.soccer.general.pg.dashboard.activities.fragments.DT_LeaguesFragment;
import dk.tallazo.soccer.general.pg.sportplatform.core.activities.fragments.dialogs.FacebookDialogFragment;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.vo.FollowerCandidateDescriptor;
import dk.tallazo.soccer.general.pg.v2.facebook.InitDeviceAppCallerFacebookDialogListener;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.MPXSocialResponce;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialGroup;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialGroupMember;
import dk.tallazo.soccer.general.pg.v2.facebook.logic.MPXFacebookManager;
import dk.tallazo.soccer.general.pg.voting.model.entites.UserScore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class DashboardActivity extends DSBaseActivity implements
        OnClickListener, ICompetitionManagable, IRefreshableDashboard {
    /**
     * Event name passed to onAnalyticEvent each time the activity starts.
     */
    private static final String TRACKING_ID = "Prediction Champ";
    /**
     * Message code handled by the handler below; receiving it simulates a tap on the betting slip
     * tile.
     */
    public static final int MSG_SHOW_DIALOG = 3525;
    /**
     * Milliseconds in a minute (60 × 1000 = 60,000); DAY is 60,000 × 1440 = 86,400,000 ms.
     */
    public static final int MINUTE = 60 * 1000;
    public static final int DAY = MINUTE * 1440;
    private static final String LOG_TAG = DashboardActivity.class.getSimpleName();

    public static final String COMPETITION_SEASON_START_DATE = "COMPETITION_SEASON_START_DATE";
    /**
     * Keys under which the loaded round's start time, end time (epoch milliseconds) and name are
     * written to the default properties.
     */
    public static final String COMPETITION_ROUND_START_DATE = "COMPETITION_ROUND_START_DATE";
    public static final String COMPETITION_ROUND_END_DATE = "COMPETITION_ROUND_END_DATE";
    public static final String COMPETITION_ROUND_NAME = "COMPETITION_ROUND_NAME";
    public static final String FRIENDS_SLIPS_LATEST_OPENED_DATE = "FRIENDS_SLIPS_LATEST_OPENED_DATE";
    public static String FRIENDS_SLIPS_CURRENT_OPENED_DATE = "FRIENDS_SLIPS_CURRENT_OPENED_DATE";
    /**
     * Fixed loader ids; restartLoader with one of these ids replaces any earlier loader with the
     * same id, so repeated refreshes never run two loaders of one kind.
     */
    int CURRENT_COMPETITION_ROUND_LOADER_ID = 1;
    int LEAGUES_LOADER_ID = 2;
    int LOAD_FRIENDS_LOADER_ID = 3;
    int MY_RANK_LOADER_ID = 4;
    CompetitionSlipsAsyncTaskCallbacks competitionSlipsAsyncTaskCallbacks = new CompetitionSlipsAsyncTaskCallbacks();
    /**
     * Computed once per instance as the sum of two hash codes; int addition wraps on overflow, so
     * the id can be any int, including a negative one.
     */
    int COMPETITION_SLIPS_LOADER_ID = CompetitionSlipsAsyncTaskCallbacks.class
            .getCanonicalName().hashCode()
            + this.hashCode();
    CurrentCompetitionRoundLoaderCallbacks currentCompetitionRoundLoaderCallbacks = new CurrentCompetitionRoundLoaderCallbacks();
    FriendListAsyncTaskCallbacks loadFriendsAsyncTaskCallbacks = new FriendListAsyncTaskCallbacks();
    LeaguesAsyncTaskCallbacks leaguesAsyncTaskCallbacks = new LeaguesAsyncTaskCallbacks();
    MyRankAsyncTaskCallbacks myRankAsyncTaskCallbacks = new MyRankAsyncTaskCallbacks();
    public List<FollowerCandidateDescriptor> friends = new ArrayList<FollowerCandidateDescriptor>();
    protected FacebookDialogFragment facebookDialogFragment;
    MPXFacebookManager mpxFacebookManager;
    private CompetitionRound competitionRound;
    private BettingSlip currentCompetitionBettingSlip;
    /**
     * Consumers keyed by "SimpleClassName_hashCode"; a second register of the same object replaces
     * the first entry rather than adding a duplicate.
     */
    private Map<String, ICompetitionConsumer> competitionConsumers = new HashMap<String, ICompetitionManagable.ICompetitionConsumer>();
    private static final SoccerABNavigationListItem abNavListItem = new SoccerABNavigationListItem(
            R.id.menu_prediction_game, R.drawable.ic_menu_predic,
            R.string.prediction_game);
    /**
     * Static, so shared by every instance: set through getABNavigationListItem and read in
     * onResume to select this screen's action bar item.
     */
    protected static int myPositionInActionBar = 4;
    private TextView friendsTile;
    private TextView joinedLeagues;
    private TextView invitedLeagues;
    private RelativeLayout roundStartedLayout;
    private RelativeLayout roundNotStartedLayout;
    private RelativeLayout roundFinishedLayout;
    private TextView roundStartedText;
    private TextView roundEndedText;
    private TextView myRank;

    /**
     * Handler built with the no-argument constructor, so it posts to the looper of the thread that
     * creates the activity; the click therefore runs after the current loader callback has
     * returned.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_DIALOG) {
                try {
                    // Looks the tile up again at delivery time, so a missing view is skipped and
                    // any exception from the click is caught and dropped.
                    View bettingSlipTile = findViewById(R.id.dt_bettingslip);
                    if (bettingSlipTile != null) {
                        bettingSlipTile.performClick();
                    }
                } catch (Exception e) {

                }
            }
        }
    };

    public DashboardActivity() {

        // Hands the dashboard layout resource to the base activity, which is expected to inflate
        // it.
        super(R.layout.dashboard);
    }

    /**
     * Records where the screen sits in the action bar before returning the shared navigation item;
     * the index is applied later in onResume.
     */
    public static SoccerABNavigationListItem getABNavigationListItem(
            int positionInActionBar) {
        myPositionInActionBar = positionInActionBar;

        return abNavListItem;
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        if (arg0 != null) {
            // Tiles restored from saved state are already in their containers.
            return;
        }

        // Tiles are added in this order; if one throws, the try ends and the tiles after it are
        // not added, while the exception is only printed.
        try {
            addFDTile(R.id.dt_facebook, DT_FacebookFragment.class);
            addFDTile(R.id.dt_bettingslip, DT_BettingslipFragment.class);
            addFDTile(R.id.dt_leaderboard, DT_LeaderboardFragment.class);
            addFDTile(R.id.dt_leagues, DT_LeaguesFragment.class);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the tile by reflection and adds it to the given container in its own committed
     * transaction; the fragment class must have an accessible no-argument constructor, or
     * newInstance throws.
     */
    protected void addFDTile(int conteinerResId,
                             Class<? extends DTBaseFragment> clazz)
            throws InstantiationException, IllegalAccessException {
        DTBaseFragment fr = clazz.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.add(conteinerResId, fr);
        transaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        onAnalyticEvent(TRACKING_ID);

        // The manager is fetched here, before any loader starts, because startAuthDataLoading and
        // the round callback read the user id from it.
        mpxFacebookManager = ManagerHolder.getInstance_2().getMPXFacebookManager();
        Facebook facebook = MPXFacebookManager.getFacebookInstance();
        // Without a valid session the login dialog is shown and its callback refreshes after
        // login; with one, the refresh runs at once, so every start reloads the round.
        if (!facebook.isSessionValid()) {
            createFBLoginDialog();
        } else {
            refreshDashboard();
        }
    }

    /**
     * Dismisses any earlier login dialog first, so the field holds at most one shown dialog; the
     * callback reloads the dashboard once login reports a user id.
     */
    protected void createFBLoginDialog() {
        dismissDialog();
        facebookDialogFragment = new FacebookDialogFragment();
        if (facebookDialogFragment.getDialog() != null) {
            facebookDialogFragment.getDialog().setCanceledOnTouchOutside(false);
        }
        facebookDialogFragment
                .setOnLoginCallback(new InitDeviceAppCallerFacebookDialogListener.Callback() {
                    @Override
                    public void onPostExecute(Integer userId) {
                        super.onPostExecute(userId);
                        refreshDashboard();
                    }
                });
        facebookDialogFragment.show(getSupportFragmentManager(),
                FacebookDialogFragment.class.getSimpleName());
    }

    @Override
    protected void onPause() {
        // Dismisses the login dialog as the activity leaves the foreground; onStart will show a
        // fresh one if the session is still invalid.
        dismissDialog();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // actionBar may not exist yet, hence the null check before reselecting this screen's item.
        if (actionBar != null) {
            actionBar.setSelectedNavigationItem(myPositionInActionBar);
        }
    }

    /**
     * Safe to call repeatedly: a null field is skipped and any exception thrown by dismiss is
     * swallowed.
     */
    protected void dismissDialog() {
        if (facebookDialogFragment != null) {
            try {
                facebookDialogFragment.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void setUpView() {
        ImageView unibetlogo = (ImageView) findViewById(R.id.unibetlogo);

        unibetlogo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the server-configured address for the logo in an external viewer;
                // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(StandardApplication.getServerString(R.string.url_unibet)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });

        friendsTile = (TextView) findViewById(R.id.friends_count);
        joinedLeagues = (TextView) findViewById(R.id.joined_leagues_count_text);
        invitedLeagues = (TextView) findViewById(R.id.invitedLeagues);
        roundStartedLayout = (RelativeLayout) findViewById(R.id.round_started);
        roundNotStartedLayout = (RelativeLayout) findViewById(R.id.round_not_started);
        roundFinishedLayout = (RelativeLayout) findViewById(R.id.round_ended);
        roundStartedText = (TextView) findViewById(R.id.round_started_text);
        roundEndedText = (TextView) findViewById(R.id.round_ended_text);
        myRank = (TextView) findViewById(R.id.my_rank);

        ImageView infoDialog = (ImageView) findViewById(R.id.info);
        ImageView priceDialog = (ImageView) findViewById(R.id.se_pramier);

        // The prize and info icons both open a web view dialog built from a server-provided URL
        // and title, shown under the same fragment tag.
        priceDialog.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                WebViewDialogFragment webViewDialogFragment = new WebViewDialogFragment(StandardApplication.getServerString(R.string.url_prices), StandardApplication.getServerString(R.string.price_title));
                webViewDialogFragment.show(getSupportFragmentManager(), WebViewDialogFragment.class.getSimpleName());
            }
        });
        infoDialog.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                WebViewDialogFragment webViewDialogFragment = new WebViewDialogFragment(StandardApplication.getServerString(R.string.url_info), StandardApplication.getServerString(R.string.info_title));
                webViewDialogFragment.show(getSupportFragmentManager(), WebViewDialogFragment.class.getSimpleName());
            }
        });

        // This local friendsTile is the tile container view and shadows the friends-count TextView
        // field of the same name.
        View friendsTile = findViewById(R.id.dt_facebook);
        friendsTile.setOnClickListener(new OnClickListener() {
            private FriendsListPagerDialogFragment facebookFriendsDialogFragment;

            @Override
            public void onClick(View v) {
                View layout = findViewById(R.id.friends_poster_layout);
                alphaAnimate(layout);

                // Without a valid Facebook session the tap opens the login dialog instead;
                // otherwise the friends dialog gets the round held at tap time, which stays null
                // until the round loader has delivered.
                if (!MPXFacebookManager.getFacebookInstance()
                        .isSessionValid()) {
                    createFBLoginDialog();
                } else {

                    facebookFriendsDialogFragment = new FriendsListPagerDialogFragment(
                            competitionRound);
                    if (facebookFriendsDialogFragment.getDialog() != null) {
                        facebookFriendsDialogFragment.getDialog()
                                .setCanceledOnTouchOutside(false);
                    }
                    facebookFriendsDialogFragment.show(
                            getSupportFragmentManager(),
                            FriendsListPagerDialogFragment.class.getSimpleName());
                }
            }
        });
        View leaderboardTile = findViewById(R.id.dt_leaderboard);
        // Unlike the other tiles, the leaderboard opens without checking the Facebook session and
        // passes nulls for its two extra arguments.
        leaderboardTile.setOnClickListener(new View.OnClickListener() {
            private LeaderboardPagerDialogFragment competitionLeaderboardDialogFragment;

            @Override
            public void onClick(View v) {
                View layout = findViewById(R.id.leaderboard_poster_layout);
                alphaAnimate(layout);

                competitionLeaderboardDialogFragment = new LeaderboardPagerDialogFragment(
                        competitionRound, null, null);
                if (competitionLeaderboardDialogFragment.getDialog() != null) {
                    competitionLeaderboardDialogFragment.getDialog()
                            .setCanceledOnTouchOutside(false);
                }
                competitionLeaderboardDialogFragment.show(
                        getSupportFragmentManager(),
                        LeaderboardPagerDialogFragment.class.getSimpleName());
            }
        });
        View bettingSlipTile = findViewById(R.id.dt_bettingslip);
        // The same tile is clicked programmatically by the handler after a push notification, so
        // that path goes through this session check as well.
        bettingSlipTile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MPXFacebookManager.getFacebookInstance()
                        .isSessionValid()) {
                    createFBLoginDialog();
                } else {
                    View layout = findViewById(R.id.bettingslip_poster_layout);
                    alphaAnimate(layout);

                    showCompetitionPagerDialog();

                }

            }
        });
        View LeaguesTile = findViewById(R.id.dt_leagues);
        LeaguesTile.setOnClickListener(new OnClickListener() {
            private LeaguesDialogFragment leaguesDialogFragment;

            @Override
            public void onClick(View v) {
                if (!MPXFacebookManager.getFacebookInstance()
                        .isSessionValid()) {
                    createFBLoginDialog();
                } else {
                    View layout = findViewById(R.id.leagues_poster_layout);
                    alphaAnimate(layout);

                    leaguesDialogFragment = new LeaguesDialogFragment(
                            competitionRound);
                    if (leaguesDialogFragment.getDialog() != null) {
                        leaguesDialogFragment.getDialog()
                                .setCanceledOnTouchOutside(false);
                    }
                    leaguesDialogFragment.show(getSupportFragmentManager(),
                            LeaguesDialogFragment.class.getSimpleName());

                }
            }
        });

    }

    /**
     * Passes the round currently held; a tap made before the round loader delivers hands over
     * null.
     */
    protected void showCompetitionPagerDialog() {
        CompetitionPagerDialogFragment competitionPagerDialogFragment = new CompetitionPagerDialogFragment(
                competitionRound);
        if (competitionPagerDialogFragment.getDialog() != null) {
            competitionPagerDialogFragment.getDialog()
                    .setCanceledOnTouchOutside(false);
        }
        competitionPagerDialogFragment.show(
                getSupportFragmentManager(),
                CompetitionPagerDialogFragment.class.getSimpleName());

    }

    /**
     * Animates alpha from 0.7 to 0.7 for 10 ms with fillAfter off, giving a brief dimmed flash
     * before the view returns to full opacity.
     */
    protected void alphaAnimate(View view) {
        AlphaAnimation alpha = new AlphaAnimation(0.7f, 0.7f);
        alpha.setDuration(10);
        alpha.setFillAfter(false);
        view.startAnimation(alpha);
    }

    /**
     * Only the round is loaded before login data; the login-dependent loaders are started from the
     * round callback because they need the round's competition id.
     */
    private void startNotAuthDataLoading() {
        getCurrentCompetitionRound();
    }

    /**
     * Precondition: competitionRound and mpxFacebookManager are non-null, since the rank bundle
     * reads both. The three loaders run independently and may finish in any order, each updating
     * only its own counter.
     */
    private void startAuthDataLoading() {
        LoaderManager loaderManager = getSupportLoaderManager();
        loaderManager.restartLoader(LOAD_FRIENDS_LOADER_ID, null,
                loadFriendsAsyncTaskCallbacks);
        Bundle leaguesBundle = new Bundle();
        loaderManager.restartLoader(LEAGUES_LOADER_ID, leaguesBundle,
                leaguesAsyncTaskCallbacks);
        Bundle rankBundle = new Bundle();
        // The user's numeric social id is sent as a decimal string under "IDS", together with the
        // competition id of the loaded round.
        rankBundle.putString("IDS", ((Integer) mpxFacebookManager.getMyMPXSocialUserId()).toString());
        rankBundle.putInt("COMPETITION_ID", competitionRound.getCompetitionId());
        loaderManager.restartLoader(MY_RANK_LOADER_ID, rankBundle, myRankAsyncTaskCallbacks);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void registerCompetitionConsumer(ICompetitionConsumer consumer) {
        LogWrapper.i(LOG_TAG, "register observable "
                + consumer.getClass().getSimpleName() + "_" + consumer.hashCode());
        competitionConsumers.put(consumer.getClass().getSimpleName() + "_" + consumer.hashCode(), consumer);
        LogWrapper.i(LOG_TAG, "competitionConsumers size = "
                + competitionConsumers.size());
    }

    @Override
    public void removeCompetitionConsumer(ICompetitionConsumer consumer) {
        LogWrapper.i(LOG_TAG, "UNregister observable "
                + consumer.getClass().getSimpleName() + "_" + consumer.hashCode());
        competitionConsumers.remove(consumer.getClass().getSimpleName() + "_" + consumer.hashCode());
        LogWrapper.i(LOG_TAG, "competitionConsumers size = "
                + competitionConsumers.size());
    }

    /**
     * Restarting with an empty bundle drops any loader still running under this id, so only the
     * latest request delivers.
     */
    public void getCurrentCompetitionRound() {

        Bundle bundle = new Bundle();
        getSupportLoaderManager().restartLoader(CURRENT_COMPETITION_ROUND_LOADER_ID, bundle, currentCompetitionRoundLoaderCallbacks);
    }


    /**
     * Each of the three round-status setters leaves exactly one of the three layouts visible and
     * the other two invisible.
     */
    public void setNotStartedRound() {
        roundStartedLayout.setVisibility(RelativeLayout.INVISIBLE);
        roundNotStartedLayout.setVisibility(RelativeLayout.VISIBLE);
        roundFinishedLayout.setVisibility(RelativeLayout.INVISIBLE);
    }

    public void setStartedRound(String roundName) {
        roundStartedLayout.setVisibility(RelativeLayout.VISIBLE);
        roundNotStartedLayout.setVisibility(RelativeLayout.INVISIBLE);
        roundFinishedLayout.setVisibility(RelativeLayout.INVISIBLE);

        roundStartedText.setText(roundName);
    }

    public void setFinishedRound(String roundName) {
        roundStartedLayout.setVisibility(RelativeLayout.INVISIBLE);
        roundNotStartedLayout.setVisibility(RelativeLayout.INVISIBLE);
        roundFinishedLayout.setVisibility(RelativeLayout.VISIBLE);

        roundEndedText.setText(roundName);
    }

    @Override
    public void refreshDashboard() {
        startNotAuthDataLoading();
    }

    protected class CurrentCompetitionRoundLoaderCallbacks implements
            LoaderCallbacks<CompetitionRound> {
        @Override
        public Loader<CompetitionRound> onCreateLoader(int id, Bundle args) {
            return new AsyncCompetitionCurrentRoundLoader(DashboardActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<CompetitionRound> loader,
                                   CompetitionRound data) {
            // The loader is destroyed as soon as it delivers, so each refresh creates a fresh
            // loader and a retained result is not handed back again on a later start.
            getSupportLoaderManager().destroyLoader(CURRENT_COMPETITION_ROUND_LOADER_ID);
            // A null round is shown as "not started", and no login-dependent loaders or consumer
            // notifications follow.
            if (data == null) {
                setNotStartedRound();
            } else {

                // The round must be stored before startAuthDataLoading, which reads its
                // competition id for the rank request.
                competitionRound = data;

                startAuthDataLoading();

                LogWrapper.w(LOG_TAG, "competitionRound = " + competitionRound.getCompetitionId());
                LogWrapper.w(LOG_TAG, "competitionRound NAME = " + competitionRound.getText());

                Properties props = Properties.getDefaultProperties();

                Date startDateRound = competitionRound.getStartDateRound();
                Date endDateRound = competitionRound.getEndDateRound();
                props.put(COMPETITION_ROUND_START_DATE, startDateRound.getTime(), true);
                props.put(COMPETITION_ROUND_END_DATE, endDateRound.getTime(), true);
                props.put(COMPETITION_ROUND_NAME, competitionRound.getText(), true);


                // The window test includes its ends: with start 1000, end 2000 and now 1500, 1000
                // or 2000, the slips loader runs; now 999 shows "not started", now 2001 shows
                // "finished".
                long currentTime = System.currentTimeMillis();
                if (currentTime < startDateRound.getTime()) {
                    setNotStartedRound();
                } else if (currentTime > endDateRound.getTime()) {
                    setFinishedRound(competitionRound.getText());
                } else {
                    Bundle competitionBundle = new Bundle();
                    if (competitionRound != null) {
                        competitionBundle.putInt("extra.competition.id", competitionRound.getCompetitionId());
                        competitionBundle.putInt("extra.round.id", competitionRound.getId());
                    }
                    competitionBundle.putString("extra.user.ids", ((Integer) mpxFacebookManager.getMyMPXSocialUserId()).toString());
                    // Within the window the panel is chosen by the slips loader: some slips show
                    // "started" with the round name, no slips show "not started".
                    getSupportLoaderManager().restartLoader(COMPETITION_SLIPS_LOADER_ID, competitionBundle, competitionSlipsAsyncTaskCallbacks);
                }

                // Consumers are notified in every branch of the window test, after the properties
                // have been written.
                notifyAll(competitionRound);

                // A push notification carrying a round opens the betting slip tile once
                Intent intent = DashboardActivity.this.getIntent();
                if (intent != null) {
                    Serializable pushNotificationExtra = intent.getSerializableExtra("gcm.pushNotification");
                    // The extra is removed before it is checked, so a later round load in the same
                    // activity, such as the refresh on the next onStart, no longer finds it.
                    intent.removeExtra("gcm.pushNotification");
                    if (pushNotificationExtra != null && pushNotificationExtra instanceof SoccerPushNotification) {
                        SoccerPushNotification pushNotification = (SoccerPushNotification) pushNotificationExtra;
                        if (pushNotification.getRoundId() != null && !pushNotification.equals("")) {
                            handler.sendEmptyMessage(MSG_SHOW_DIALOG);
                        }
                    }
                }
            }
        }

        /**
         * An overload taking a round, separate from Object.notifyAll(); it calls every registered
         * consumer in HashMap iteration order, which is unspecified. A consumer must not register
         * or remove itself during its callback, as the map's iterator would then throw
         * ConcurrentModificationException.
         */
        public synchronized void notifyAll(CompetitionRound competitionRound) {
            if (!competitionConsumers.isEmpty()) {
                Iterator<Entry<String, ICompetitionConsumer>> it = competitionConsumers.entrySet().iterator();
                while (it.hasNext()) {
                    ICompetitionConsumer competitionConsumer = it.next().getValue();
                    competitionConsumer
                            .onCompetitionRoundReceived(competitionRound);
                }

        }
        }

        @Override
        public void onLoaderReset(Loader<CompetitionRound> loader) {

        }
    }

    protected class FriendListAsyncTaskCallbacks implements
            LoaderManager.LoaderCallbacks<List<FollowerCandidateDescriptor>> {
        @Override
        public Loader<List<FollowerCandidateDescriptor>> onCreateLoader(int id,
                                                                        Bundle args) {
            return new FriendListAsyncTaskLoader(DashboardActivity.this);
        }

        @Override
        public void onLoadFinished(
                Loader<List<FollowerCandidateDescriptor>> loader,
                List<FollowerCandidateDescriptor> data) {
            // A null or empty result keeps the previous list and count. Otherwise the list is
            // rebuilt without entries lacking a user id: five entries with one null id give a
            // count of 4.
            if ((data != null) && (data.size() > 0)) {
                friends.clear();
                LogWrapper.i(LOG_TAG, "FriendListAsyncTaskLoader >> "
                        + data.size());

                for (FollowerCandidateDescriptor friend : data) {
                    if (friend.getUserId() != null) {
                        friends.add(friend);
                    }

                }
                friendsTile.setText("" + friends.size());

            } else {
                LogWrapper.w(LOG_TAG, "Cant recieve events");
            }
        }

        @Override
        public void onLoaderReset(
                Loader<List<FollowerCandidateDescriptor>> loader) {
        }
    }

    protected class LeaguesAsyncTaskCallbacks implements
            LoaderManager.LoaderCallbacks<MPXSocialResponce> {
        /**
         * fullGroups maps a group id to that group's member entries for the owned and joined
         * groups; each load appends two lists to groupsChildren, owned groups first and joined
         * groups second.
         */
        List<String> groups;
        Map<Integer, List<SocialGroupMember>> fullGroups = new HashMap<Integer, List<SocialGroupMember>>();
        List<List<SocialGroup>> groupsChildren = new ArrayList<List<SocialGroup>>();
        @Override
        public Loader<MPXSocialResponce> onCreateLoader(int id, Bundle args) {
            return new AsyncLeaguesLoader(DashboardActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<MPXSocialResponce> loader, MPXSocialResponce response) {
            // A new map per load, so groups from an earlier response do not remain in fullGroups.
            fullGroups = new HashMap<Integer, List<SocialGroupMember>>();

            String mySocialId = mpxFacebookManager.getMySocialId();
            List<SocialGroup> socialGroups = response.groups;
            List<SocialGroupMember> groupsMembers = response.groupsMembers;
            List<SocialGroup> myGroups = new ArrayList<SocialGroup>();
            Map<Integer, SocialGroup> allGroupsMap = new HashMap<Integer, SocialGroup>();
            Map<Integer, SocialGroup> myGroupsMap = new HashMap<Integer, SocialGroup>();
            for(SocialGroup g: socialGroups) {
                allGroupsMap.put(g.groupId, g);
                // A group counts as owned when its socialUserId equals the user's own social id;
                // all groups are indexed by id for the joined lookup below.
                if (g.socialUserId.equals(mySocialId)) {
                    myGroups.add(g);
                    myGroupsMap.put(g.groupId, g);
                }
            }
            groupsChildren.add(myGroups);
            extractMyGroupsMembers(myGroups, groupsMembers);

            List<SocialGroup> joinedGroups = new ArrayList<SocialGroup>();
            for(SocialGroupMember gm: groupsMembers) {
                // A membership makes its group "joined" when it belongs to the user, the group is
                // not one the user owns, and its state is neither "cancelled" nor "rejected".
                if (gm.socialUserId.equals(mySocialId) && !myGroupsMap.containsKey(gm.groupId) &&
                        !gm.state.equals("cancelled") && !gm.state.equals("rejected")) {
                    SocialGroup jg = allGroupsMap.get(gm.groupId);
                    // The membership state is copied onto the shared group object, which lets the
                    // invitation count below read it from the group.
                    jg.state = gm.state;
                    joinedGroups.add(jg);
                }
            }
            groupsChildren.add(joinedGroups);

            extractMyGroupsMembers(joinedGroups, groupsMembers);

            // Example: the user owns group A and has an "invited" membership in group B owned by
            // someone else; joined holds B, the total shown is 2 and the invitation count is 1.
            int groupsCount = myGroups.size() + joinedGroups.size();

            joinedLeagues.setText("" + groupsCount);
            int invitedGroupsCount = 0;
            for (SocialGroup jg : joinedGroups) {
                if (jg.state.equals("invited")) {
                    invitedGroupsCount++;
                }
            }
            // The invitation count is formatted into the server-provided template string.
            String countText = String.format(StandardApplication.getServerString(R.string.you_have_5_invitations), invitedGroupsCount);
            invitedLeagues.setText(countText);
            invitedLeagues.setVisibility(View.VISIBLE);

        }

        /**
         * Collects each given group's members by scanning the whole member list once per group; a
         * group with no members still gets an empty list.
         */
        private void extractMyGroupsMembers(List<SocialGroup> myGroups, List<SocialGroupMember> groupsMembers) {
            for(SocialGroup mg: myGroups) {
                List<SocialGroupMember> gmList = new ArrayList<SocialGroupMember>();
                for(SocialGroupMember gm: groupsMembers) {
                    if (mg.groupId.equals(gm.groupId))
                        gmList.add(gm);
                }
                fullGroups.put(mg.groupId, gmList);
            }
        }

        @Override
        public void onLoaderReset(Loader<MPXSocialResponce> loader) {

        }

    }

    protected class CompetitionSlipsAsyncTaskCallbacks implements
            LoaderCallbacks<List<BettingSlip>> {
        @Override
        public Loader<List<BettingSlip>> onCreateLoader(int id, Bundle args) {
            return new AsyncCompetitionFriendsSlipsLoader(DashboardActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<List<BettingSlip>> loader, List<BettingSlip> data) {
            // Only reached during the round window; any slips show the round as started, none show
            // it as not started.
            if ((data != null) && (data.size() > 0)) {
                setStartedRound(competitionRound.getText());
            } else {
                setNotStartedRound();
            }

        }

        @Override
        public void onLoaderReset(Loader<List<BettingSlip>> loader) {

        }
    }

    protected class MyRankAsyncTaskCallbacks implements LoaderCallbacks<List<UserScore>> {
        @Override
        public Loader<List<UserScore>> onCreateLoader(int id, Bundle args) {
            return new AsyncMyLeaderboardRankLoader(DashboardActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<List<UserScore>> loader, List<UserScore> data) {
            // Shows the rating of the first entry; a null or empty result leaves the previous rank
            // text in place.
            if (data != null && data.size() != 0) {
                myRank.setText(data.get(0).getRating().toString());
            }
        }

        @Override
        public void onLoaderReset(Loader<List<UserScore>> loader) {
        }
    }
}
