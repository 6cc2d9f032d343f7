/*
 * Holds PlayerStats rows in datalist, which Gson fills by field name from the reply's datalist
 * array.
 */
package dk.tallazo.soccer.general.modules.playerprofile;

import java.util.List;

public class PlayerStatsList {

	public List<PlayerStats> datalist;

	public List<PlayerStats> getDatalist() {
		return datalist;
	}

	public void setDatalist(List<PlayerStats> datalist) {
		this.datalist = datalist;
	}
}
