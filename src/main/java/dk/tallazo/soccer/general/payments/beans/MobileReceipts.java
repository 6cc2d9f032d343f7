/*
 * Holds a receipt's end date as a Long of epoch milliseconds.
 */
package dk.tallazo.soccer.general.payments.beans;

public class MobileReceipts {

	Long endDate;
	
	public MobileReceipts(Long date) {
		this.endDate = date;
	}

	public Long getEndDate() {
		return endDate;
	}
}
