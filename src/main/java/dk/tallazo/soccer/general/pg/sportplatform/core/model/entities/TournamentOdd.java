/*
 * Holds one odds value offered for a participant in a tournament season, along with the provider,
 * tournament and participant ids and their display names. Apart from plain accessors, it only
 * formats the odds as a button label.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.model.entities;

import dk.tallazo.soccer.general.pg.v2.model.entities.AEntity;

public class TournamentOdd extends AEntity<Long> {

	private static final long serialVersionUID = -2139518262069791011L;

	private Integer oddsProvider;
	private Integer tournamentId;
	private Integer participantId;
	/**
	 * A primitive float, so odds that were never set read as 0.0 and show as "0.00".
	 */
	private float odds ;
	
	private String tournamentName;
	private String participantName;
	private String season;

	public Integer getTournamentId() {
		return tournamentId;
	}

	public void setTournamentId(Integer tournamentId) {
		this.tournamentId = tournamentId;
	}

	public String getParticipantName() {
		return participantName;
	}

	public void setParticipantName(String participantName) {
		this.participantName = participantName;
	}

	public String getSeason() {
		return season;
	}

	public void setSeason(String season) {
		this.season = season;
	}

	public Integer getParticipantId() {
		return participantId;
	}


	public void setParticipantId(Integer participantId) {
		this.participantId = participantId;
	}


	public String getTournamentName() {
		return tournamentName;
	}


	public void setTournamentName(String tournamentName) {
		this.tournamentName = tournamentName;
	}


	public Integer getOddsProvider() {
		return oddsProvider;
	}


	public void setOddsProvider(Integer oddsProvider) {
		this.oddsProvider = oddsProvider;
	}


	public float getOdds() {
		return odds;
	}


	public void setOdds(float odds) {
		this.odds = odds;
	}

	/**
	 * Rounds to two decimals in the default locale, so 2.5 shows as "2.50" or "2,50" depending on
	 * that locale.
	 */
	public String getButtonText() {
		return String.format("%.2f", odds);
	}
	
	
}
