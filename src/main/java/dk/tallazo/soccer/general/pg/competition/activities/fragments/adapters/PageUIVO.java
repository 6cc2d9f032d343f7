/*
 * Holds one leaderboard page: the row list shared with its adapter, the tab title, and the views
 * bound in instantiateItem; it also switches the page between progress, empty and list display by
 * row count.
 */
package dk.tallazo.soccer.general.pg.competition.activities.fragments.adapters;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import dk.tallazo.android.core.ui.PullToRefresh;
import dk.tallazo.soccer.general.pg.betting.veiws.adapters.CompetitionLeaderboardAdapter;
import dk.tallazo.soccer.general.pg.voting.model.entites.UserScore;

import java.util.List;

class PageUIVO {
    TextView emptyView;
    List<UserScore> rows;
    String title;
    CompetitionLeaderboardAdapter adapter;
    ProgressBar progress;
    ListView listView;
    public  PullToRefresh pullRefreshList;

    /**
     * Does nothing until the page's views are bound. After that it always hides the progress bar,
     * shows the empty text for 0 rows and the list otherwise; rows must be non-null, which the
     * pager adapter's constructor ensures.
     */
    void checkIsEmptyView() {

        if (pullRefreshList != null && emptyView != null) {
            if (progress != null)
                progress.setVisibility(View.INVISIBLE);
            if (rows.size() == 0) {
                listView.setVisibility(View.GONE);
                pullRefreshList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                pullRefreshList.setVisibility(View.VISIBLE);
            }
        }
    }          
}
