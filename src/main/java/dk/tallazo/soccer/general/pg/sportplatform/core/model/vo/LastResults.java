/*
 * Carries a list of past events for one participant and epId, with a home flag that starts true
 * until it is set otherwise. It only stores these values; nothing here filters the results by the
 * flag.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.model.vo;

import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Event;

import java.util.List;

public class LastResults {

	List<Event> results;
	int participantId;
	int epId;
	boolean home = true;
	
	public List<Event> getResults() {
		return results;
	}
	public void setResults(List<Event> result) {
		this.results = result;
	}
	public int getParticipantId() {
		return participantId;
	}
	public void setParticipantId(int participantId) {
		this.participantId = participantId;
	}
	public int getEpId() {
		return epId;
	}
	public void setEpId(int epId) {
		this.epId = epId;
	}
	public boolean isHome() {
		return home;
	}
	public void setHome(boolean home) {
		this.home = home;
	}

	
}
