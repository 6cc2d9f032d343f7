/*
 * Holds a list of TopScore rows in datalist, which stays null until set.
 */
package dk.tallazo.soccer.general.modules.models;

import java.util.List;

public class TopScores {
	public List<TopScore> datalist;

	public List<TopScore> getDatalist() {
		return datalist;
	}

	public void setDatalist(List<TopScore> datalist) {
		this.datalist = datalist;
	}

	
	
}
