/*
 * Carries the basic data for one game's odds. fromDOMElement fills the team names and the three
 * odds from an XML game element. The remaining fields (date, stop time, type, league, tournament,
 * sport) are set only through their setters. toString dumps every field as JSON.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.model.entities;

import android.util.Log;

import com.google.gson.Gson;

import dk.tallazo.soccer.general.pg.sportplatform.core.ws.impl.BaseXMLWS;

import java.util.Date;

import org.dom4j.Element;

public class GameOddsInfo {

	String team1;
	String team2;
	Date date;
	String gameStop;
	String gameType;
	String league;
	String leagueTournament;
	String sport;
	/**
	 * Boxed so that an odd that was never parsed stays null rather than reading as zero.
	 */
	Float odd1, oddX, odd2;
	/**
	 * Reads the team names from the hold1 and hold2 children and the odds from the o1, oX and o2
	 * attributes of the "odds" child. The object is returned even when parsing stops partway.
	 */
	public static GameOddsInfo fromDOMElement(Element gameElement) {
		GameOddsInfo goi = new GameOddsInfo();
		goi.setTeam1(BaseXMLWS.getElementStringValue(gameElement, "hold1"));
		goi.setTeam2(BaseXMLWS.getElementStringValue(gameElement, "hold2"));
		
		Element odds = (Element)gameElement.selectSingleNode("odds");
		// Parsing runs in order o1, oX, o2. If one value is not a number, that odd and the ones
		// after it stay null, because the catch only logs.
		try
		{
			goi.setOdd1(Float.parseFloat(odds.attribute("o1").getValue()));
			// An empty oX leaves oddX null. For example, o1="2.10", oX="", o2="3.40" gives odd1
			// 2.1, oddX null and odd2 3.4.
			if(odds.attribute("oX").getValue().length() > 0)
				goi.setOddX(Float.parseFloat(odds.attribute("oX").getValue()));
			goi.setOdd2(Float.parseFloat(odds.attribute("o2").getValue()));
		}
		catch(NumberFormatException ece)
		{
			Log.e("test","test - " + gameElement.asXML());
			Log.e("test","test - " + odds.asXML());
			Log.e("test","test 1 " + odds.attribute("o1").getValue());
			Log.e("test","test X " + odds.attribute("oX").getValue());
			Log.e("test","test 2 " + odds.attribute("o2").getValue());
		}		
		return goi;
	}

	@Override
	public String toString() {
		// Gson serializes all non-null fields reflectively, with the Date in Gson's default
		// format.
		Gson gson = new Gson();
		String result = gson.toJson(this);
		return "GameOddsInfo : " + result;
	}

	public String getTeam1() {
		return team1;
	}

	public void setTeam1(String team1) {
		this.team1 = team1;
	}

	public String getTeam2() {
		return team2;
	}

	public void setTeam2(String team2) {
		this.team2 = team2;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getGameStop() {
		return gameStop;
	}

	public void setGameStop(String gameStop) {
		this.gameStop = gameStop;
	}

	public String getGameType() {
		return gameType;
	}

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	public String getLeague() {
		return league;
	}

	public void setLeague(String league) {
		this.league = league;
	}

	public String getLeagueTournament() {
		return leagueTournament;
	}

	public void setLeagueTournament(String leagueTournament) {
		this.leagueTournament = leagueTournament;
	}

	public String getSport() {
		return sport;
	}

	public void setSport(String sport) {
		this.sport = sport;
	}

	public Float getOdd1() {
		return odd1;
	}

	/**
	 * Takes a primitive float, so this setter cannot clear odd1 to null. setOddX takes a Float and
	 * can.
	 */
	public void setOdd1(float odd1) {
		this.odd1 = odd1;
	}

	public Float getOddX() {
		return oddX;
	}

	public void setOddX(Float oddX) {
		this.oddX = oddX;
	}

	public Float getOdd2() {
		return odd2;
	}

	public void setOdd2(float odd2) {
		this.odd2 = odd2;
	}

	
	
	
}
