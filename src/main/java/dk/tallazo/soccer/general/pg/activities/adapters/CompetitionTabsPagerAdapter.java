/*
 * Feeds a view pager with tabs for one competition round. Position 0 shows a CompetitionFragment,
 * and every other position shows a CompetitionFriendsFragment; both are built from the round given
 * to the constructor. The tab titles are fetched as server strings once, when the adapter is
 * created, and their number sets the page count.
 */
package dk.tallazo.soccer.general.pg.activities.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.pg.competition.activities.fragments.CompetitionFragment;
import dk.tallazo.soccer.general.pg.competition.activities.fragments.CompetitionFriendsFragment;
import dk.tallazo.soccer.general.pg.competition.model.entities.CompetitionRound;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.vo.FollowerCandidateDescriptor;

import java.util.ArrayList;
import java.util.List;

public class CompetitionTabsPagerAdapter extends FragmentStatePagerAdapter {
    private static final String LOG_TAG = CompetitionTabsPagerAdapter.class.getSimpleName();

    protected Context context;
    private List<FollowerCandidateDescriptor> friends = new ArrayList<>();
    private CompetitionRound competitionRound;

    /**
     * The order must match getItem: index 0 titles the CompetitionFragment page, and index 1
     * titles the friends page.
     */
    String[] tabs = {
            StandardApplication.getServerString(R.string.egen_kupon),
            StandardApplication.getServerString(R.string.venners_kupon)

    };

    public CompetitionTabsPagerAdapter(Context context, FragmentManager fm, CompetitionRound competitionRound) {
        super(fm);
        this.context = context;
        this.competitionRound = competitionRound;
    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Any position other than 0 builds the friends fragment, so a third title added to tabs
        // would show that fragment again.
        if (position == 0) {
            fragment = new CompetitionFragment(competitionRound, null, Boolean.valueOf(false));
        } else {
            fragment = new CompetitionFriendsFragment(context, competitionRound);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }


    /**
     * The value -1 tells the pager to keep existing fragments where they are after
     * notifyDataSetChanged, instead of recreating them.
     */
    @Override
    public int getItemPosition(Object object) {
        // Equivalent of POSITION_UNCHANGED
        return -1;
    }
}
