/*
 * Represents one pick on a betting slip: the event, the chosen team, the odds type and value, and
 * ids linking it to its slip. BettingSlip matches picks by eventId and multiplies their oddsValue
 * into the slip total.
 */
package dk.tallazo.soccer.general.pg.betting.model.entities;

import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Event;

public class BettingSlipSet {
    /**
     * May be null. BettingSlip.isBettingSlipFailed skips picks without an event, but its other
     * outcome checks need one.
     */
    protected Event event;
    protected int oddsType;
    protected int teamId;
	protected float oddsValue;
	protected String text;
	protected boolean enabled;

	protected int bettingSlipId;
	protected int bettingSlipSetId;
    protected int eventId;


    public BettingSlipSet() {
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }
	
	public int getBettingSlipId() {
		return bettingSlipId;
	}

	public void setBettingSlipId(int bettingSlipId) {
		this.bettingSlipId = bettingSlipId;
	}

	public int getBettingSlipSetId() {
		return bettingSlipSetId;
	}

	public void setBettingSlipSetId(int bettingSlipSetId) {
		this.bettingSlipSetId = bettingSlipSetId;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int bettingSlipEventId) {
		this.eventId = bettingSlipEventId;
	}

	public int getOddsType() {
		return oddsType;
	}

	public void setOddsType(int oddsType) {
		this.oddsType = oddsType;
	}

	public float getOddsValue() {
		return oddsValue;
	}

	public void setOddsValue(float oddsValue) {
		this.oddsValue = oddsValue;
	}

	public int getTeamId() {
		return teamId;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}
	
	/**
	 * Joins event id, team id, odds type and odds value with commas, for example 12,3,1,2.5.
	 */
	@Override
	public String toString(){
		return this.getEventId() + "," + this.getTeamId() + "," + this.getOddsType() + "," + this.getOddsValue();
	}

    public String getText() {
        return this.text;
    }

}
