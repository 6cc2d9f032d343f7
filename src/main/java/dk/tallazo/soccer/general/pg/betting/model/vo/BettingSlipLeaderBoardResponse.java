/*
 * Holds one page of leaderboard data as public fields: user scores, match details, flags for
 * whether neighbouring pages exist, and two counts.
 */
package dk.tallazo.soccer.general.pg.betting.model.vo;

import dk.tallazo.soccer.general.pg.betting.model.entities.BettingSlipUserScore;
import dk.tallazo.soccer.general.pg.voting.model.entites.MatchDetails;

import java.util.List;

public class BettingSlipLeaderBoardResponse {

    public Boolean hasNextPage;
    public Boolean hasPreviousPage;

    public List<BettingSlipUserScore> usersScore;
    public List<MatchDetails> matchesDetails;

    public Integer resultSize;
    public Integer totalCount;
}
