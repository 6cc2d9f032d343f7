/*
 * Plain bean for one live-listing entry: sport id and name, start date, broadcaster name and id,
 * tournament, event name and broadcast time. There is no logic beyond the accessors.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.model.entities;

import dk.tallazo.soccer.general.pg.v2.model.entities.AEntity;

public class LiveScreenItem extends AEntity<Long> {

	private int sportId;

	public int getSportId() {
		return sportId;
	}

	public void setSportId(int sportId) {
		this.sportId = sportId;
	}

	/**
	 * Stored as text exactly as set; nothing here parses or validates the date format.
	 */
	private String startdate;

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	private String sportName;

	public String getSportName() {
		return sportName;
	}

	public void setSportName(String sportName) {
		this.sportName = sportName;
	}

	private String broadcaster;

	public String getBroadcaster() {
		return broadcaster;
	}

	public void setBroadcaster(String broadcaster) {
		this.broadcaster = broadcaster;
	}

	/**
	 * Kept as a String, unlike the numeric sportId, so it can hold non-numeric ids without
	 * conversion.
	 */
	private String broadcasterId;

	public String getBroadcasterId() {
		return broadcasterId;
	}

	public void setBroadcasterId(String broadcasterId) {
		this.broadcasterId = broadcasterId;
	}

	private String tournamentName;

	public String getTournamentName() {
		return tournamentName;
	}

	public void setTournamentName(String tournamentName) {
		this.tournamentName = tournamentName;
	}

	private String eventName;

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	/**
	 * Also kept as text; this class does not relate it to startdate.
	 */
	private String broadcastTime;

	public String getBroadcastTime() {
		return broadcastTime;
	}

	public void setBroadcastTime(String broadcastTime) {
		this.broadcastTime = broadcastTime;
	}
}
