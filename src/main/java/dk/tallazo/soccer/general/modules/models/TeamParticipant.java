/*
 * Holds one squad member's data. It is Serializable so showPlayers can put it in the player
 * profile's Bundle; the name is read through getName, from playerName.
 */
package dk.tallazo.soccer.general.modules.models;

import java.io.Serializable;

/**
 * One player (or coach) of a team's squad. pos is the position key that groups the squad (e.g.
 * "gkp" or "keeper"), position the text shown on the player profile. TopScore extends this class,
 * so no field here may share a name with one of TopScore's: Gson refuses a JSON name declared twice.
 */
public class TeamParticipant implements Serializable {

	/**
	 * An explicit id, so the serialized form does not depend on one computed from the class.
	 */
	private static final long serialVersionUID = 1L;

	Integer playerId;
	String playerName;
	Integer countryId;
	String country;
	Integer shirt_number;
	/**
	 * Compared to the group keys ignoring case in showPlayers; null puts the player in no group.
	 */
	String pos;
	String position;
	String birthDay;
	String height;
	String weight;

	public Integer getPlayerId() {
		return playerId;
	}

	public void setPlayerId(Integer playerId) {
		this.playerId = playerId;
	}

	public String getName() {
		return playerName;
	}

	public Integer getCountryId() {
		return countryId;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public Integer getShirt_number() {
		return shirt_number;
	}

	public String getPos() {
		return pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}
}
