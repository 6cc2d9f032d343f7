/*
 * Holds the bets list that Gson fills from the odds response JSON, mapped through the field name
 * datalist.
 */
package dk.tallazo.soccer.general.modules.livelist.matchdetails;

import dk.tallazo.soccer.general.modules.models.Bets;

import java.util.List;

public class BetsAndOddsData {

	public List<Bets> datalist;
	
	public List<Bets> getDatalist() {
		return datalist;
	}
	public void setDatalist(List<Bets> datalist) {
		this.datalist = datalist;
	}

}
