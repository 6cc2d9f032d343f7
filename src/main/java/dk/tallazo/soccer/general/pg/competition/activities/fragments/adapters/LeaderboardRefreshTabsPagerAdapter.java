/*
 * Drives a two-page leaderboard pager: an "all" page at index 0 and a "friends" page at index 1,
 * each kept in a PageUIVO with its rows, views and list adapter. Loading runs as a chain of
 * support loaders on the hosting FragmentActivity. The constructor asks for the user's own score,
 * and that result seeds both pages and starts the paged "all" request. Each finished "all" load,
 * when friends are required, starts the friend-list loader, whose result builds an id list and
 * starts the paged "friends" request. Rows are only appended here, and four offset counters
 * (all/friends by round/season) move by leaderboardCount per request.
 */
package dk.tallazo.soccer.general.pg.competition.activities.fragments.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.ui.PullToRefresh;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.logic.ManagerHolder;
import dk.tallazo.soccer.general.pg.activities.async.FriendListAsyncTaskLoader;
import dk.tallazo.soccer.general.pg.betting.logic.DSManagerHolder;
import dk.tallazo.soccer.general.pg.betting.veiws.adapters.CompetitionLeaderboardAdapter;
import dk.tallazo.soccer.general.pg.competition.activities.fragments.dialogs.CompetitionDialogFragment2;
import dk.tallazo.soccer.general.pg.competition.model.entities.CompetitionRound;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.vo.FollowerCandidateDescriptor;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialGroup;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialGroupMember;
import dk.tallazo.soccer.general.pg.v2.facebook.logic.MPXFacebookManager;
import dk.tallazo.soccer.general.pg.voting.model.entites.UserScore;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardRefreshTabsPagerAdapter extends PagerAdapter {

    private static String LOG_TAG = LeaderboardRefreshTabsPagerAdapter.class.getSimpleName();
    private static final String TYPE = "TYPE";
    public static final String IDS = "IDS";
    protected static final String COUNT = "COUNT";
    protected static final String START_FROM = "START_FROM";
    private static final String PERIOD = "PERIOD";
    public static final String GROUP_ID = "GROUP_ID";
    /**
     * ALL and FRIENDS are both page indexes and TYPE values, while SEASON and ROUND are PERIOD
     * values that reuse the same numbers, so SEASON equals FRIENDS and ROUND equals ALL; each pair
     * is only compared against its own kind.
     */
    private static final int ALL = 0;
    private static final int FRIENDS = 1;
    private static final int SEASON = 1;
    private static final int ROUND = 0;
    /**
     * Chooses the round or the season leaderboard for every request; null would throw on unboxing
     * in the period branches.
     */
    private Boolean isRound;
    private Boolean isRequiredFriends;
    /**
     * Page size read from server config; it is the COUNT of every request and the step by which
     * the offset counters move.
     */
    private int leaderboardCount;

    SocialGroup socialGroup;
    List<SocialGroupMember> fullGroups;

    FriendListAsyncTaskCallbacks loadFriendsAsyncTaskCallbacks = new FriendListAsyncTaskCallbacks();
    LeaderboardAsyncTaskCallbacks leaderboardAllAsyncTaskCallbacks = new LeaderboardAsyncTaskCallbacks();
    LeaderboardAsyncTaskCallbacks leaderboardFriendsAsyncTaskCallbacks = new LeaderboardAsyncTaskCallbacks();
    LeaderboardMyAsyncTaskCallbacks leaderboardMyAsyncTaskCallbacks = new LeaderboardMyAsyncTaskCallbacks();

    /**
     * Loader ids add the callback class name's hash to this adapter's hashCode(), so the four
     * chains of one adapter use distinct slots in the activity's LoaderManager; the "all" and
     * "friends" leaderboard ids share one class and differ only by the +0/+1. Int overflow just
     * wraps, which is harmless for a key.
     */
    int LEADERBOARD_MY_LOADER_ID = LeaderboardMyAsyncTaskCallbacks.class.getCanonicalName().hashCode() + hashCode();
    int LOAD_FRIENDS_LOADER_ID = FriendListAsyncTaskCallbacks.class.getCanonicalName().hashCode() + hashCode();
    int LEADERBOARD_ALL_LOADER_ID = LeaderboardAsyncTaskCallbacks.class.getCanonicalName().hashCode() + hashCode() + ALL;
    int LEADERBOARD_FRIENDS_LOADER_ID = LeaderboardAsyncTaskCallbacks.class.getCanonicalName().hashCode() + hashCode() + FRIENDS;

    /**
     * Indexed by ALL and FRIENDS, so getCount() is 2 and position maps straight to a page.
     */
    PageUIVO[] pageUIVOs = new PageUIVO[]{
            new PageUIVO(),
            new PageUIVO()
    };

    /**
     * Starts true and is cleared by the first non-empty leaderboard result.
     */
    protected boolean doRefresh = true;
    protected boolean doLoadMore;
    /**
     * Each counter holds the START_FROM for the next request of its page and period; see
     * restartLoaders for the stepping.
     */
    private Integer counterAllSeason = 0; 
    private Integer counterFriendsSeason = 0;
    private Integer counterAllRound = 0;
    private Integer counterFriendsRound = 0;

    Context context;
    private int uiLayout;
    protected LayoutInflater inflater;
    private FragmentManager fragmentManager;
    CompetitionRound competitionRound;

    MPXFacebookManager mpxFacebookManager; 

    /**
     * The context must be a FragmentActivity, because every loader is reached by casting it. Both
     * row lists are created here, before any view exists or any loader can append to them, and the
     * loading chain starts at the end.
     */
    public LeaderboardRefreshTabsPagerAdapter(final Context context, int uiLayout, CompetitionRound competitionRound, FragmentManager fragmentManager, SocialGroup socialGroup, List<SocialGroupMember> groups, Boolean isRound, Boolean isRequiredFriends) {
        this.context = context;
        this.uiLayout = uiLayout;
        this.fragmentManager = fragmentManager;
        this.competitionRound = competitionRound;
        this.socialGroup = socialGroup;
        this.fullGroups = groups;
        this.isRound = isRound;
        this.isRequiredFriends = isRequiredFriends;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mpxFacebookManager = ManagerHolder.getInstance_2().getMPXFacebookManager();
        pageUIVOs[FRIENDS].rows = new ArrayList<UserScore>();
        pageUIVOs[FRIENDS].title = context.getString(R.string.friends);
        pageUIVOs[ALL].rows = new ArrayList<UserScore>();
        pageUIVOs[ALL].title = context.getString(R.string.all);
        leaderboardCount = StandardApplication.getServerInteger(R.integer.leaderboard_count);
        getMyLeaderboard();          
    }

    /**
     * Requests only the user's own entry: IDS holds just the own id and START_FROM is 0 in both
     * periods, so the offset counters stay untouched.
     */
    private void getMyLeaderboard(){
        Bundle paramsMyLeaderboard = new Bundle();
        paramsMyLeaderboard.putInt(TYPE, ALL);
        paramsMyLeaderboard.putInt(COUNT, leaderboardCount);
        String ids = new Integer(mpxFacebookManager.getMyMPXSocialUserId()).toString();
        paramsMyLeaderboard.putString(IDS, ids);
        if(isRound){            
            paramsMyLeaderboard.putInt(PERIOD, ROUND);
            paramsMyLeaderboard.putInt(START_FROM, 0);
        }else{
            paramsMyLeaderboard.putInt(PERIOD, SEASON);
            paramsMyLeaderboard.putInt(START_FROM, 0);
        }        

        // loadInBackground dereferences competitionRound, so with no round nothing loads, the
        // chain never starts and the pages stay in their progress state.
        if (competitionRound != null){
            ((FragmentActivity)context).getSupportLoaderManager().restartLoader(LEADERBOARD_MY_LOADER_ID, paramsMyLeaderboard, leaderboardMyAsyncTaskCallbacks);
        }
    }    

    /**
     * Besides the pager itself, refreshes each page's list adapter and flips its progress, empty
     * and list views to match the row count.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        for (PageUIVO pageUIVO: pageUIVOs){
            if (pageUIVO.adapter != null){
                LogWrapper.i(LOG_TAG, "notifyDataSetChanged for adapter " + pageUIVO.rows.size());
                pageUIVO.adapter.notifyDataSetChanged();
            }
            pageUIVO.checkIsEmptyView();
        } 
    }

    /**
     * Pull-to-refresh only raises the flag; no loader is restarted here, and the flag is cleared
     * by the next non-empty leaderboard result.
     */
    protected void doRefresh() {
        doRefresh = true;
    }

    /**
     * Load-more fetches the next "all" slice; a new "friends" slice follows from that load's
     * callback when isRequiredFriends is set.
     */
    protected void doLoadMore() {
        restartLoaders();
    }   

    /**
     * Builds a page from uiLayout and wires it to pageUIVOs[position], so a page recreated by the
     * pager rebinds to the rows it already holds.
     */
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = inflater.inflate(uiLayout, null);

        pageUIVOs[position].emptyView = (TextView) view.findViewById(android.R.id.empty);
        pageUIVOs[position].progress = (ProgressBar) view.findViewById(android.R.id.progress);
        pageUIVOs[position].pullRefreshList = (PullToRefresh) view.findViewById(R.id.pull_to_refresh);
        // The list comes from inside the PullToRefresh and is given android.R.id.list so the
        // findViewById below returns that same ListView.
        ListView lv = pageUIVOs[position].pullRefreshList.getListView();
        lv.setId(android.R.id.list);
        pageUIVOs[position].listView = (ListView) view.findViewById(android.R.id.list);
        pageUIVOs[position].listView.setVerticalFadingEdgeEnabled(false);

        pageUIVOs[position].pullRefreshList.setOnRefreshListener(new PullToRefresh.OnRefreshListener(){
            
            @Override
            public void onRefresh() {
                LeaderboardRefreshTabsPagerAdapter.this.doRefresh();
            }

          @Override
          public void onLoadMore() {
            LeaderboardRefreshTabsPagerAdapter.this.doLoadMore();
          }
        });

        pageUIVOs[position].listView.setCacheColorHint(android.R.color.transparent);
        pageUIVOs[position].listView.setDrawSelectorOnTop(false);
        pageUIVOs[position].listView.setBackgroundColor(android.R.color.transparent);
        pageUIVOs[position].listView.setScrollingCacheEnabled(false);
        // The adapter wraps the same list the loaders append to, so a notify is enough to show new
        // rows.
        pageUIVOs[position].adapter = new CompetitionLeaderboardAdapter(context, pageUIVOs[position].rows);
        pageUIVOs[position].pullRefreshList.setAdapter(pageUIVOs[position].adapter );

        pageUIVOs[position].listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The tapped index is looked up in this page's rows; entries without a user id
                // open no dialog.
                UserScore item = pageUIVOs[position].rows.get(index);
                if (item.getUserId() != null){
                    CompetitionDialogFragment2 competitionDialogFragment = new CompetitionDialogFragment2(competitionRound, item.getUserId());
                    competitionDialogFragment.show(fragmentManager, CompetitionDialogFragment2.class.getSimpleName());
                }
            }
        });

        // Every new page starts as progress only; checkIsEmptyView on the next
        // notifyDataSetChanged swaps in the list or the empty text.
        pageUIVOs[position].progress.setVisibility(View.VISIBLE);
        pageUIVOs[position].listView.setVisibility(View.GONE);
        pageUIVOs[position].pullRefreshList.setVisibility(View.GONE);
        pageUIVOs[position].emptyView.setVisibility(View.INVISIBLE);
        container.addView(view, 0);
        return view;
    }    

    @Override
    public CharSequence getPageTitle(int position) { 
        return pageUIVOs[position].title;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        container.removeView((View) object);
    }

    /**
     * The object returned by instantiateItem is the page view itself, so identity is the match.
     */
    @Override
    public boolean isViewFromObject(final View view, final Object obj) {
        return view == obj;
    }

    @Override
    public int getCount() {
        return pageUIVOs.length;
    }

    /**
     * Requests the next "all" slice and advances the offset at once. With leaderboardCount 20 in
     * round mode, the first call asks from 0 and leaves counterAllRound at 20, and the next asks
     * from 20 and leaves 40. If a slice comes back empty, onLoadFinished takes 20 back off, so the
     * following call asks from the same offset again.
     */
    public void restartLoaders(){
        Bundle paramsLeaderboard = new Bundle();
        paramsLeaderboard.putInt(TYPE, ALL);
        paramsLeaderboard.putInt(COUNT, leaderboardCount); 
        if (isRound){ 
            paramsLeaderboard.putInt(PERIOD, ROUND);
            paramsLeaderboard.putInt(START_FROM, counterAllRound);
            counterAllRound += leaderboardCount;
            LogWrapper.w(LOG_TAG, "counterAllRound = " + counterAllRound);
        }else{
            paramsLeaderboard.putInt(PERIOD, SEASON);
            paramsLeaderboard.putInt(START_FROM, counterAllSeason);
            counterAllSeason += leaderboardCount;
            LogWrapper.w(LOG_TAG, "counterAllSeason = " + counterAllSeason);
        }
        
        // With a social group, the server leaderboard is limited to that group.
        if (socialGroup != null){
            paramsLeaderboard.putInt(GROUP_ID, socialGroup.groupId);
        }

        if (competitionRound != null){
            ((FragmentActivity)context).getSupportLoaderManager().restartLoader(LEADERBOARD_ALL_LOADER_ID, paramsLeaderboard, leaderboardAllAsyncTaskCallbacks);
        }
    }

    /**
     * Shared loader for the own-score, "all" and "friends" requests; the Bundle decides which, and
     * period chooses between the round and the whole-season board.
     */
    Loader<List<UserScore>> getLoader(final Bundle params, final int period){   

        return new AsyncTaskLoader<List<UserScore>>(context) {

            private Integer groupId, count, startFrom;
            private String userId;
            private List<UserScore> result;
            private boolean hasResult;

            @Override
            protected void onStartLoading() {
                super.onStartLoading();
                // Hands back the earlier result when there is one, so rows are not added again;
                // otherwise starts a fresh load.
                if (hasResult) {
                    deliverResult(result);
                } else {
                    forceLoad();
                }
            }

            @Override
            public void deliverResult(List<UserScore> data) {
                result = data;
                hasResult = true;
                super.deliverResult(data);
            }

            // Keys missing from params leave their fields null, and those nulls go to the manager
            // as is; a "my" request, for example, carries no GROUP_ID.
            @Override
            public List<UserScore> loadInBackground() {
                if(params.containsKey(IDS)){
                    userId = params.getString(IDS);
                }
                if(params.containsKey(GROUP_ID)){
                    groupId = params.getInt(GROUP_ID);
                }
                if(params.containsKey(COUNT)){
                    count = params.getInt(COUNT);
                }
                if(params.containsKey(START_FROM)){
                    startFrom = params.getInt(START_FROM);
                }

                // A null round id asks for the season board; ROUND uses the id of the current
                // competitionRound.
                Integer roundId = (period == SEASON) ? null : competitionRound.getId();
                return DSManagerHolder.getInstance().getCompetitionManager().getCompetitionLeaderBoard(competitionRound.getCompetitionId(), roundId, userId, null, count, startFrom, groupId);
            }
        };
    }

    /**
     * Loads the user's friend list and turns it into the id list of the "friends" leaderboard
     * request.
     */
    protected class FriendListAsyncTaskCallbacks implements LoaderManager.LoaderCallbacks<List<FollowerCandidateDescriptor>>{

        private List<FollowerCandidateDescriptor> friends = new ArrayList<FollowerCandidateDescriptor>();

        @Override
        public Loader<List<FollowerCandidateDescriptor>> onCreateLoader(int id, Bundle args) {
            // Like the leaderboard loaders: a restart hands back the earlier list, so the friends
            // page is not paged on again.
            return new FriendListAsyncTaskLoader(context) {
                private List<FollowerCandidateDescriptor> result;
                private boolean hasResult;

                @Override
                protected void onStartLoading() {
                    if (hasResult) {
                        deliverResult(result);
                    } else {
                        super.onStartLoading();
                    }
                }

                @Override
                public void deliverResult(List<FollowerCandidateDescriptor> data) {
                    result = data;
                    hasResult = true;
                    super.deliverResult(data);
                }
            };
        }

        @Override
        public void onLoadFinished(Loader<List<FollowerCandidateDescriptor>> loader, List<FollowerCandidateDescriptor> data) {
            // A null or empty friend list requests no friends leaderboard at all.
            if (data != null && data.size() > 0){
                LogWrapper.i(LOG_TAG, "onLoadFinished >> " + data.size());
                friends.clear();
                friends.addAll(data);
                // The id list starts with the own id and each kept friend adds "id,", so own 7
                // with friends 12 and 15 gives "7,12,15," with a trailing comma.
                String ids = new StringBuilder(String.valueOf(mpxFacebookManager.getMyMPXSocialUserId())).append(",").toString();
                for (FollowerCandidateDescriptor follower: data){
                    if(follower.getFriend().userId != null){
                        // With a group member list, a friend is kept only when they match a member
                        // whose state is "accepted"; each accepted match appends the id once.
                        // Without a list, every friend that has a user id is kept.
                        if(fullGroups != null){  

                            for (SocialGroupMember grpM: fullGroups){                                 
                                if (follower.getFriend().userId.equals(grpM.userId)){
                                    if (grpM.state.equals("accepted"))                                         
                                        ids = new StringBuilder(ids).append(follower.getFriend().userId).append(",").toString();
                                }
                            }
                        }else{
                            ids = new StringBuilder(ids).append(follower.getFriend().userId).append(",").toString();
                        }                        
                    }
                }
                   
                Bundle paramsLeaderboard = new Bundle();
                paramsLeaderboard.putInt(TYPE, FRIENDS);
                paramsLeaderboard.putInt(COUNT, leaderboardCount);
                paramsLeaderboard.putString(IDS, ids);

                // Same offset stepping as restartLoaders, on the friends counters; onLoadFinished
                // takes the step back when the slice is empty.
                if(isRound){  
                    paramsLeaderboard.putInt(PERIOD, ROUND);
                    paramsLeaderboard.putInt(START_FROM, counterFriendsRound);
                    LogWrapper.w(LOG_TAG, "counterFriendsRound = " + String.valueOf(counterFriendsRound) );
                    counterFriendsRound += leaderboardCount;
                }else{
                    paramsLeaderboard.putInt(PERIOD, SEASON);
                    paramsLeaderboard.putInt(START_FROM, counterFriendsSeason);
                    LogWrapper.w(LOG_TAG, "counterFriendsSeason = " + String.valueOf(counterFriendsSeason) );
                    counterFriendsSeason += leaderboardCount;
                }                
                
                if (socialGroup != null){
                    paramsLeaderboard.putInt(GROUP_ID, socialGroup.groupId);
                }
                
                if (context != null){
                    ((FragmentActivity)context).getSupportLoaderManager().restartLoader(LEADERBOARD_FRIENDS_LOADER_ID, paramsLeaderboard, leaderboardFriendsAsyncTaskCallbacks);
                }
            }else{
                LogWrapper.w(LOG_TAG, "Cant recieve events");
            }
           
        }

        @Override
        public void onLoaderReset(Loader<List<FollowerCandidateDescriptor>> loader) {
        }
    }

    /**
     * One instance serves each page; type, read from the Bundle in onCreateLoader, picks the page,
     * and type with period picks the counter to roll back.
     */
    protected class LeaderboardAsyncTaskCallbacks implements LoaderManager.LoaderCallbacks<List<UserScore>>{    
      
        private Integer type;
        private int period;

        @Override
        public Loader<List<UserScore>> onCreateLoader(int id, Bundle params) {
            type = params.getInt(TYPE);
            period = params.getInt(PERIOD);
            return getLoader(params, period);            
        }

        @Override
        public void onLoadFinished(Loader<List<UserScore>> loader, List<UserScore> data) {
            // The refresh indicator is stopped first, whether or not the slice holds rows.
            pageUIVOs[type].pullRefreshList.onRefreshComplete();
            if (data != null && data.size() > 0){
                // the user's own score is added by the my-leaderboard request
                List<UserScore> filtered = new ArrayList<UserScore>();
                // Removes the user's own entry by social id, so the row already added from the
                // own-score request is not shown twice.
                String id = mpxFacebookManager.getMySocialId();
                for (UserScore score : data){
                  if(!id.equals(score.getSocialUserId())){
                      filtered.add(score);
                  }
              }


                pageUIVOs[type].rows.addAll(filtered);
                // A result clears at most one flag; doRefresh takes priority.
                if (doRefresh){
                    doRefresh = false;
                }else if (doLoadMore){
                    doLoadMore = false;
                }
                pageUIVOs[type].adapter.notifyDataSetChanged();
            }else{
                // An empty or null slice takes back the step its request added to the counter, so
                // the next request for this page and period repeats the same offset.
                if (type == ALL && period == SEASON){
                    counterAllSeason -= leaderboardCount;
                }else if(type == FRIENDS && period == SEASON){
                    counterFriendsSeason -= leaderboardCount;
                }else if(type == ALL && period == ROUND){
                    counterAllRound -= leaderboardCount;
                }else if(type == FRIENDS && period == ROUND){
                    counterFriendsRound -= leaderboardCount;
                }                
            }

            notifyDataSetChanged();
            // List decoration is shown only when the page has rows.
            pageUIVOs[type].pullRefreshList.showDecoration(pageUIVOs[type].adapter.isEmpty() ? false :  true);

            // Runs after every "all" load, load-more included, so the friend list is loaded again
            // and the friends offset moves on each time.
            if (type.equals(ALL) && isRequiredFriends){
            	Bundle paramsFriends = new Bundle();
            	if (socialGroup != null){
                    paramsFriends.putInt(GROUP_ID, socialGroup.groupId);
                }
                if (context != null){
                    ((FragmentActivity)context).getSupportLoaderManager().restartLoader(LOAD_FRIENDS_LOADER_ID, paramsFriends, loadFriendsAsyncTaskCallbacks);
                }
            } 
        }

        @Override
        public void onLoaderReset(Loader<List<UserScore>> loader) {
        }
    }

    /**
     * Handles the own-score request, which seeds both pages and then starts the "all" chain.
     */
    protected class LeaderboardMyAsyncTaskCallbacks implements LoaderManager.LoaderCallbacks<List<UserScore>>{ 
      private int period;      

      @Override
      public Loader<List<UserScore>> onCreateLoader(int id, Bundle params) {
        period = params.getInt(PERIOD);
          return getLoader(params, period);
      }

      @Override
      public void onLoadFinished(Loader<List<UserScore>> loader, List<UserScore> data) {
          if (data != null && data.size() > 0){
            	LogWrapper.w(LOG_TAG, "my leaderboard size =" + data.size());
            	for (UserScore score : data){
            		// Only the entry whose user id equals the own id is kept; it goes into both
            		// pages, so each list begins with the user's own row.
            		if (score.getUserId().equals(mpxFacebookManager.getMyMPXSocialUserId())){
            		    pageUIVOs[ALL].rows.add(score);
                        pageUIVOs[FRIENDS].rows.add(score);
            		}
            	}
           }
           
           // The "all" request starts even when no own entry came back.
           restartLoaders();
       }

      @Override
      public void onLoaderReset(Loader<List<UserScore>> loader) { 
      }
    }
}
