/*
 * Keeps only events whose status type is "inprogress"; calling equals on the constant means events
 * with a null status are simply dropped.
 */
package dk.tallazo.soccer.general.adapters;

import android.app.Activity;

import dk.tallazo.soccer.general.modules.livelist.CurrentEventsAsyncTask;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;

import java.util.ArrayList;
import java.util.List;

public class LivelistNowAdaptor extends LivelistAdapter {
	public LivelistNowAdaptor(Activity ctx) {
		super(ctx);
	}

	@Override
	List<SoccerEvent> getEvents() {
		List<SoccerEvent> eventsTemp = CurrentEventsAsyncTask.getLiveNow();
		List<SoccerEvent> events = new ArrayList<SoccerEvent>();

		for (SoccerEvent event : eventsTemp) {
			if ("inprogress".equals(event.getStatus_type())) {
				events.add(event);
			}
		}

		return events;
	}
}
