/*
 * Holds one match incident with its minute, type key, name, participant keys and a code. It also
 * formats the minute for display.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.model.entities;

import dk.tallazo.soccer.general.pg.v2.model.entities.AEntity;

public class Incident extends AEntity<Long> {
	/**
	 * Defaults to true, so an incident counts as the home side's until setHome(false) is called.
	 */
	boolean home = true;
	Integer elapsed;
	Integer incident_typeFK;
	String name;
	Integer event_participantsFK;
	Integer participantId;
	String incident_code;

	public boolean isHome() {
		return home;
	}
	public void setHome(boolean home) {
		this.home = home;
	}
	public Integer getElapsed() {
		return elapsed;
	}
	public void setElapsed(Integer elapsed) {
		this.elapsed = elapsed;
	}
	public Integer getIncident_typeFK() {
		return incident_typeFK;
	}
	public void setIncident_typeFK(Integer incident_typeFK) {
		this.incident_typeFK = incident_typeFK;
	}
	public String getName() {
		// Never returns null: an unset name reads as an empty string.
		return (name != null) ? name : "";
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getEvent_participantsFK() {
		return event_participantsFK;
	}
	public void setEvent_participantsFK(Integer event_participantsFK) {
		this.event_participantsFK = event_participantsFK;
	}
	
	public Integer getParticipantId() {
		return participantId;
	}
	public void setParticipantId(Integer participantId) {
		this.participantId = participantId;
	}
	public String getIncident_code() {
		return incident_code;
	}
	public void setIncident_code(String incident_code) {
		this.incident_code = incident_code;
	}
	/**
	 * Appends a minute mark to elapsed, so 23 gives "23'". Because elapsed is an Integer, an unset
	 * value gives the text "null'".
	 */
	public String getTime() {
		return this.getElapsed() + "'";
	}
	
	
}
