/*
 * Fetches odds for events or tournaments from the live data service, and popular game odds from a
 * second service. Event odds are requested with the default parameters plus the event ids and, for
 * live odds, a LiveOdds flag. Failures in the live data calls go to handleException and yield an
 * empty list.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.logic;

import dk.tallazo.soccer.general.logic.BaseManager;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Event;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.GameOddsInfo;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Odd;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.TournamentOdd;
import dk.tallazo.soccer.general.pg.sportplatform.core.ws.IDanskeSpilWS;
import dk.tallazo.soccer.general.pg.sportplatform.core.ws.ILiveDataWS;
import dk.tallazo.soccer.general.pg.sportplatform.core.ws.LiveDataWSMPXConfiguration;
import dk.tallazo.soccer.general.pg.sportplatform.core.ws.impl.DanskeSpilWS;
import dk.tallazo.soccer.general.pg.sportplatform.core.ws.impl.TjeckScoresLiveDataWS;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OddsManager extends BaseManager {

	ILiveDataWS liveDataWS = new TjeckScoresLiveDataWS();
	IDanskeSpilWS danskeSpilWS = new DanskeSpilWS();
	
	public OddsManager() {
	}
	
	public List<Odd> getOddsForEvent(Event event, boolean live){
		return getOdds(String.valueOf(event.getId()), live);
	}
	
	/**
	 * The ids go in as given, for example "5,6"; when live is false, the LiveOdds key is left out
	 * rather than set to false.
	 */
	public List<Odd> getOdds( String idsCSV, boolean live ){
		Map<String, String> params = LiveDataWSMPXConfiguration.getWSGETParamsDefault();
		params.put("events", idsCSV);
		if(live){
			params.put("LiveOdds", String.valueOf(true));
		}
		try {
			return liveDataWS.getOdds(params);
		} catch(Exception e){
			handleException(e);
		}
		
		return Collections.emptyList();
	}
	/**
	 * This overload is chosen by parameter type: an Integer tournament id asks for tournament odds
	 * instead of event odds.
	 */
	public List<TournamentOdd> getOdds(Integer tournamentID){
		try {
			return liveDataWS.getTournamentOdds(tournamentID);
		} catch(Exception e){
			handleException(e);
		}
		
		return Collections.emptyList();
	}
	
	 /**
	  * @return List<GameOddsInfo> from DanskeSpilWS
	  * from getListOfMostPopularGameOddInfo() method
	  */
	 public List<GameOddsInfo> getMostPopularGameOddInfo() {
		 // This call has no try/catch, so any exception from the service reaches the caller.
		 return danskeSpilWS.getListOfMostPopularGameOddInfo();
	 }
}
