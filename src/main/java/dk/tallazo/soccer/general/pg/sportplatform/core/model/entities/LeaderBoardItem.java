/*
 * Holds one golf-style leaderboard row: the player and country keys, rank, par, cut status,
 * per-round strokes for rounds one to five, a total and the event keys. It is Serializable so rows
 * can be passed or stored as a serialized object. toString renders the fields as a multi-line
 * block for logging.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.model.entities;

import java.io.Serializable;

public class LeaderBoardItem implements Serializable {

	/**
	 * A fixed id keeps streams written earlier readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = -7680321228774482360L;
	
	/**
	 * The fields are package-private, so code in this package can read or set them without the
	 * accessors.
	 */
	Integer countryId;
	Integer participantId;
	/**
	 * Rank, par, cut status and the per-round strokes are kept as raw strings, not numbers.
	 * Callers must parse them before doing any arithmetic or sorting.
	 */
	String madeCut;
	/**
	 * Five separate round fields; a round that was not played keeps whatever value was set, null
	 * by default.
	 */
	String strokes_r5;
	String par;
	String strokes_r4;
	String rank;
	String strokes_r3;
	String startdate;
	String strokes_r2;
	Integer eventId;
	String strokes_r1;
	String name;
	Integer event_participantId;
	/**
	 * The only numeric score field; it is an Integer, so it may be null when no total was set.
	 */
	Integer total;
	
	
	public Integer getCountryId() {
		return countryId;
	}
	public void setCountryId(Integer countryId) {
		this.countryId = countryId;
	}
	public Integer getParticipantId() {
		return participantId;
	}
	public void setParticipantId(Integer participantId) {
		this.participantId = participantId;
	}
	public String getMadeCut() {
		return madeCut;
	}
	public void setMadeCut(String madeCut) {
		this.madeCut = madeCut;
	}
	public String getStrokes_r5() {
		return strokes_r5;
	}
	public void setStrokes_r5(String strokes_r5) {
		this.strokes_r5 = strokes_r5;
	}
	public String getPar() {
		return par;
	}
	public void setPar(String par) {
		this.par = par;
	}
	public String getStrokes_r4() {
		return strokes_r4;
	}
	public void setStrokes_r4(String strokes_r4) {
		this.strokes_r4 = strokes_r4;
	}
	public String getRank() {
		return rank;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	public String getStrokes_r3() {
		return strokes_r3;
	}
	public void setStrokes_r3(String strokes_r3) {
		this.strokes_r3 = strokes_r3;
	}
	public String getStartdate() {
		return startdate;
	}
	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}
	public String getStrokes_r2() {
		return strokes_r2;
	}
	public void setStrokes_r2(String strokes_r2) {
		this.strokes_r2 = strokes_r2;
	}
	public Integer getEventId() {
		return eventId;
	}
	public void setEventId(Integer eventId) {
		this.eventId = eventId;
	}
	public String getStrokes_r1() {
		return strokes_r1;
	}
	public void setStrokes_r1(String strokes_r1) {
		this.strokes_r1 = strokes_r1;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getEvent_participantId() {
		return event_participantId;
	}
	public void setEvent_participantId(Integer event_participantId) {
		this.event_participantId = event_participantId;
	}
	/**
	 * Prints each field on its own tab-indented line between brackets, in declaration order. Null
	 * values print as "null". The total field is not part of this text.
	 */
	@Override
	public String toString() {
		return "LeaderBoardItem " +
				" [" +
				"\n" + "\tcountryId=" + countryId + 
				"\n" + "\tparticipantId=" + participantId + 
				"\n" + "\tmadeCut=" + madeCut + 
				"\n" + "\tstrokes_r5=" + strokes_r5 + 
				"\n" + "\tpar=" + par + 
				"\n" + "\tstrokes_r4=" + strokes_r4 + 
				"\n" + "\trank=" + rank + 
				"\n" + "\tstrokes_r3=" + strokes_r3 + 
				"\n" + "\tstartdate=" + startdate + 
				"\n" + "\tstrokes_r2=" + strokes_r2 + 
				"\n" + "\teventId=" + eventId + 
				"\n" + "\tstrokes_r1=" + strokes_r1 + 
				"\n" + "\tname=" + name + 
				"\n" + "\tevent_participantId=" + event_participantId + 				
				"\n" + "]";
	}
	public Integer getTotal() {
		return total;
	}
	public void setTotal(Integer total) {
		this.total = total;
	}
	
	
}
