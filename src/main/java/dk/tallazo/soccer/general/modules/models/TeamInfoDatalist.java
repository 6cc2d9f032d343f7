/*
 * Wraps a list of TeamInfo items as datalist, with accessors.
 */
package dk.tallazo.soccer.general.modules.models;

import java.util.List;

public class TeamInfoDatalist {
	public List<TeamInfo> datalist;

	public List<TeamInfo> getDatalist() {
		return datalist;
	}

	public void setDatalist(List<TeamInfo> datalist) {
		this.datalist = datalist;
	}
}
