/*
 * Shows the votes for the match passed in the intent and, when a last known location exists, the
 * voting regions with the user's region checked. Two independent async tasks feed it:
 * VotingAsyncTask fetches the vote results for votesDisplay, and GetRegionForGeoDataAsyncTask maps
 * the location to regions for regionsList. A null or incomplete result is ignored, leaving that
 * part as inflated.
 */
package dk.tallazo.soccer.general.app;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.app.pixies.LocationPixie;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.ui.SimpleAsyncFlowGenericDelegate;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.baseactivities.SoccerActivityABNavigationUp;
import dk.tallazo.soccer.general.modules.livelist.matchdetails.VotesDisplayView;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;
import dk.tallazo.soccer.general.voting.VotingAsyncTask;
import dk.tallazo.soccer.general.voting.regions.GetRegionForGeoDataAsyncTask;
import dk.tallazo.soccer.general.voting.regions.MpxGetRegionForGeoDataResponse;
import dk.tallazo.soccer.general.voting.regions.MpxVotingResultsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fans' votes for one match, with the voting regions and the user's own region (from the last
 * known location) checked among them. A plain view: no map service is used.
 */
public class VotesOnMapActivity extends SoccerActivityABNavigationUp {

	private static final String TRACKING_ID = "VotesOnMap";
	private static final String TAG = VotesOnMapActivity.class.getSimpleName();

	private SoccerEvent event;
	private VotesDisplayView votesDisplay;
	private ListView regionsList;

	/**
	 * Callers start the screen through here, so the event is stored under the same key onCreate
	 * reads.
	 */
	public static void startFor(Context context, SoccerEvent event) {
		Intent intent = StandardApplication.getInstance(context).getActivityById(R.id.votesOnMapActivity, null);
		intent.putExtra(SoccerEvent.class.getSimpleName(), event);
		context.startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		onAnalyticEvent(TRACKING_ID);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		event = (SoccerEvent) getIntent().getSerializableExtra(SoccerEvent.class.getSimpleName());
		// Without an event there is nothing to show; finishing before setContentView leaves the
		// view fields null, and no task is started.
		if (event == null) {
			finish();
			return;
		}
		setContentView(R.layout.votes_on_map);
		setTitle(event.getHomeName() + " - " + event.getAwayName());
		votesDisplay = (VotesDisplayView) findViewById(R.id.voteDisplay);
		regionsList = (ListView) findViewById(android.R.id.list);
		regionsList.setEmptyView(findViewById(android.R.id.empty));
		// Single choice, so at most one region is checked: the user's.
		regionsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		new VotingAsyncTask(this, new SimpleAsyncFlowGenericDelegate<Void, Void, MpxVotingResultsResponse>() {
			@Override
			public void onPostExecute(MpxVotingResultsResponse results) {
				// Updated only for a valid response; otherwise the display keeps its inflated
				// state.
				if (results != null && results.valid && results.response != null) {
					votesDisplay.update(event, results.response);
					// The display opens this screen when tapped; here it is the screen itself.
					votesDisplay.setOnClickListener(null);
				}
			}
		}, VotingAsyncTask.ACTION_GET, String.valueOf(event.getId()), null, null, null).execute();

		Location location = null;
		// Reading the location throws SecurityException without the location permission; that is
		// logged and treated like no location, so no region request is made and the list shows its
		// empty view.
		try {
			location = new LocationPixie(this).getLastLocation();
		} catch (SecurityException e) {
			LogWrapper.w(TAG, "no location permission: " + e);
		}
		if (location != null) {
			new GetRegionForGeoDataAsyncTask(this, new SimpleAsyncFlowGenericDelegate<Location, Void, MpxGetRegionForGeoDataResponse>() {
				@Override
				public void onPostExecute(MpxGetRegionForGeoDataResponse result) {
					if (result != null && result.response != null && result.response.regions != null) {
						// Only the map's keys, the region names, are listed; helperRegionName
						// names the user's region.
						showRegions(new ArrayList<String>(result.response.regions.keySet()), result.helperRegionName);
					}
				}
			}).execute(location);
		}
	}

	private void showRegions(List<String> regions, String myRegion) {
		// Sorted in place before the index lookup below, so the index matches the shown row:
		// [North, East] with myRegion "North" becomes [East, North] and row 1 is checked.
		Collections.sort(regions);
		regionsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, regions));
		// indexOf uses equals, so a name differing in case, or a null region, gives -1 and nothing
		// is checked.
		int myIndex = regions.indexOf(myRegion);
		if (myIndex >= 0) {
			regionsList.setItemChecked(myIndex, true);
		}
	}
}
