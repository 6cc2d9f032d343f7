/*
 * Holds one leaderboard page's user scores in a public field.
 */
package dk.tallazo.soccer.general.pg.voting.model.entites;

import java.util.List;

/**
 * A leaderboard page: {"usersScore": [UserScore, ...]}.
 */
public class VotingLeaderBoard {

	public List<UserScore> usersScore;

}
