/*
 * Read-only holder of a player's profile facts and of one season. Every field except playerstats
 * comes straight from the feed and has only a getter. playerstats alone has a setter, so stats
 * from a second request can be attached to an entry that was already parsed.
 */
package dk.tallazo.soccer.general.modules.playerprofile;

import java.util.List;

/**
 * One entry of the player info feed: the player's facts and one season (enetSeasonId, name) with
 * its stats. For enetpulse the id is the tournament the stats are asked for; otherwise it is the
 * player's own id. playerstats is filled afterwards from the player stats feed.
 */
public class PlayerInfo {

	Integer id;
	String name;
	String countryName;
	/**
	 * Date of birth, weight and height are kept as the feed's strings and are not parsed.
	 */
	String date_of_birth;
	String weight;
	String height;
	String position;
	Integer enetSeasonId;
	List<PlayerStats> playerstats;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getDate_of_birth() {
		return date_of_birth;
	}

	public String getWeight() {
		return weight;
	}

	public String getHeight() {
		return height;
	}

	public String getPosition() {
		return position;
	}

	public Integer getEnetSeasonId() {
		return enetSeasonId;
	}

	/**
	 * Null until stats have arrived for this entry.
	 */
	public List<PlayerStats> getPlayerstats() {
		return playerstats;
	}

	public void setPlayerstats(List<PlayerStats> playerstats) {
		this.playerstats = playerstats;
	}
}
