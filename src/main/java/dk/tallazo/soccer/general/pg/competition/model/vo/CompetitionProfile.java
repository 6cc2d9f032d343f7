/*
 * Holds a betting slip and a user score side by side as two public fields with no checks.
 */
package dk.tallazo.soccer.general.pg.competition.model.vo;

import dk.tallazo.soccer.general.pg.betting.model.entities.BettingSlip;
import dk.tallazo.soccer.general.pg.voting.model.entites.UserScore;

public class CompetitionProfile {
    public BettingSlip bettingSlip;
    public UserScore userScore;
}
