package dk.tallazo.soccer.general.pg.voting.model.entites;

/**
 * A match of a slip leaderboard's matchesDetails. No caller reads its fields yet.
 */
public class MatchDetails {

}
