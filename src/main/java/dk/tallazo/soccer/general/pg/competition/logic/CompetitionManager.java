/*
 * Wraps the competition web-service calls for the UI layer. Each method that calls a service
 * directly passes NoConnectionException, IOException and TallazoException to handleException and
 * returns a fallback value. The fallback is an empty list for list results, null for a single
 * object and 0 for the count. Betting-slip reads go through the inherited bettingWS, and writes go
 * through the inherited setBettingSlip. Competitions, rounds, leaderboards, ranks and same-event
 * counts go through competitionWS. Every slip call here sends TYPE_COMPETITION and
 * COMPETITION_CLASS_UID, so reads and writes use the same type and class values.
 */
package dk.tallazo.soccer.general.pg.competition.logic;

import android.content.Context;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.pg.betting.logic.BettingManager;
import dk.tallazo.soccer.general.pg.betting.model.entities.BettingSlip;
import dk.tallazo.soccer.general.pg.competition.model.entities.Competition;
import dk.tallazo.soccer.general.pg.competition.model.entities.CompetitionRound;
import dk.tallazo.soccer.general.pg.competition.ws.ICompetitionWS;
import dk.tallazo.soccer.general.pg.competition.ws.impl.CompetitionWSImpl;
import dk.tallazo.soccer.general.pg.voting.model.entites.UserScore;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class CompetitionManager extends BettingManager {

  /**
   * Read once when the class loads, from the app's sync constants, and shared by all instances.
   */
  private static final String COMPETITION_CLASS_UID = SoccerApplication.getSyncAppConstant("competitionBettingClassUid");
  private static final Integer TYPE_COMPETITION = Integer.valueOf(2);
  /**
   * Each manager builds its own competition service. The bettingWS used below comes from
   * BettingManager.
   */
  ICompetitionWS competitionWS = new CompetitionWSImpl();

  public CompetitionManager(Context context) {
    super(context);
  }
  
  // ********************************************************************************//
  //                                  BETTING SLIP
  // ********************************************************************************//

  public int setCompetitionBettingSlip(BettingSlip slip) {
    // The competition and round ids are taken from the slip itself, so they must be set on it
    // before this call. The int returned is whatever setBettingSlip returns.
    return setBettingSlip(slip, slip.getCompetitionId(), slip.getRoundId(), TYPE_COMPETITION, COMPETITION_CLASS_UID);
  }

  public List<BettingSlip> getCompetitionBettingSlips(int competitionId, int roundId, String userId) {
    try {
      String orderBy = StandardApplication.getServerString(R.string.sortby_startdate_desc);
      // Uses the server-supplied order string for newest start date first. It passes 50 in the
      // slot where getCompetitionBettingSlip passes 1, and the other arguments follow the same
      // pattern.
      return bettingWS.getBettingSlips(orderBy, null, Integer.valueOf(50), userId, null, null, null, null, null, true, true, Integer.valueOf(competitionId), Integer.valueOf(roundId), TYPE_COMPETITION, COMPETITION_CLASS_UID);
    } catch (NoConnectionException e) {
      handleException(e);
    } catch (IOException e) {
      handleException(e);
    } catch (TallazoException e) {
      handleException(e);
    }
    // Collections.emptyList is immutable, so a caller that adds to this fallback gets
    // UnsupportedOperationException.
    return Collections.emptyList();
  }

  public BettingSlip getCompetitionBettingSlip(int competitionId, int roundId, Integer bettingSlipId, Integer userId) {
    try {
      String orderBy = StandardApplication.getServerString(R.string.sortby_startdate_desc);
      // The lookup is narrowed by bettingSlipId as well as by competition and round, and only the
      // first returned element is used.
      List<BettingSlip> bettingSlips = bettingWS.getBettingSlips(orderBy, null, Integer.valueOf(1), userId, null, bettingSlipId, null, null, null, true, true, Integer.valueOf(competitionId), Integer.valueOf(roundId), TYPE_COMPETITION, COMPETITION_CLASS_UID);
      // A null or empty result falls through to return null, the same value as a failed call, so
      // callers cannot tell "not found" from an error.
      if (bettingSlips != null && !bettingSlips.isEmpty()) {
        return bettingSlips.get(0);
      }
    } catch (NoConnectionException e) {
      handleException(e);
    } catch (IOException e) {
      handleException(e);
    } catch (TallazoException e) {
      handleException(e);
    }
    return null;
  }

  // ********************************************************************************//
  //                                  COMPETITION
  // ********************************************************************************//

  public List<Competition> getCompetitions() {
    try {
      return competitionWS.getCompetitions();
    } catch (NoConnectionException e) {
      handleException(e);
    } catch (IOException e) {
      handleException(e);
    } catch (TallazoException e) {
      handleException(e);
    }
    return Collections.emptyList();
  }

  // ********************************************************************************//
  //                                  COMPETITION ROUND
  // ********************************************************************************//

  public CompetitionRound getCompetitionCurrentRound(int competitionId) {
    try {
      return competitionWS.getCurrentCompetitionRound(competitionId);
    } catch (NoConnectionException e) {
      handleException(e);
    } catch (IOException e) {
      handleException(e);
    } catch (TallazoException e) {
      handleException(e);
    }
    // A caught exception returns null, and callers must check for it before using the round.
    return null;
  }

  public List<CompetitionRound> getCompetitionRounds(int competitionId) {
    try {
      return competitionWS.getCompetitionRounds(competitionId);
    } catch (NoConnectionException e) {
      handleException(e);
    } catch (IOException e) {
      handleException(e);
    } catch (TallazoException e) {
      handleException(e);
    }
    // The same immutable empty list is returned when the rounds cannot be fetched.
    return Collections.emptyList();
  }

  public Competition getCurrentCompetition() {
    // Starts as null so that a caught exception leaves null as the result. A null from the service
    // also passes through unchanged.
    Competition competition = null;
    try {
      competition = competitionWS.getCurrentCompetition();
    } catch (NoConnectionException e) {
      handleException(e);
    } catch (IOException e) {
      handleException(e);
    } catch (TallazoException e) {
      handleException(e);
    }
    return competition;
  }

  // ********************************************************************************//
  //                                  LEADERBOARD
  // ********************************************************************************//

  public List<UserScore> getCompetitionLeaderboard(Integer competitionId, Integer roundId, String userId, Integer periodInMinutes, String startDate, Integer count, Integer startFrom, Integer appGroupId) {
    // Starts as the immutable empty list, which is returned on failure. A null from the service is
    // assigned and returned as is.
    List<UserScore> userScore = Collections.emptyList();
    try {
      userScore = competitionWS.getCompetitionLeaderBoard(competitionId, roundId, userId, periodInMinutes, startDate, count, startFrom, appGroupId);
    } catch (NoConnectionException e) {
      handleException(e);
    } catch (IOException e) {
      handleException(e);
    } catch (TallazoException e) {
      handleException(e);
    }
    return userScore;
  }

  public List<UserScore> getCompetitionLeaderBoard(Integer competitionId, Integer roundId) {
    // Only the competition and round are sent; every other filter is null.
    return getCompetitionLeaderboard(competitionId, roundId, null, null, null, null, null, null);
  }

  public List<UserScore> getCompetitionLeaderBoard(Integer competitionId, Integer roundId, String userId, Integer periodInMinutes, Integer count, Integer startFrom, Integer appGroupId) {
    // Same as the full form, except that startDate is always null.
    return getCompetitionLeaderboard(competitionId, roundId, userId, periodInMinutes, null, count, startFrom, appGroupId);
  }
  
  public List<UserScore> getCompetitionBettingSlipsUserRank(Integer competitionId, Integer roundId, String userId) {
    List<UserScore> userScore = Collections.emptyList();
    try {
      // Passes 1 in the sixth position with the other optional values null. On failure, the empty
      // list is returned.
      userScore = competitionWS.getCompetitionBettingSlipsUserRank(competitionId, roundId, userId, null, null, 1, null, null);
    } catch (NoConnectionException e) {
      handleException(e);
    } catch (IOException e) {
      handleException(e);
    } catch (TallazoException e) {
      handleException(e);
    }
    return userScore;
  }
  
  public int getTheSameEventBettingSlips(Integer bettingSlipId, String userId) {
    // Stays 0 when a call fails, so the result cannot be told apart from a real count of zero.
    int competitionTheSameEventBettingSlip = 0;
    try {
      competitionTheSameEventBettingSlip = competitionWS.getTheSameEventBettingSlips(bettingSlipId, COMPETITION_CLASS_UID, TYPE_COMPETITION, userId);
    } catch (NoConnectionException e) {
      handleException(e);
    } catch (IOException e) {
      handleException(e);
    } catch (TallazoException e) {
      handleException(e);
    }
    return competitionTheSameEventBettingSlip;
  }
}
