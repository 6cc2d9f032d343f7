/*
 * Carries one tournament as a flat Serializable record, so LeagueCenterMain can pass a whole row
 * to the league screen in a Bundle. All fields are wrappers and may be null until set.
 */
package dk.tallazo.soccer.general.modules.models;

import java.io.Serializable;

/**
 * One tournament of the tournaments feed and one row of the local tournaments table. The feed
 * fills id, tournamentName, startdate and enddate; the country, the order among my leagues, the
 * country's tournament names and the checked flag are set when the row is stored.
 */
public class Tournament implements Serializable {

	private static final long serialVersionUID = 1L;

	Integer id;
	String tournamentName;
	String startdate;
	String enddate;
	Integer countryId;
	String countryName;
	/**
	 * The sort column of the league center list, which shows rows by orderMy.
	 */
	Integer orderMy;
	String childText;
	/**
	 * The league center lists only rows whose checked column is above 0.
	 */
	Boolean checked;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTournamentName() {
		return tournamentName;
	}

	public void setTournamentName(String tournamentName) {
		this.tournamentName = tournamentName;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public Integer getCountryId() {
		return countryId;
	}

	public void setCountryId(Integer countryId) {
		this.countryId = countryId;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public Integer getOrderMy() {
		return orderMy;
	}

	public void setOrderMy(Integer orderMy) {
		this.orderMy = orderMy;
	}

	public String getChildText() {
		return childText;
	}

	public void setChildText(String childText) {
		this.childText = childText;
	}

	/**
	 * Null for a tournament from the feed, which has not been stored yet.
	 */
	public Boolean getChecked() {
		return checked;
	}

	public void setChecked(Boolean checked) {
		this.checked = checked;
	}

	@Override
	public String toString() {
		// Leaves out the dates and childText.
		return "Tournament [id=" + id + ", tournamentName=" + tournamentName + ", countryId=" + countryId
				+ ", countryName=" + countryName + ", orderMy=" + orderMy + ", checked=" + checked + "]";
	}
}
