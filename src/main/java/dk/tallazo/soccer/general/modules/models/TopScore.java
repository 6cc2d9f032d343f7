/*
 * Holds one top-scorer row: goal and penalty counts, live counters, rank and team details, on top
 * of the fields inherited from TeamParticipant. Two getters override the parent's values and fall
 * back to this class's own fields. A caller asking for the player or country id therefore gets
 * this row's value whenever the parent's is null. Implementing Serializable lets instances go
 * through Java serialization, but inherited fields are written only if TeamParticipant is
 * serializable too.
 */
package dk.tallazo.soccer.general.modules.models;

import java.io.Serializable;

public class TopScore extends TeamParticipant implements Serializable {

	Integer participantId;

	public Integer getParticipantId() {
		return participantId;
	}
	
	/**
	 * Returns the inherited player id, or participantId when that is null. For example, a null
	 * parent id and a participantId of 42 give 42. The result is null only if both are null.
	 */
	public Integer getPlayerId() {
		Integer id = super.getPlayerId();
		return id == null ? getParticipantId() : id;
	}

	/**
	 * The inherited country id wins, otherwise the team's country id is used. super.getCountryId()
	 * is called twice, so both calls must return the same value for the check and the result to
	 * agree.
	 */
	public Integer getCountryId() {
		return super.getCountryId() == null ? getTeamCountryId() : super.getCountryId();
	}

	public void setParticipantId(Integer participantId) {
		this.participantId = participantId;
	}

	
	String name;
	
	Integer teamParticipantId;

	public String getName() {
		return name;
	}

	public Integer getTeamParticipantId() {
		return teamParticipantId;
	}

	
	public void setName(String name) {
		this.name = name;
	}

	String teamName;
	String teamShort;
	
	Integer teamId;

	Integer teamCountryId;
	Integer goals;
	Integer played;
	Integer penalties;
	Integer missedpenalties;

	/**
	 * Live counters are kept apart from goals and played, and nothing in this class adds them
	 * together.
	 */
	Integer n_GoalsLive;
	Integer n_MatchesLive;

	Integer rank;
	
	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public String getTeamShort() {
		return teamShort;
	}

	public void setTeamShort(String teamShort) {
		this.teamShort = teamShort;
	}

	public Integer getTeamId() {
		return teamId;
	}

	public void setTeamId(Integer teamId) {
		this.teamId = teamId;
	}

	public Integer getTeamCountryId() {
		return teamCountryId;
	}

	public void setTeamCountryId(Integer teamCountryId) {
		this.teamCountryId = teamCountryId;
	}

	public Integer getGoals() {
		return goals;
	}

	public void setGoals(Integer goals) {
		this.goals = goals;
	}

	public Integer getPlayed() {
		return played;
	}

	public void setPlayed(Integer played) {
		this.played = played;
	}

	public Integer getPenalties() {
		return penalties;
	}

	public void setPenalties(Integer penalties) {
		this.penalties = penalties;
	}

	public Integer getMissedpenalties() {
		return missedpenalties;
	}

	public void setMissedpenalties(Integer missedpenalties) {
		this.missedpenalties = missedpenalties;
	}

	public Integer getN_GoalsLive() {
		return n_GoalsLive;
	}

	public void setN_GoalsLive(Integer n_GoalsLive) {
		this.n_GoalsLive = n_GoalsLive;
	}

	public Integer getN_MatchesLive() {
		return n_MatchesLive;
	}

	public void setN_MatchesLive(Integer n_MatchesLive) {
		this.n_MatchesLive = n_MatchesLive;
	}

	public Integer getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

	@Override
	public String toString() {
		// Multi-line dump for logging, with one tab-indented field per line. It leaves out
		// teamParticipantId and every inherited field.
		return "TopScore  [\n\tparticipantId=" + participantId + "\n\tname=" + name + "\n\tteamName=" + teamName
				+ "\n\tteamShort=" + teamShort + "\n\tteamId=" + teamId + "\n\tteamCountryId=" + teamCountryId
				+ "\n\tgoals=" + goals + "\n\tplayed=" + played + "\n\tpenalties=" + penalties + "\n\tmissedpenalties="
				+ missedpenalties + "\n\tn_GoalsLive=" + n_GoalsLive + "\n\tn_MatchesLive=" + n_MatchesLive
				+ "\n\trank=" + rank+ 
				"\n\ttournament_id="+tournament_id+"\n]";
	}

	public Integer getTournament_id() {
		return tournament_id;
	}

	public void setTournament_id(Integer tournament_id) {
		this.tournament_id = tournament_id;
	}

	Integer tournament_id;
}
