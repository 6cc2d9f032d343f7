/*
 * Bundles part of a league table with the participant and epId it was cut for, and renders itself
 * as JSON.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.model.vo;

import com.google.gson.Gson;

import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.TournamentTableRow;

import java.util.List;

public class TournamentCutTableItemVO{

	String participantId;
	String epId;
	List<TournamentTableRow> leagueTable;
	
	public String getParticipantId() {
		return participantId;
	}

	public void setParticipantId(String participantId) {
		this.participantId = participantId;
	}

	public String getEpId() {
		return epId;
	}

	public void setEpId(String epId) {
		this.epId = epId;
	}

	public List<TournamentTableRow> getLeagueTable() {
		return leagueTable;
	}

	public void setLeagueTable(List<TournamentTableRow> leagueTable) {
		this.leagueTable = leagueTable;
	}
	
	@Override
	public String toString() {
		String json;
		// Gson serializes the three fields; if it throws, the default class-and-hash string from
		// Object is returned instead, so callers still get a string.
		try {
			Gson gson = new Gson();
			json = gson.toJson(this);
		} catch (Exception e) {
			json = super.toString();
		}
		return json;

	}
}
