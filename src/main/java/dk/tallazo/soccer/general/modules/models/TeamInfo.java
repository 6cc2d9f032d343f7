/*
 * Holds a club's facts with getters only; all but the ids are text, and showClub appends them as
 * they are to their labels. countryId may be null, and then no flag is loaded.
 */
package dk.tallazo.soccer.general.modules.models;

/**
 * A club's facts as shown on the club page of the club profile.
 */
public class TeamInfo {

	Integer id;
	String name;
	Integer countryId;
	String countryName;
	String foundationDate;
	String stadium;
	String capacity;
	String coach;
	String indexRank;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Integer getCountryId() {
		return countryId;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getFoundationDate() {
		return foundationDate;
	}

	public String getStadium() {
		return stadium;
	}

	public String getCapacity() {
		return capacity;
	}

	public String getCoach() {
		return coach;
	}

	public String getIndexRank() {
		return indexRank;
	}
}
