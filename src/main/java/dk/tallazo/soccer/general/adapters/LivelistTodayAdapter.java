/*
 * Shows every event from getLiveNow, sorted and grouped by the base adapter with no filtering.
 */
package dk.tallazo.soccer.general.adapters;

import android.app.Activity;

import dk.tallazo.soccer.general.modules.livelist.CurrentEventsAsyncTask;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;

import java.util.List;

public class LivelistTodayAdapter extends LivelistAdapter {
	public LivelistTodayAdapter(Activity ctx) {
		super(ctx);
	}

	@Override
	List<SoccerEvent> getEvents() {
		return CurrentEventsAsyncTask.getLiveNow();
	}
}
