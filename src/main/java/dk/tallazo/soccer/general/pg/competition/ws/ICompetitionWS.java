/*
 * Declares the remote calls for competitions: listing them, finding the current competition and
 * round, listing rounds, two ranking queries with period and paging filters, and counting betting
 * slips tied to the same event as a given slip. Every call may throw NoConnectionException,
 * IOException or TallazoException.
 */
package dk.tallazo.soccer.general.pg.competition.ws;

import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.soccer.general.pg.competition.model.entities.Competition;
import dk.tallazo.soccer.general.pg.competition.model.entities.CompetitionRound;
import dk.tallazo.soccer.general.pg.voting.model.entites.UserScore;

import java.io.IOException;
import java.util.List;

public interface ICompetitionWS {
    
    public List<Competition> getCompetitions() throws NoConnectionException, IOException, TallazoException;
    
    public Competition getCurrentCompetition() throws NoConnectionException, IOException, TallazoException;
    
    /**
     * Every argument is a boxed type or a String, so callers may pass null; the implementation
     * forwards each value under its request parameter name as it is.
     */
    public List<UserScore> getCompetitionLeaderBoard(Integer competitionId, Integer roundId, 
            String userId, Integer periodInMinutes, 
            String startDate, Integer maxResults, 
            Integer firstResult, Integer appGroupId) throws NoConnectionException, IOException, TallazoException;

    /**
     * Takes the same filters as getCompetitionLeaderBoard but is served by a separate request
     * template.
     */
    public List<UserScore> getCompetitionBettingSlipsUserRank(Integer competitionId, Integer roundId, 
            String userId, Integer periodInMinutes, 
            String startDate, Integer maxResults, 
            Integer firstResult, Integer appGroupId) throws NoConnectionException, IOException, TallazoException;
    
    public List<CompetitionRound> getCompetitionRounds(int competitionId) throws NoConnectionException, IOException, TallazoException;

    public CompetitionRound getCurrentCompetitionRound(Integer competitionId) throws NoConnectionException, IOException, TallazoException;

    /**
     * Short form. In CompetitionWSImpl it calls the full overload with null for the group, paging,
     * user, source and detail arguments.
     */
    public int getTheSameEventBettingSlips(Integer bettingSlipId
    		,                             String bettingClassUid, Integer type, String socialUserId
    		
    		 ) throws NoConnectionException, IOException, TallazoException;
    
    /**
     * Returns the count of matching slips as an int, not the slips themselves, even when
     * includeBettingSlips is set.
     */
    public int getTheSameEventBettingSlips(Integer bettingSlipId, Integer groupId, 
                         Integer maxResults, Integer userId, 
                         Integer srcType, Integer firstResult,
                         Boolean includeBettingSlips, Integer type,
                         String bettingClassUid, String socialUserId) 
            throws NoConnectionException, IOException, TallazoException;
    
  
    
}
