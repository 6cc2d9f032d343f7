/*
 * Shows the vote count and percentage for home win, draw and away win of one match, and marks the
 * outcome the user has already voted for. init inflates md_votes_display and wraps each of the
 * three outcome blocks in a holder. update reads numbers and percents from the voting results
 * using ids in home, draw, away order, and writes them into the holders at the same positions.
 * Tapping anywhere on the view opens the votes map for the match.
 */
package dk.tallazo.soccer.general.modules.livelist.matchdetails;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import dk.tallazo.android.core.Utils;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.VotesOnMapActivity;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;
import dk.tallazo.soccer.general.voting.VotingStatusStorage;
import dk.tallazo.soccer.general.voting.regions.MpxVotingResultsResponse;

public class VotesDisplayView extends FrameLayout {

  VoteDisplayItemViewHolder votesDisplay_Home;
  VoteDisplayItemViewHolder votesDisplay_Draw;
  VoteDisplayItemViewHolder votesDisplay_Away;
  /**
   * Same order as ids in update, so an index found there selects the matching block.
   */
  private VoteDisplayItemViewHolder[] views;

  public VotesDisplayView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public VotesDisplayView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public VotesDisplayView(Context context) {
    super(context);
    init();
  }

  private void init() {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    inflater.inflate(R.layout.md_votes_display, this);

    // initialize inner controls
    votesDisplay_Home = new VoteDisplayItemViewHolder(this, R.id.votesDisplay_Home);
    votesDisplay_Draw = new VoteDisplayItemViewHolder(this, R.id.votesDisplay_Draw);
    votesDisplay_Away = new VoteDisplayItemViewHolder(this, R.id.votesDisplay_Away);

    views = new VoteDisplayItemViewHolder[]{
      votesDisplay_Home, votesDisplay_Draw, votesDisplay_Away
    };
  }


  public void update(final SoccerEvent event, MpxVotingResultsResponse.VotingResultsEntity votes) {
    // populate content from event and votes
    String[] ids = new String[]{String.valueOf(event.getHomeId()), "0", String.valueOf(event.getAwayId())};
    int[] numbers = votes.getNumbers(ids);
    int[] percents = votes.getPercents(ids);


    votesDisplay_Home.votesCount.setText(String.valueOf(Utils.humanReadableCount(numbers[0])));
    votesDisplay_Draw.votesCount.setText(String.valueOf(Utils.humanReadableCount(numbers[1])));
    votesDisplay_Away.votesCount.setText(String.valueOf(Utils.humanReadableCount(numbers[2])));

    votesDisplay_Home.votesPercents.setText(getContext().getString(R.string.vote_stats_line, String.valueOf(percents[0])));
    votesDisplay_Draw.votesPercents.setText(getContext().getString(R.string.vote_stats_line, String.valueOf(percents[1])));
    votesDisplay_Away.votesPercents.setText(getContext().getString(R.string.vote_stats_line, String.valueOf(percents[2])));

    // The listener is replaced on each update, so a tap always opens the map for the event passed
    // last.
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        VotesOnMapActivity.startFor(getContext(), event);
      }
    });

    String partyId = VotingStatusStorage.isAlreadyVotedForMatch(getContext(), event.getId());
    if (partyId != null) {
      // The stored party id is matched against the same three ids, and the bounds check keeps any
      // index outside 0 to 2 from reaching views.
      int idx = Utils.arraySearch(ids, partyId);
      if (idx >=0 && idx < views.length) {
        views[idx].votesCount.setBackgroundColor(getContext().getResources().getColor(R.color.votes_number_myvote));
      }
    }
  }

  private class VoteDisplayItemViewHolder {
    ViewGroup root;
    TextView votesCount;
    TextView votesPercents;

    /**
     * Each block reuses the ids votesCount and votesPercents, so they are looked up inside that
     * block's root to get the right copy.
     */
    VoteDisplayItemViewHolder(ViewGroup host, int rootId) {
      root = (ViewGroup) host.findViewById(rootId);
      votesCount = (TextView) root.findViewById(R.id.votesCount);
      votesPercents = (TextView) root.findViewById(R.id.votesPercents);
    }
  }
}
