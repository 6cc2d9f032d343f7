/*
 * Extends the holder with four sport managers. Each is created on first request, then reused, and
 * wired to the holder's logging exception handler. The static init and getInstance hide the base
 * versions so that the single instance is a ManagerHolder.
 */
package dk.tallazo.soccer.general.logic;

import android.content.Context;

import dk.tallazo.soccer.general.pg.sportplatform.core.logic.EventsManager;
import dk.tallazo.soccer.general.pg.sportplatform.core.logic.IncidentsManager;
import dk.tallazo.soccer.general.pg.sportplatform.core.logic.OddsManager;
import dk.tallazo.soccer.general.pg.sportplatform.core.logic.ResultsManager;

public class ManagerHolder extends BaseManagerHolder {

	protected EventsManager eventsManager;
	protected IncidentsManager incidentsManager;
	protected OddsManager oddsManager;
	protected ResultsManager resultsManager;

	/**
	 * Returns the same object as getInstance_2, typed as the base holder.
	 */
	public static BaseManagerHolder getInstance() {
		return getInstance_2();
	}
	
	
	
	protected ManagerHolder(Context pcontext) {
		super(pcontext);
	}
	
	/**
	 * Returns null before any init. The cast throws ClassCastException if BaseManagerHolder.init
	 * ran first and stored a plain holder.
	 */
	public static ManagerHolder getInstance_2() {
		return (ManagerHolder) instance;
	}
	
	/**
	 * Must run before BaseManagerHolder.init, because whichever init runs first decides the class
	 * of the shared instance.
	 */
	public static void init(Context pcontext) {
		if (instance == null) {
			instance = new ManagerHolder(pcontext);
		}
	}


	public EventsManager getEventsManager() {
		if (eventsManager == null) {
			eventsManager = new EventsManager();
			// Attached once, at creation, so every exception the manager reports afterwards
			// reaches the logging handler. The other three getters follow the same pattern.
			eventsManager.setExceptionHandler(exceptionHandler);
		}
		return eventsManager;
	}

	public IncidentsManager getIncidentsManager() {
		if (incidentsManager == null) {
			incidentsManager = new IncidentsManager();
			incidentsManager.setExceptionHandler(exceptionHandler);
		}
		return incidentsManager;
	}

	public OddsManager getOddsManager() {
		if (oddsManager == null) {
			oddsManager = new OddsManager();
			oddsManager.setExceptionHandler(exceptionHandler);
		}
		return oddsManager;
	}

	public ResultsManager getResultsManager() {
		if (resultsManager == null) {
			resultsManager = new ResultsManager();
			resultsManager.setExceptionHandler(exceptionHandler);
			
		}
		return resultsManager;
	}

}
