package dk.tallazo.soccer.general.pg.betting.ws;

import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.soccer.general.pg.betting.model.entities.BettingSlip;
import dk.tallazo.soccer.general.pg.betting.model.vo.BettingSlipLeaderBoardResponse;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * In megaport API this interface handle all the bettingSlip related webservices.
 */
public interface IBettingWS {
	
	
	/** get all user betting slip history
	 * @param orderBy the sorting parameter
	 * @param userId a specific user id to get
	 * @param social boolean to choose wich webservice to use
	 * @return The list of the user bettingslips
	 * @throws NoConnectionException 
	 * @throws IOException 
	 * @throws TallazoException 
	 */
	public List<BettingSlip> getBettingSlips(String orderBy,Integer userId,Boolean social) throws NoConnectionException,
			IOException, TallazoException;

	
	/** get all user betting slip history
	 * @param orderBy the sorting parameter
	 * @param social boolean to choose wich webservice to use
	 * @param groupId used to get the all local game 
	 * @return The list of the user bettingslips
	 * @throws NoConnectionException 
	 * @throws IOException 
	 * @throws TallazoException 
	 */
	public List<BettingSlip> getBettingSlips(String orderBy,Boolean social,Integer groupId) throws NoConnectionException,
			IOException, TallazoException;
	
	
	/** get all user betting slip history
	 * @param orderBy the sorting parameter
	 * @param social boolean to choose wich webservice to use
	 * @return The list of the user bettingslips
	 * @throws NoConnectionException 
	 * @throws IOException 
	 * @throws TallazoException 
	 */
	public List<BettingSlip> getBettingSlips(String orderBy,Boolean social) throws NoConnectionException,
			IOException, TallazoException;
	
	/** get all user betting slip history
	 * @param orderBy the sorting parameter
	 * @param userId a specific user id to get
	 * @param groupId used to get the all local game 
	 * @param social boolean to choose wich webservice to use
	 * @param itemsToLoad the maximum number of result
	 * @return The list of the user bettingslips
	 * @throws NoConnectionException 
	 * @throws IOException 
	 * @throws TallazoException 
	 */
	public List<BettingSlip> getBettingSlips(String orderBy,Integer userId,Integer groupId,Boolean social,Integer itemsToLoad) throws NoConnectionException,
			IOException, TallazoException;
	
	/** Get all user betting slip history
	 * @param orderBy the sorting parameter
	 * @param groupId used to get the all local game 
	 * @param maxResults the maximum number of result
	 * @param userId a specific user id to get
	 * @param srcType the entity lock on the userId value,for example GPG means userId is a GooglePlusId
	 * @param bettingSlipId used to get a specific betting slip
	 * @param eventLeagueId specify which eventLeague to retrieve betting slip from
	 * @param startDate the lowest time limit for the betting slip start date
	 * @param firstResult the first index of the betting slips page to get
	 * @param social boolean to choose wich webservice to use
	 * @return the list of the user bettingslips
	 * @throws NoConnectionException 
	 * @throws TallazoException 
	 */
	public List<BettingSlip> getBettingSlips(String orderBy,Integer groupId,Integer maxResults,Integer userId,Integer srcType,Integer bettingSlipId,Integer eventLeagueId,
			String startDate,Integer firstResult,Boolean social) throws NoConnectionException, IOException, TallazoException ;
	
	
	/** Get all user betting slip history
	 * @param orderBy the sorting parameter
	 * @param groupId used to get the all local game 
	 * @param maxResults the maximum number of result
	 * @param userId a specific user id to get
	 * @param srcType the entity lock on the userId value,for example GPG means userId is a GooglePlusId
	 * @param bettingSlipId used to get a specific betting slip
	 * @param eventLeagueId specify which eventLeague to retrieve betting slip from
	 * @param startDate the lowest time limit for the betting slip start date
	 * @param firstResult the first index of the betting slips page to get
	 * @param social boolean to choose wich webservice to use
	 * @param includeSets include bettingsliplinks in the betting slip or not
	 * @param competitionId will filter out all match not contained in this competition on the 
	 * 						 returned betting slip , leaving null will give unfiltered results
	 * @param roundId will filter out all match not of this competition  round id on the 
	 * 						 returned betting slip , leaving null will give unfiltered results
	 * @param type will filter out all match not contained in this type on the 
	 * 						 returned betting slip , leaving null will give unfiltered results
	 * @param bettingClassUid will filter out all match not contained in this bettingClassUid on the 
	 * 						 returned betting slip , leaving null will give unfiltered results
	 * @return the list of the user bettingslips
	 * @throws NoConnectionException 
	 * @throws TallazoException 
	 */
	public List<BettingSlip> getBettingSlips(String orderBy,Integer groupId,Integer maxResults,Integer userId,Integer srcType,Integer bettingSlipId,Integer eventLeagueId,
			String startDate,Integer firstResult,Boolean social,Boolean includeSets,Integer competitionId,Integer roundId,Integer type,String bettingClassUid) throws NoConnectionException, IOException, TallazoException ;
	
	
	/** Get all user betting slip history
	 * @param orderBy the sorting parameter
	 * @param groupId used to get the all local game 
	 * @param maxResults the maximum number of result
	 * @param userId a specific user id to get
	 * @param srcType the entity lock on the userId value,for example GPG means userId is a GooglePlusId
	 * @param bettingSlipId used to get a specific betting slip
	 * @param eventLeagueId specify which eventLeague to retrieve betting slip from
	 * @param startDate the lowest time limit for the betting slip start date
	 * @param firstResult the first index of the betting slips page to get
	 * @param social boolean to choose wich webservice to use
	 * @param includeSets include bettingsliplinks in the betting slip or not
	 * @param competitionId will filter out all match not contained in this competition on the 
	 * 						 returned betting slip , leaving null will give unfiltered results
	 * @param roundId will filter out all match not of this competition  round id on the 
	 * 						 returned betting slip , leaving null will give unfiltered results
	 * @param type will filter out all match not contained in this type on the 
	 * 						 returned betting slip , leaving null will give unfiltered results
	 * @param bettingClassUid will filter out all match not contained in this bettingClassUid on the 
	 * 						 returned betting slip , leaving null will give unfiltered results

	 * @return the list of the user bettingslips
	 * @throws NoConnectionException 
	 * @throws TallazoException 
	 */
	public List<BettingSlip> getBettingSlips(String orderBy,Integer groupId,Integer maxResults,String userId,Integer srcType,Integer bettingSlipId,Integer eventLeagueId,
			String startDate,Integer firstResult,Boolean social,Boolean includeSets,Integer competitionId,Integer roundId,Integer type,String bettingClassUid)
		throws NoConnectionException, IOException, TallazoException;
	
	/** Get detailed information about a single betting slip
	 * @param bettingSlipId the identifier of the betting slip
	 * @return the corresponding bettingslip
	 */
	public BettingSlip getBettinSlip(int bettingSlipId) throws ClientProtocolException,IOException,NoConnectionException, TallazoException;
	
	/** Set bettingSlip
	 * @param betitngSlip the bettingSlip object to store
	 * @return the id of the bettingSlip
	 * @throws NoConnectionException 
	 * @throws IOException 
	 * @throws TallazoException 
	 */
	public int setBettingSlip(BettingSlip betitngSlip) throws NoConnectionException, IOException, TallazoException;

	/** Set bettingSlip
	 * @param betitngSlip the bettingSlip object to store
	 * @param competitionId will filter out all match not contained in this competition on the coupon
	 * 						If null a default value will be used.
	 * 						Giving a value of -1 will give unfiltered results.
	 * @param roundId will filter out all match not of this competition  round id on the coupon
	 * 						If null a default value will be used.
	 * 						Giving a value of -1 will give unfiltered results.
	 * @param type will filter out all match not of this tipping menu id on the coupon
	 * 						If null a default value will be used
	 * 						Giving a value of -1 will give unfiltered results.
	 * @param bettingClassUid will filter on the betting class used to create the coupon
	 * 						If null a default value will be used.
	 * 						Giving null or empty string will give unfiltered results.
	 * @return the id of the bettingSlip
	 * @throws NoConnectionException 
	 * @throws IOException 
	 * @throws TallazoException 
	 */
	public int setBettingSlip(BettingSlip betitngSlip,Integer competitionId,Integer roundId,Integer type,String bettingClassUid) 
		throws NoConnectionException,IOException,TallazoException;

	/** review a betting slip
	 * @param rating
	 * @param bettingSlipId
	 * @param text
	 * @param social boolean to choose which versionof the webservice to use
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws NoConnectionException
	 * @throws TallazoException
	 */
	public void reviewBettingSlip(int rating,int bettingSlipId,String text, boolean social) throws ClientProtocolException, IOException, NoConnectionException, TallazoException;
	
	
	/** Will get the leader board of betting slips
	 * @param appGroupId
	 * @param userIds
	 * @param eventLeagueId
	 * @param matchDetails
	 * @param firstResult
	 * @param maxResults
	 * @param startDate
	 * @param includeSets
	 * @param periodinMinutes
	 * @return BettingSlipLeaderBoardResponse
	 * @throws NoConnectionException
	 * @throws IOException
	 * @throws TallazoException
	 */
	public BettingSlipLeaderBoardResponse getBettingSlipsLeaderBoard(Integer appGroupId,Integer[] userIds,Integer eventLeagueId,Boolean matchDetails,Integer firstResult,Integer maxResults,String startDate,Boolean includeSets,Integer periodinMinutes) throws NoConnectionException, IOException, TallazoException ;
	
	
	/** Will get the leader board of betting slips
	 * @param appGroupId
	 * @param userIds
	 * @param eventLeagueId
	 * @param matchDetails
	 * @param firstResult
	 * @param maxResults
	 * @param startDate
	 * @param includeSets
	 * @param periodinMinutes
	 * @param competitionId will filter out all match not contained in this competition on the coupon
	 * 						If null a default value will be used.
	 * 						Giving a value of -1 will give unfiltered results.
	 * @param type will filter out all match not of this tipping menu id on the coupon
	 * 						If null a default value will be used
	 * 						Giving a value of -1 will give unfiltered results.
	 * @param bettingClassUid will filter on the betting class used to create the coupon
	 * 						If null a default value will be used.
	 * 						Giving null or empty string will give unfiltered results.
	 * @return BettingSlipLeaderBoardResponse
	 * @throws NoConnectionException
	 * @throws IOException
	 * @throws TallazoException
	 */
	public BettingSlipLeaderBoardResponse getBettingSlipsLeaderBoard(Integer appGroupId,Integer[] userIds,Integer eventLeagueId,Boolean matchDetails,Integer firstResult,Integer maxResults,String startDate,Boolean includeSets,Integer periodinMinutes,Integer competitionId,Integer type,String bettingClassUid)
		throws NoConnectionException, IOException, TallazoException ;
}
