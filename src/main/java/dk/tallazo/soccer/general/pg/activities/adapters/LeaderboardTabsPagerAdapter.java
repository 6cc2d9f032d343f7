/*
 * Supplies two leaderboard tabs for a competition round: the season tab at position 0 and the
 * this-round tab at position 1. Each position gets a new CompetitionLeaderboardFragment built from
 * the same constructor arguments, differing only in the SEASON or ROUND mode. The tab titles come
 * from server strings.
 */
package dk.tallazo.soccer.general.pg.activities.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.pg.competition.activities.fragments.CompetitionLeaderboardFragment;
import dk.tallazo.soccer.general.pg.competition.model.entities.CompetitionRound;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.vo.FollowerCandidateDescriptor;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialGroup;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialGroupMember;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardTabsPagerAdapter extends FragmentStatePagerAdapter {
    private static final String LOG_TAG = LeaderboardTabsPagerAdapter.class.getSimpleName();
    private Boolean isRequiredFriends;
    private int uiLayout;
    private CompetitionRound competitionRound;
    private SocialGroup socialGroup;
    private List<SocialGroupMember> fullGroups;
    private View view;
    private List<FollowerCandidateDescriptor> friends = new ArrayList<FollowerCandidateDescriptor>();
    protected Context context;

    /**
     * Titles are read from server strings when the adapter is created, and their count of two sets
     * getCount.
     */
    String[] tabs = new String[]{
            StandardApplication.getServerString(R.string.season),
            StandardApplication.getServerString(R.string.this_round)
    };

    public LeaderboardTabsPagerAdapter(Context context, FragmentManager fm,
                                       CompetitionRound competitionRound,
                                       SocialGroup socialGroup, int uiLayout,
                                       List<SocialGroupMember> fullGroups, View view, Boolean isRequiredFriends) {
        super(fm);
        this.context = context;
        this.competitionRound = competitionRound;
        this.socialGroup = socialGroup;
        this.uiLayout = uiLayout;
        this.fullGroups = fullGroups;
        this.view = view;
        this.isRequiredFriends = isRequiredFriends;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Any position other than 0 gets the ROUND fragment. A fresh fragment is built on every
        // call, and this adapter keeps no reference to it.
        if (position == 0) {
            fragment = new CompetitionLeaderboardFragment(competitionRound, socialGroup, uiLayout, fullGroups, CompetitionLeaderboardFragment.SEASON, view, isRequiredFriends);
        } else {
            fragment = new CompetitionLeaderboardFragment(competitionRound, socialGroup, uiLayout, fullGroups, CompetitionLeaderboardFragment.ROUND, view, isRequiredFriends);
        }
        return fragment;
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every existing fragment as unchanged, so notifyDataSetChanged keeps the current
        // fragments rather than rebuilding them.
        return POSITION_UNCHANGED;
    }

}
