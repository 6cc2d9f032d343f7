/*
 * Background loader that finds the current competition, stores its start date in the default
 * properties and then asks the competition manager for that competition's current round.
 */
package dk.tallazo.soccer.general.pg.competition.activities.async;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.soccer.general.pg.betting.logic.DSManagerHolder;
import dk.tallazo.soccer.general.pg.competition.logic.CompetitionManager;
import dk.tallazo.soccer.general.pg.competition.model.entities.Competition;
import dk.tallazo.soccer.general.pg.competition.model.entities.CompetitionRound;

public class AsyncCompetitionCurrentRoundLoader extends AsyncTaskLoader<CompetitionRound> {
	public static final String COMPETITION_ROUND = "COMPETITION_ROUND";

	public AsyncCompetitionCurrentRoundLoader(Context context) {
		super(context);
	}

	/**
	 * Forces a fresh load on every start, since no result is kept here for reuse.
	 */
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		forceLoad();
	}

	@Override
	public CompetitionRound loadInBackground() {
		final CompetitionManager competitionManager = DSManagerHolder.getInstance().getCompetitionManager();
		final Competition currentCompetition = competitionManager.getCurrentCompetition();
		CompetitionRound round = null;
		
		// With no current competition the loader delivers null and leaves the properties
		// untouched.
		if (currentCompetition == null) {
			return null;
		}
		
		// The start date is stored before the round request, so it is already in place whenever
		// the round call runs.
		Properties props = Properties.getDefaultProperties();
		props.put("COMPETITION_SEASON_START_DATE", currentCompetition.getStartDate().getTime(), true);
		int competitionId = currentCompetition.getId();
		
		round = competitionManager.getCompetitionCurrentRound(competitionId);
		return round;
	}
}
