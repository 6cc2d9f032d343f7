/*
 * Holds TournamentTableRecord rows in datalist. The field is null until set, not an empty list.
 */
package dk.tallazo.soccer.general.modules.models;

import java.util.List;

public class TournamentTableRecords {
	public List<TournamentTableRecord> datalist;

	public List<TournamentTableRecord> getDatalist() {
		return datalist;
	}

	public void setDatalist(List<TournamentTableRecord> datalist) {
		this.datalist = datalist;
	}
	
	

}
