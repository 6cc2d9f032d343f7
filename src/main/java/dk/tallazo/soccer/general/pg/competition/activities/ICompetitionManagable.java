/*
 * Declares how a component registers and removes listeners, and the nested callback through which
 * each listener is handed a competition round.
 */
package dk.tallazo.soccer.general.pg.competition.activities;

import dk.tallazo.soccer.general.pg.competition.model.entities.CompetitionRound;

public interface ICompetitionManagable {
	void registerCompetitionConsumer(ICompetitionConsumer competitionConsumer);
	void removeCompetitionConsumer(ICompetitionConsumer competitionConsumer);
	
	public interface ICompetitionConsumer {
		void onCompetitionRoundReceived(CompetitionRound competitionRound);
	}
}
