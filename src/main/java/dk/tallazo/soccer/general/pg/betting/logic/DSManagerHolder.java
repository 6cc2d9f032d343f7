/*
 * Singleton ManagerHolder subclass that hands out one lazily built CompetitionManager. init must
 * run before getInstance, because getInstance only casts the shared static instance.
 */
package dk.tallazo.soccer.general.pg.betting.logic;

import android.content.Context;

import dk.tallazo.soccer.general.logic.ManagerHolder;
import dk.tallazo.soccer.general.pg.competition.logic.CompetitionManager;

public class DSManagerHolder extends ManagerHolder {

	public static ManagerHolder getInstance_2() {
		return getInstance();
	}

	/**
	 * Shared by getBettingManager and getCompetitionManager, so both return the same object. It is
	 * built on the first call and gets this holder's exception handler.
	 */
	private CompetitionManager competitionBettingManager;
	

	protected DSManagerHolder(Context context) {
		super(context);
	}

	public static DSManagerHolder getInstance() {
		return (DSManagerHolder) instance;
	}

	/**
	 * Creates the holder only once; later calls keep the first context.
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new DSManagerHolder(context);
		}
	}

	public BettingManager getBettingManager() {
        if(competitionBettingManager == null) {
            competitionBettingManager = new CompetitionManager(getContext());
            competitionBettingManager.setExceptionHandler(this.exceptionHandler);
        }

		return competitionBettingManager;
	}

	public CompetitionManager getCompetitionManager() {
		if(competitionBettingManager == null) {
			competitionBettingManager = new CompetitionManager(getContext());
			competitionBettingManager.setExceptionHandler(this.exceptionHandler);
		}
		return competitionBettingManager;
	}
}
