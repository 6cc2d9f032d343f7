/*
 * Pairs a soccer event with its lineup screen data so both travel as one object.
 */
package dk.tallazo.soccer.general.app;

import dk.tallazo.soccer.general.lineup.LineupScreenDataBundle;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;

public class EventDetailsBundle
{
	public LineupScreenDataBundle eventDataBundle;
	public SoccerEvent soccerEvent;
	
	/**
	 * The no-arg form starts with an empty lineup bundle and no event.
	 */
	public EventDetailsBundle() {
		this.eventDataBundle = new LineupScreenDataBundle();
	}
	
	public EventDetailsBundle(SoccerEvent se, LineupScreenDataBundle bundle)
	{
		this.eventDataBundle = bundle;
		this.soccerEvent = se;
	}
	
}
