/*
 * Wires the match-details screen under a root view for one SoccerEvent. The constructor finds the
 * child views, hooks up the alerts button and the voting delegate, then calls updateView.
 * updateView refreshes incidents and score and starts a votes read; for live or not-yet-started
 * matches it also starts an odds fetch whose result is stored on the event and shown in the odds
 * view. It then switches between voting buttons before kickoff and votes plus incidents
 * afterwards. The single votingDelegate is shared by the votes read and the voting buttons view.
 */
package dk.tallazo.soccer.general.modules.livelist.matchdetails;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.ui.SimpleAsyncFlowGenericDelegate;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;
import dk.tallazo.soccer.general.voting.VotingAsyncTask;
import dk.tallazo.soccer.general.voting.regions.MpxVotingResultsResponse;

import java.util.Map;

public class EventDetailsVS {

    private static final String TAG = EventDetailsVS.class.getSimpleName();

    private VotingButtonsView votingButtons;

    private VotesDisplayView votesDisplay;

	protected int matchProgressBackgroundWidth;
	private BetsAndOddsView betsAndOddsDisplay;
	
	ImageView toggleMatchDetails;
	LinearLayout matchProgress;
	ListView liveCommentsList;
	FrameLayout matchLiveCommentsLayout;
	FrameLayout matchEventsLayout;
	ListView incidentsList;
	LinearLayout toggleMatchDetailsLayout;
	LinearLayout matchProgressBackground;
	LinearLayout eventsListLayout;

	private EventIncidentsListView eventIncidentsList;
	private ScoreBoardView scoreBoardView;
	View votingButtonsArea;
	Button manageAlerts;
	/**
	 * One instance serves both the initial votes read and the voting buttons, so both update the
	 * same two views.
	 */
	private AsyncFlowGenericDelegate<Void, Void, MpxVotingResultsResponse> votingDelegate = new VotingAsyncTaskDelegateImplementation();

	View root;
	SoccerEvent event;
	Activity activity;
	
	public EventDetailsVS(View v, SoccerEvent event, Activity act) {
		root = v;
		this.event = event;
		this.activity = act;
		initEventsArea();

		initAlerts();
		betsAndOddsDisplay = (BetsAndOddsView) root
				.findViewById(R.id.betsAndOddsDisplay);
		eventIncidentsList = (EventIncidentsListView) root.findViewById(R.id.eventIncidentsList);
		scoreBoardView = (ScoreBoardView) root.findViewById(R.id.topScore);
		// setupVoting must come before updateView, which sets the visibility of votesDisplay and
		// votingButtons and would hit null fields otherwise.
		setupVoting(event);
		updateView(event);
	}
	
	
	private void initAlerts() {
		manageAlerts = (Button) root.findViewById(R.id.manageAlerts);
		if (manageAlerts != null) {
			manageAlerts.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bndl =new Bundle();
					bndl.putSerializable("soccerevent", event);	
					// The event travels to the dialog in the bundle under the key soccerevent.
					activity.showDialog(20,bndl);					
				}
			});
		}

	}


	private void initEventsArea() {
	}


	public void updateView(SoccerEvent event) {
		this.eventIncidentsList.update(event);
		this.scoreBoardView.update(event);
		// A new votes read starts on every updateView call.
		createReadVotesAsyncTask(event.getId()).execute();

		BetsAndOddsForEventAsyncTask bt = new BetsAndOddsForEventAsyncTask(
				activity, new AsyncFlowGenericDelegate<Map<String, ?>, Void, BetsAndOddsData>() {
					

					@Override
					public void onPreExecute() {
					}
					

					@Override
					public void onPostExecute(
							BetsAndOddsData res) {
						// A null response or list leaves the odds view as it was.
						if (res != null && res.getDatalist()!= null) {
							Log.i("odds", "BetsAndOddsForEventAsyncTask finished "+ res.getDatalist().size());
							// The bets are stored on the event first, because
							// BetsAndOddsView.update reads them back from the event.
							event.setBets(res.getDatalist());
							// Finished matches get INVISIBLE; otherwise update decides, and it
							// sets the view GONE when the list is empty.
							if ((res.getDatalist().size() == 0 && event == null) || event.getStatus_type().equals("finished")) {
								betsAndOddsDisplay.setVisibility(View.INVISIBLE);
							} else {
								betsAndOddsDisplay.update(event, activity);					
							}
						}							
					}
					

					@Override
					public void onPostExecute() {
					}
					

					@Override
					public void onProgressUpdate(Void... progress) {
					}
					

					@Override
					public void onException(Exception e) {
					}
					

					@Override
					public void onCanceled() {
					}
				}
		);
		
		// Request parameters: Event is the event id, and live is "true" only for status
		// inprogress.
		Map<String, String> mp = bt.getDefaultMap();
		mp.put("Event", event.getId().toString());
		Log.i("odds", "BetsAndOddsForEventAsyncTask pre " + event.getStatus_type());
			if (event.getStatus_type().equals("inprogress")) 
			{
				Log.i("odds", "BetsAndOddsForEventAsyncTask pre "+event.getStatus_type() + " >> ");
				mp.put("live", "true");
			} else {
				mp.put("live", "false");
			}
			
			// For any status other than inprogress or notstarted no fetch runs, and the odds view
			// is left untouched here.
			if (event.getStatus_type().equals("inprogress") || event.getStatus_type().equals("notstarted")) 
			bt.execute(mp);
			
			// Voting buttons show only before kickoff. After that the votes and the incident list
			// take their place.
			if ("notstarted".equals(event.getStatus_type())) {
				votesDisplay.setVisibility(View.GONE);
				eventIncidentsList.setVisibility(View.GONE);
				votingButtons.setVisibility(View.VISIBLE);

			} else {
				votesDisplay.setVisibility(View.VISIBLE);
				eventIncidentsList.setVisibility(View.VISIBLE);
				votingButtons.setVisibility(View.GONE);
			}

	}




	// region Voting

	private void setupVoting(SoccerEvent event) {
		this.votesDisplay = (VotesDisplayView) root.findViewById(R.id.voteDisplay);
		this.votingButtons = (VotingButtonsView) root.findViewById(R.id.votingButtons);
		votingButtons.setOnVoteDelegate(votingDelegate);
	}
	
	private VotingAsyncTask createReadVotesAsyncTask(int matchId) {
		// ACTION_GET with the match id as text reads the current votes, and the results go to
		// votingDelegate.
		VotingAsyncTask votesTask = new VotingAsyncTask(activity, votingDelegate, VotingAsyncTask.ACTION_GET, String.valueOf(matchId), "", null, "");
		return votesTask;
	}
	
	private final class VotingAsyncTaskDelegateImplementation extends
			SimpleAsyncFlowGenericDelegate<Void, Void, MpxVotingResultsResponse> {
		@Override
		public void onPostExecute(MpxVotingResultsResponse results) {
			// An invalid or empty response leaves both voting views untouched.
			if (null != results) {
				if (results.valid && null != results.response) {
					LogWrapper.d(TAG, String.valueOf(results));
					// Uses the event from the constructor, since updateView never replaces
					// this.event.
					votingButtons.update(EventDetailsVS.this.event,	results.response);
					votesDisplay.update(EventDetailsVS.this.event, results.response);
				}
			}
		}
	}

	// endregion
}
