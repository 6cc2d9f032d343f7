/*
 * Limits the live list to tournaments the user has checked, keeping only events whose tournament
 * id is a key of leagueIds. Because leagueIds is empty until notifyDataSetChanged reloads it, the
 * list built during construction has no events.
 */
package dk.tallazo.soccer.general.adapters;

import android.app.Activity;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.soccer.general.modules.livelist.CurrentEventsAsyncTask;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;

import java.util.ArrayList;
import java.util.List;

public class LivelistMyLeaguesAdapter extends LivelistAdapter {
	private static final String LOG_TAG = LivelistMyLeaguesAdapter.class.getSimpleName();

	public LivelistMyLeaguesAdapter(Activity ctx) {
		super(ctx);
	}

	@Override
	List<SoccerEvent> getEvents() {
		LogWrapper.d(LOG_TAG, "leagueIds: [" + leagueIds.size() + "]");
		List<SoccerEvent> eventsTemp = CurrentEventsAsyncTask.getLiveNow();
		List<SoccerEvent> events = new ArrayList<SoccerEvent>();

		for (SoccerEvent event : eventsTemp) {
			if (leagueIds.containsKey(event.getTournamentID().toString())) {
				events.add(event);
			}
		}

		return events;
	}

}
