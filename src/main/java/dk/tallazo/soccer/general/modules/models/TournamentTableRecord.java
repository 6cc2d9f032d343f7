/*
 * Holds one team's standing as text and number fields with getters; only tournament_id can be set.
 * It is Serializable so it can go into a Bundle, as showPlayers does with the club profile's
 * record.
 */
package dk.tallazo.soccer.general.modules.models;

import java.io.Serializable;

/**
 * One team's row of a league table. Rows sharing a group name form one group of the table.
 * tournament_id is not part of the feed: it is set before the row is handed to the club profile.
 */
public class TournamentTableRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	Integer id;
	/**
	 * The club profile uses this, as text, as the team id of all its requests.
	 */
	Integer participantId;
	String name;
	/**
	 * Kept as text, unlike points.
	 */
	String rank;
	Integer points;
	Integer goalsfor;
	Integer goalsagainst;
	Integer gamesPlayed;
	Integer standingParticipantsId;
	String group;
	Integer tournament_id;

	public Integer getId() {
		return id;
	}

	public Integer getParticipantId() {
		return participantId;
	}

	public String getName() {
		return name;
	}

	public String getRank() {
		return rank;
	}

	public Integer getPoints() {
		return points;
	}

	public Integer getGoalsfor() {
		return goalsfor;
	}

	public Integer getGoalsagainst() {
		return goalsagainst;
	}

	public Integer getGamesPlayed() {
		return gamesPlayed;
	}

	public Integer getStandingParticipantsId() {
		return standingParticipantsId;
	}

	public String getGroup() {
		return group;
	}

	public Integer getTournament_id() {
		return tournament_id;
	}

	public void setTournament_id(Integer tournament_id) {
		this.tournament_id = tournament_id;
	}
}
