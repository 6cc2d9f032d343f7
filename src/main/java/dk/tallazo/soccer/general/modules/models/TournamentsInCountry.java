/*
 * Read-only holder for one country's id, name and tournaments. It has no setters, so its
 * package-private fields are filled by direct field access, such as a JSON mapper.
 */
package dk.tallazo.soccer.general.modules.models;

import java.util.List;

/**
 * One country of the tournaments feed with its tournaments under the JSON key "array".
 */
public class TournamentsInCountry {

	Integer countryId;
	String countryName;
	List<Tournament> array;

	public Integer getCountryId() {
		return countryId;
	}

	public String getCountryName() {
		return countryName;
	}

	public List<Tournament> getArray() {
		return array;
	}
}
