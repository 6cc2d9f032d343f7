/*
 * Holds PlayerInfo rows in datalist, which Gson fills by field name from the reply's datalist
 * array.
 */
package dk.tallazo.soccer.general.modules.playerprofile;

import java.util.List;

public class PlayerInfoList {

	public List<PlayerInfo> datalist;

	public List<PlayerInfo> getDatalist() {
		return datalist;
	}

	public void setDatalist(List<PlayerInfo> datalist) {
		this.datalist = datalist;
	}

}
