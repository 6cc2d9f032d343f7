/*
 * Fetches results from the live data service for a comma-separated id list, which is passed
 * through unchanged. A NoConnectionException, IOException or TallazoException goes to
 * handleException and yields an empty list; other exceptions propagate.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.logic;

import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.soccer.general.logic.BaseManager;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Event;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Result;
import dk.tallazo.soccer.general.pg.sportplatform.core.ws.ILiveDataWS;
import dk.tallazo.soccer.general.pg.sportplatform.core.ws.impl.TjeckScoresLiveDataWS;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class ResultsManager extends BaseManager {
	
	
	ILiveDataWS liveDataWS = new TjeckScoresLiveDataWS();
	
	public ResultsManager() {
	}
	
	List<Result> getResultsForEvent(Event event){
		// A single event id becomes a one-item list, so 42 gives "42".
		return getResults(String.valueOf(event.getId()));
	}
	
	List<Result> getResults(String idsCSV){
		
		try {
			return liveDataWS.getResults(idsCSV);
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
