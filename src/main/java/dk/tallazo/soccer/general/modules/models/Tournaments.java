/*
 * Holds per-country tournament groups in datalist. The field is null until set, not an empty list.
 */
package dk.tallazo.soccer.general.modules.models;

import java.util.List;

public class Tournaments {

	public List<TournamentsInCountry> datalist;

	public List<TournamentsInCountry> getDatalist() {
		return datalist;
	}

	public void setDatalist(List<TournamentsInCountry> datalist) {
		this.datalist = datalist;
	}
	
}
