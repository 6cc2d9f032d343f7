/*
 * Holds one odds value for an event or participant, together with a previous value, a selection
 * flag, type and subtype strings, a provider key and a home/away marker. getButtonText turns the
 * current odds into display text.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.model.entities;

import dk.tallazo.soccer.general.pg.v2.model.entities.AEntity;

public class Odd extends AEntity<Long> {

	private static final long serialVersionUID = 3738419527224193455L;

	/**
	 * Kept alongside odds; this class does not compare the two or update one from the other.
	 */
	private float odds_old;

	public float getOdds_old() {
		return odds_old;
	}

	public void setOdds_old(float odds_old) {
		this.odds_old = odds_old;
	}

	/**
	 * Defaults to false; toggled only through setSelected.
	 */
	private boolean selected;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	private Integer eventId;

	public Integer getEventId() {
		return eventId;
	}

	public void setEventId(Integer eventId) {
		this.eventId = eventId;
	}

	private String subtype;

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	private String oddsType;

	public String getOddsType() {
		return oddsType;
	}

	public void setOddsType(String oddsType) {
		this.oddsType = oddsType;
	}

	private Integer odds_providerFK;

	public Integer getOdds_providerFK() {
		return odds_providerFK;
	}

	public void setOdds_providerFK(Integer odds_providerFK) {
		this.odds_providerFK = odds_providerFK;
	}

	private Integer participantId;

	public Integer getParticipantId() {
		return participantId;
	}

	public void setParticipantId(Integer participantId) {
		this.participantId = participantId;
	}

	private String eventName;

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	private float odds;

	public float getOdds() {
		return odds;
	}

	public void setOdds(float odds) {
		this.odds = odds;
	}

	/**
	 * An Integer, so null is possible when no side was set; the meaning of its values is not
	 * checked here.
	 */
	private Integer homeAway;

	public Integer getHomeAway() {
		return homeAway;
	}

	public void setHomeAway(Integer homeAway) {
		this.homeAway = homeAway;
	}

	public String getButtonText() {
		// Always shows two decimals, so 1.5 gives "1.50". String.format uses the default locale,
		// so the decimal separator may be a comma.
		String buttonText = String.format("%.2f", odds);
		return buttonText;
	}

}
