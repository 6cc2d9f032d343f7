/*
 * Offers three vote buttons (home win, draw, away win) for a match and shows each outcome's
 * percentage and a prompt with the vote count. After a vote, the chosen button turns into a share
 * control. update stores the event, results, participant ids and percents in fields that the click
 * handler, updateButtonsState and the share handler all read, so it must run before any button can
 * act. A tap disables all buttons and starts a VotingAsyncTask. The task's callbacks go through an
 * inner delegate that redraws with the new results or re-enables the buttons, then forwards each
 * callback to the optional delegate set from outside.
 */
package dk.tallazo.soccer.general.modules.livelist.matchdetails;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.Utils;
import dk.tallazo.android.core.ui.SimpleAsyncFlowGenericDelegate;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;
import dk.tallazo.soccer.general.voting.VotesSharing;
import dk.tallazo.soccer.general.voting.VotingAsyncTask;
import dk.tallazo.soccer.general.voting.VotingStatusStorage;
import dk.tallazo.soccer.general.voting.regions.MpxVotingResultsResponse;

public class VotingButtonsView extends FrameLayout {

	protected static final String TAG=VotingButtonsView.class.getSimpleName();
	
  /**
   * Set by update and read later by the click handler and the task callbacks.
   */
  private SoccerEvent event;
  private String[] ids;
  private int[] percents;
  private MpxVotingResultsResponse.VotingResultsEntity votes;

  /**
   * Optional listener set from outside; each task callback is passed on to it after this view has
   * reacted.
   */
  private AsyncFlowGenericDelegate<Void, Void, MpxVotingResultsResponse> onVoteDelegate = null;

  VoteButtonViewHolder voteButton_Home;
  VoteButtonViewHolder voteButton_Draw;
  VoteButtonViewHolder voteButton_Away;
  TextView votePrompt;
  private VoteButtonViewHolder[] views;

  private AsyncFlowGenericDelegate<Void, Void, MpxVotingResultsResponse> onVoteDelegateInternal =
    new ButtonsVotingAsyncTaskDelegate();

  /**
   * Each button root carries its layout id, which maps the tapped view to index 0, 1 or 2 in ids.
   */
  private View.OnClickListener doVote = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (event != null) {
        int idx = -1;
        if (v.getId() == R.id.voteButton_Home) idx = 0;
        else if (v.getId() == R.id.voteButton_Draw) idx = 1;
        else if (v.getId() == R.id.voteButton_Away) idx = 2;
        // disable buttons
        for (VoteButtonViewHolder btn : views) {
          // With the enabled flags cleared before redrawing, updateButtonsState gives no button
          // the vote listener while the task runs, which blocks a second vote. The null results
          // leave the prompt text as it was.
          btn.setEnabled(false);
        }
        updateButtonsState(event, null);

        // run task
        VotingAsyncTask votesTask = new VotingAsyncTask((Activity) getContext(), onVoteDelegateInternal, VotingAsyncTask.ACTION_SET, String.valueOf(event.getId()), ids[idx], null, null);
        votesTask.execute();
      }
      else {
        LogWrapper.w(TAG, "doVote: event = "+String.valueOf(event)+"; onVoteDelegate = "+ String.valueOf(onVoteDelegate));
      }
      }
  };

  public VotingButtonsView(Context context) {
    super(context);
    init();
  }

  public VotingButtonsView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public VotingButtonsView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    inflater.inflate(R.layout.md_voting_buttons, this);

    // initialize inner controls
    voteButton_Home = new VoteButtonViewHolder(this, R.id.voteButton_Home, R.string.voteButton_Home);
    voteButton_Draw = new VoteButtonViewHolder(this, R.id.voteButton_Draw, R.string.voteButton_Draw);
    voteButton_Away = new VoteButtonViewHolder(this, R.id.voteButton_Away, R.string.voteButton_Away);
    views = new VoteButtonViewHolder[]{
      voteButton_Home, voteButton_Draw, voteButton_Away
    };
    votePrompt = (TextView) findViewById(R.id.votePrompt);
  }

  public void update(SoccerEvent event, MpxVotingResultsResponse.VotingResultsEntity votes) {
    this.event = event;
    this.votes = votes;

    // Percents are read at positions 0, 1 and 2, so getParticipantIds must give at least three ids
    // in home, draw, away order.
    ids = event.getParticipantIds();
    percents = votes.getPercents(ids);

    voteButton_Home.votesPercents.setText(getContext().getString(R.string.vote_stats_btn, String.valueOf(percents[0])));
    voteButton_Draw.votesPercents.setText(getContext().getString(R.string.vote_stats_btn, String.valueOf(percents[1])));
    voteButton_Away.votesPercents.setText(getContext().getString(R.string.vote_stats_btn, String.valueOf(percents[2])));

    // update button style and property
    updateButtonsState(event, votes);

  }

  /**
   * votes may be null; the prompt text is then kept and only the buttons are redrawn.
   */
  private void updateButtonsState(SoccerEvent event, MpxVotingResultsResponse.VotingResultsEntity votes) {
    // check if we've already voted for this event
    boolean hasVoted = false;
    int votedForIdx = -1;
    String partyId = VotingStatusStorage.isAlreadyVotedForMatch(getContext(), event.getId());
    if (partyId != null) {
      int idx = Utils.arraySearch(ids, partyId);
      if (idx >=0 && idx < views.length) {
        hasVoted = true;
        votedForIdx = idx;
      }
    }

    if (votes != null) {
      // update prompt message
      int total = votes.total == 0 ? 1 : votes.total;
      int votePromptTemplateId = hasVoted ? R.plurals.vote_prompt_youVoted : R.plurals.vote_prompt_fansVoted;
      String str = getContext().getResources().getQuantityString(votePromptTemplateId, total, votes.total + (hasVoted ? -1: 0));
      LogWrapper.w(TAG, "hasVoted ="+hasVoted+" votes.total ="+votes.total+" res = "+(hasVoted ? -1: 0)+" "+getContext().getResources().getQuantityString(votePromptTemplateId, votes.total, votes.total + (hasVoted ? -1: 0)));
      votePrompt.setText(str);
    }

    // set button states and click handlers depending on "hasVoted", event status, etc.
    boolean canVote = true;
    boolean canShare = true;
    if ("notstarted".equals(event.getStatus_type())) {
      canVote = true;
      canShare = true;
    } else if ("inprogress".equals(event.getStatus_type())) {
      canVote = false;
      canShare = true;
    } else if ("finished".equals(event.getStatus_type())) {
      canVote = false;
      canShare = false;
    }

    // After a vote, only the chosen button can be active, and only as a share control while
    // sharing is allowed. Before a vote, a button takes votes only if voting is allowed and its
    // enabled flag is set. Every other case clears the listener and uses a disabled background.
    for(int i = 0; i < views.length; i++) {
      if (hasVoted) {
        if (i == votedForIdx) {
          if (canShare) {
            views[i].root.setOnClickListener(reCreateShareHandler(event, votes, votedForIdx));
            views[i].root.setBackgroundResource(R.drawable.bu_vote_high);
            views[i].votesShareIndicator.setVisibility(View.VISIBLE);
          } else {
            views[i].root.setOnClickListener(null);
            views[i].root.setBackgroundResource(R.drawable.bu_vote_high_dis);
            views[i].votesShareIndicator.setVisibility(View.INVISIBLE);
          }
        } else {
          views[i].root.setOnClickListener(null);
          views[i].root.setBackgroundResource(R.drawable.bu_vote_def_dis);
          views[i].votesShareIndicator.setVisibility(View.INVISIBLE);
        }
      } else {
        if (canVote && views[i].enabled) {
          views[i].root.setOnClickListener(doVote);
          views[i].root.setBackgroundResource(R.drawable.bu_vote_def);
          views[i].votesShareIndicator.setVisibility(View.INVISIBLE);
        } else {
          views[i].root.setOnClickListener(null);
          views[i].root.setBackgroundResource(R.drawable.bu_vote_def_dis);
          views[i].votesShareIndicator.setVisibility(View.INVISIBLE);
        }
      }
    }
  }

  /**
   * A draw (index 1) has no team name, so null is passed. The percent comes from the percents
   * field set in update, not from the votes argument.
   */
  private OnClickListener reCreateShareHandler(SoccerEvent event, MpxVotingResultsResponse.VotingResultsEntity votes, int votedForIdx) {
    String teamIVotedFor = null;
    switch (votedForIdx) {
      case 0:
        teamIVotedFor = event.getHomeName();
        break;
      case 2:
        teamIVotedFor = event.getAwayName();
        break;
      default:
        teamIVotedFor = null;
        break;
    }
    return VotesSharing.getShareButtonController(
      percents[votedForIdx],
      teamIVotedFor,
      event.getHomeName(),
      event.getAwayName(),
      getContext()
    );
  }

  public AsyncFlowGenericDelegate<Void, Void, MpxVotingResultsResponse> getOnVoteDelegate() {
    return onVoteDelegate;
  }

  public void setOnVoteDelegate(AsyncFlowGenericDelegate<Void, Void, MpxVotingResultsResponse> onVoteDelegate) {
    this.onVoteDelegate = onVoteDelegate;
  }

  /**
   * enabled only decides whether updateButtonsState gives this button the vote listener; it does
   * not change the Android view's own enabled state.
   */
  private class VoteButtonViewHolder {
    ViewGroup root;
    TextView outcomeName;
    TextView votesPercents;
    View votesShareIndicator;
    boolean enabled = true;

    VoteButtonViewHolder(ViewGroup host, int rootId, int titleId) {
      root = (ViewGroup) host.findViewById(rootId);
      outcomeName = (TextView) root.findViewById(R.id.outcomeName);
      outcomeName.setText(titleId);
      votesPercents = (TextView) root.findViewById(R.id.votesPercents);
      votesShareIndicator = root.findViewById(R.id.votesShareIndicator);
    }

    public void setEnabled(boolean enabled) {
      this.enabled = enabled;
    }
  }

  /** After a failed vote the buttons take votes again. */
  private void enableButtons() {
    for (VoteButtonViewHolder btn : views) btn.setEnabled(true);
    updateButtonsState(event, null);
  }

  /**
   * In every callback this view reacts first, if at all, and then passes the call on to
   * onVoteDelegate when one is set.
   */
  private final class ButtonsVotingAsyncTaskDelegate extends SimpleAsyncFlowGenericDelegate<Void, Void, MpxVotingResultsResponse> {
    @Override
    public void onException(Exception e) {
      enableButtons();
      if (onVoteDelegate != null) {
        onVoteDelegate.onException(e);
      }
    }

    @Override
    public void onPreExecute() {
      if (onVoteDelegate != null) {
        onVoteDelegate.onPreExecute();
      }
    }

    @Override
    public void onPostExecute() {
      if (onVoteDelegate != null) {
        onVoteDelegate.onPostExecute();
      }
    }

    @Override
    public void onCanceled() {
      enableButtons();
      if (onVoteDelegate != null) {
        onVoteDelegate.onCanceled();
      }
    }

    @Override
    public void onPostExecute(MpxVotingResultsResponse results) {
      // if there is suitable votes values in result - update buttons view
      if (results != null && results.valid && results.response != null) {
        update(event, results.response);
      } else {
        enableButtons();
      }
      if (onVoteDelegate != null) {
        onVoteDelegate.onPostExecute(results);
      }
    }
  }
}
