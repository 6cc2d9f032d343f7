/*
 * Holds one commentary entry: a minute value, optional extra minutes, a numeric event key and the
 * entry text. The minute is written only through its setter and read back as display text.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.model.entities;

import dk.tallazo.soccer.general.pg.v2.model.entities.AEntity;

public class Comment extends AEntity<Long> {

	private static final long serialVersionUID = 885572685368254541L;

	private int elapsed;
	/**
	 * Builds the minute label from elapsed and elapsedPlus. For example, 90 with 3 gives "90'
	 * (+3)", and 90 with 0 gives "90'". Zero or negative extra time adds no suffix.
	 */
	public String getElapsedText() {
		String elapsedText = elapsed + "'";
		if(elapsedPlus > 0)
			elapsedText += " (+" + elapsedPlus + ")";
		return elapsedText;
	}
	
	public void setElapsed(int value) {
		elapsed = value;
	}

	private int elapsedPlus;

	public int getElapsedPlus() {
		return elapsedPlus;
	}

	public void setElapsedPlus(int elapsedPlus) {
		this.elapsedPlus = elapsedPlus;
	}

	private int eventFK;

	public int getEventFK() {
		return eventFK;
	}

	public void setEventFK(int eventFK) {
		this.eventFK = eventFK;
	}

	private String incidentText;

	public String getIncidentText() {
		return incidentText;
	}

	public void setIncidentText(String incidentText) {
		this.incidentText = incidentText;
	}

	
}
