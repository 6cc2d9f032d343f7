/*
 * Fetches incidents from the live data service for a comma-separated list of event participant
 * ids. Each overload ends in the string form, which takes the map from getWSGETParamsDefault and
 * sets its events key. A NoConnectionException, IOException or TallazoException goes to
 * handleException and yields an empty list.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.logic;

import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.soccer.general.logic.BaseManager;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Event;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Incident;
import dk.tallazo.soccer.general.pg.sportplatform.core.ws.ILiveDataWS;
import dk.tallazo.soccer.general.pg.sportplatform.core.ws.LiveDataWSMPXConfiguration;
import dk.tallazo.soccer.general.pg.sportplatform.core.ws.impl.TjeckScoresLiveDataWS;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class IncidentsManager extends BaseManager {

	ILiveDataWS liveDataWS = new TjeckScoresLiveDataWS();
	
	public IncidentsManager() {
	}
	
	List<Incident> getAllIncidentsForEvent(Event event){
		// The home and away ids are unboxed to int, so both must be set.
		return getIncidintsByParticipants(event.getHomeId(),event.getAwayId());
	}
	
	List<Incident> getIncidintsByParticipants(int epId1, int epId2){
		// Two ids, 12 and 34, become "12,34".
		return getIncidintsByParticipants(String.valueOf(epId1)+","+String.valueOf(epId2));
	}
	
	List<Incident> getIncidintsByParticipants(String epidsCSV ){
		Map<String, String> params = LiveDataWSMPXConfiguration.getWSGETParamsDefault();
		params.put("events", epidsCSV);
		try {
			return liveDataWS.getIncidents(params);
		} catch(NoConnectionException e){
			handleException(e);
		} catch (IOException e) {
			handleException(e);
		} catch (TallazoException e) {
			handleException(e);
		}
		
		return Collections.emptyList();
	}
}
