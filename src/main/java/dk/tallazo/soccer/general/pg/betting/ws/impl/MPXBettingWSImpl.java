/*
 * Turns each betting-slip call into a parameter map for a named request template from
 * RequestFactory, runs it, and unwraps the reply with a SimpleResponseProcessor built from a Gson
 * TypeToken. Overloads with fewer arguments fill the missing values with null or a page size of 50
 * and hand off to a fuller overload, so each kind of call ends in one method that builds the
 * request. The class holds only static constants and no mutable state. When RequestFactory returns
 * no template for a key, no request is made and the method returns 0, null or an empty list.
 */
package dk.tallazo.soccer.general.pg.betting.ws.impl;

import com.google.gson.reflect.TypeToken;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.pg.betting.model.entities.BettingSlip;
import dk.tallazo.soccer.general.pg.betting.model.vo.BettingSlipLeaderBoardResponse;
import dk.tallazo.soccer.general.pg.betting.model.vo.BettingSlipResponseVO;
import dk.tallazo.soccer.general.pg.betting.model.vo.BettingSlipsResponseVO;
import dk.tallazo.soccer.general.pg.betting.ws.IBettingWS;
import dk.tallazo.soccer.general.pg.v2.model.entities.vo.Response;
import dk.tallazo.soccer.general.pg.v2.ws.responseprocessors.SimpleResponseProcessor;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/** Implementation of the IBettingWS for the Megaport API */
public class MPXBettingWSImpl implements IBettingWS {
    /**
     * Tag passed to every LogWrapper call in this class.
     */
    private static final String LOG_TAG = MPXBettingWSImpl.class.getSimpleName();
    
	/**
	 * Parameter keys for the read requests; "userIds" carries a single id as a string for slip
	 * lists and a comma-joined list for the leaderboard.
	 */
	private final static String WS_GET_PARAM_USER_ID = "userIds";
	private final static String WS_GET_PARAM_SRC_TYPE = "srcType";
	private final static String WS_GET_PARAM_BETTING_SLIP_ID = "bettingSlipId";
	private final static String WS_GET_PARAM_EVENT_LEAGUE_ID = "eventLeagueId";
	private final static String WS_GET_PARAM_START_DATE ="startDate";
	private final static String WS_GET_PARAM_FIRST_RESULT= "firstResult";
	private final static String WS_GET_PARAM_MAX_RESULTS= "maxResults";
	private final static String WS_GET_PARAM_SORT_BY="orderBy";
	private final static String WS_GET_PARAM_APP_GROUP_ID="appGroupId";
	private final static String WS_GET_PARAM_MATCH_DETAILS="matchDetails";
	private final static String WS_GET_PARAM_PERIOD="periodInMinutes";
	private final static String WS_GET_PARAM_INCLUDE = "include";
	private static final String WS_GET_PARAM_BETTING_SLIPS_DETAILS = "bettingSlipsDetails";
	private static final String WS_GET_PARAM_COMPETITION = "competitionId";
	private static final String WS_GET_PARAM_ROUND = "roundId";
	private static final String WS_GET_PARAM_TYPE = "type";
	
	
	/**
	 * Keys for storing and reviewing slips; WS_GET_PARAM_BS_ID holds the same string as
	 * WS_GET_PARAM_BETTING_SLIP_ID, so both end up as the same request parameter.
	 */
	private static final String WS_GET_PARAM_BS_ID="bettingSlipId";
	private static final String WS_GET_PARAM_BS_MULT="totalOddsScoreMult";
	private static final String WS_GET_PARAM_BS_SET_CSV_ARRAY="bettingSlipSetCSV";
	private static final String WS_GET_PARAM_BS_RATING="rating";
	private static final String WS_GET_PARAM_BS_TEXT="text";
	private static final String WS_GET_PARAM_BS_TOURNAMENT_ID="tournamentId";
	private static final String WS_GET_PARAM_BETTING_CLASS_UID = "bettingClassUid";
	

	
	/**
	 * Keys looked up in RequestFactory; each resolves to a RequestTemplate that this class then
	 * executes.
	 */
	public static final String URL_TEMPLATE_GET_BETTING_SLIPS_SOCIAL="url.tpl.bet.get_betting_slips_social";
	public static final String URL_TEMPLATE_GET_BETTING_SLIPS="url.tpl.bet.get_betting_slips";
	public static final String URL_TEMPLATE_GET_ONE_BETTING_SLIP="url.tpl.bet.get_one_betting_slip";
	public static final String URL_TEMPLATE_GET_BETTING_SLIPS_LEADER_BOARD="url.tpl.bet.get_betting_slips_leader_board";
	public static final String URL_TEMPLATE_GET_THE_SAME_EVENT_SLIPS="url.tpl.betting.get_the_same_event_slips";

	
	public static final String URL_TEMPLATE_REVIEW_BETTING_SLIP_SOCIAL = "url.tpl.betting.review_betting_slip_social";
	public static final String URL_TEMPLATE_REVIEW_BETTING_SLIP="url.tpl.betting.review_betting_slip";
	public static final String URL_TEMPLATE_SET_BETTING_SLIP="url.tpl.betting.set_betting_slip";

	@Override
	public int setBettingSlip(BettingSlip betitngSlip) throws NoConnectionException, IOException, TallazoException {
		// Passes null for all four filters, so the map still gets the competitionId, roundId, type
		// and bettingClassUid keys, each with a null value.
		return setBettingSlip( betitngSlip,null,null,null,null);
	}
	
	@Override
	public int setBettingSlip(BettingSlip betitngSlip,Integer competitionId,Integer roundId,Integer type,String bettingClassUid) 
			throws NoConnectionException, IOException, TallazoException {
		
		
		LogWrapper.i(LOG_TAG,"setBettinSlip()");
			
		RequestTemplate request = RequestFactory.getInstance().getRequest(URL_TEMPLATE_SET_BETTING_SLIP);
		if (null != request) {
			Map<String, Object> data = new HashMap<String,Object>();
			//just add the bettingSlipId if is set
			if(betitngSlip.getBettingSlipId() != 0 && betitngSlip.getBettingSlipId() != -1) {
				data.put(WS_GET_PARAM_BS_ID, betitngSlip.getBettingSlipId());	
			}
			data.put(WS_GET_PARAM_BS_TOURNAMENT_ID, betitngSlip.getEventLeagueId());
			// The multiplier is sent as text through string concatenation, for example 2.5 becomes
			// "2.5".
			data.put(WS_GET_PARAM_BS_MULT,betitngSlip.getTotalOddsScoreMult()+"");
			data.put(WS_GET_PARAM_BS_SET_CSV_ARRAY, betitngSlip.getBettingSlipSets());
			data.put(WS_GET_PARAM_COMPETITION, competitionId);
			data.put(WS_GET_PARAM_ROUND, roundId);
			data.put(WS_GET_PARAM_TYPE, type);
			data.put(WS_GET_PARAM_BETTING_CLASS_UID, bettingClassUid);
			// The anonymous TypeToken subclass keeps the full generic type
			// Response<BettingSlipResponseVO>, which the processor needs to parse the reply.
			Type resultType = new TypeToken<Response<BettingSlipResponseVO>>() {}.getType();

			BettingSlipResponseVO ws = request.execute(data, new SimpleResponseProcessor<BettingSlipResponseVO>(resultType) ).getResponse();
			
			if (null != ws) {
				BettingSlip mpXBS = ws.getBettingSlip();
				if (null != mpXBS) {
					return mpXBS.getBettingSlipId();
				}
			} 
		}
		// Reached when the template is missing, the response is null or it holds no slip, so
		// callers get 0 in each of these cases.
		return 0;
	}

	@Override
	public BettingSlip getBettinSlip(int bettingSlipId) throws ClientProtocolException, IOException, NoConnectionException, TallazoException {
		// The catch covers the whole body, so any exception raised inside, NoConnectionException
		// included, ends as a null return rather than reaching the caller.
		try{
			LogWrapper.i(LOG_TAG,"getBettinSlip() "+bettingSlipId);

			RequestTemplate request = RequestFactory.getInstance().getRequest(URL_TEMPLATE_GET_ONE_BETTING_SLIP);

			if (null != request) {
				Type bettingSlipsResponseType = new TypeToken<Response<BettingSlipsResponseVO>>(){}.getType();
				Map<String,String> data = new HashMap<String,String>();
				// The id is sent as a string because this map is typed String to String.
				data.put(WS_GET_PARAM_BETTING_SLIP_ID, String.valueOf(bettingSlipId));
				BettingSlipsResponseVO bettingSlipsResponseVO = request.execute(data, new SimpleResponseProcessor<BettingSlipsResponseVO>(bettingSlipsResponseType)).getResponse();
				// A null response object makes this line throw, and the catch below turns that
				// into a null result.
				List<BettingSlip> bettingslips = bettingSlipsResponseVO.getBettingSlips();

				// Only the first slip of the list is returned; an empty list falls through to
				// null.
				if (bettingslips.size() > 0) {
					return bettingslips.get(0);
				} 
			} 
		}catch(Exception e){
			
			return null;
		}
		return null;
	}

	@Override
	public void reviewBettingSlip(int rating, int bettingSlipId, String text, boolean social) throws ClientProtocolException, IOException, NoConnectionException, TallazoException {
		LogWrapper.i(LOG_TAG,"reviewBettingSlip()");

		RequestTemplate request =null;
		// The flag picks which of two review templates is used; the parameters sent are the same
		// for both.
		if(social){
			 request = RequestFactory.getInstance().getRequest(URL_TEMPLATE_REVIEW_BETTING_SLIP_SOCIAL);
		}
		else{
			 request = RequestFactory.getInstance().getRequest(URL_TEMPLATE_REVIEW_BETTING_SLIP);

		}
		if (null!=request) {
			Map<String, Object> data = new HashMap<String,Object>();
			data.put(WS_GET_PARAM_BS_ID, bettingSlipId);
			data.put(WS_GET_PARAM_BS_TEXT, text);
			data.put(WS_GET_PARAM_BS_RATING, rating);
			// Executes with an encoding string instead of a response processor; nothing is read
			// back from the result, so the method gives no sign of success.
			request.execute(data, "UTF-8");
		}

	}

	@Override
	public List<BettingSlip> getBettingSlips(String orderBy, Integer userId, Integer groupId, Boolean social,
			Integer itemsToLoad) throws NoConnectionException, IOException, TallazoException {
		// The arguments are reordered here: itemsToLoad becomes maxResults and userId moves to
		// fourth place.
		return getBettingSlips(orderBy, groupId, itemsToLoad, userId, null, null, null, null, null, social);
	}

	@Override
	public List<BettingSlip> getBettingSlips(String orderBy, Integer userId, Boolean social)
			throws NoConnectionException, IOException, TallazoException {
		// With no caller-given limit, 50 is used as maxResults.
		return getBettingSlips(orderBy, null, 50, userId, null, null, null, null, null, social);
	}

	@Override
	public List<BettingSlip> getBettingSlips(String orderBy, Boolean social, Integer groupId)
			throws NoConnectionException, IOException, TallazoException {
		return getBettingSlips(orderBy, groupId, 50, null, null, null, null, null, null, social);
	}

	@Override
	public List<BettingSlip> getBettingSlips(String orderBy, Boolean social)
			throws NoConnectionException, IOException, TallazoException {
		return getBettingSlips(orderBy, null, 50, null, null, null, null, null, null, social);
	}

	@Override
	public List<BettingSlip> getBettingSlips(String orderBy, Integer groupId, Integer maxResults, 
			Integer userId, Integer srcType, Integer bettingSlipId, Integer eventLeagueId, String startDate, Integer firstResult, Boolean social) 
				throws NoConnectionException, IOException, TallazoException {
		// Pads includeSets and the four match filters with null before the final delegation.
		return getBettingSlips(orderBy,groupId,maxResults,userId,srcType,bettingSlipId,eventLeagueId,startDate,firstResult,social,null,null,null,null,null);
	
	}
	
	@Override
	public List<BettingSlip> getBettingSlips(String orderBy, Integer groupId, Integer maxResults, 
			Integer userId, Integer srcType, Integer bettingSlipId, Integer eventLeagueId, String startDate, Integer firstResult, Boolean social,Boolean includeSets,Integer competitionId,Integer roundId,Integer type,String bettingClassUid) 
				throws NoConnectionException, IOException, TallazoException {
		// The Integer id is turned into text for the String overload; a null id stays null.
		String tmpUserId = null;
		if (userId != null) {
			tmpUserId = userId.toString();
		}
		return getBettingSlips(orderBy,groupId,maxResults,tmpUserId,srcType,bettingSlipId,eventLeagueId,startDate,firstResult,social,includeSets,competitionId,roundId,type,bettingClassUid);
	
	}

	@Override
	public List<BettingSlip> getBettingSlips(String orderBy, Integer groupId, Integer maxResults, 
			String userId, Integer srcType, Integer bettingSlipId, Integer eventLeagueId, String startDate, Integer firstResult, Boolean social,Boolean includeSets,Integer competitionId,Integer roundId,Integer type,String bettingClassUid) 
				throws NoConnectionException, IOException, TallazoException {
		LogWrapper.i(LOG_TAG,"getBettingSlips() ");

		RequestTemplate request=null;
		// social is unboxed here, so passing null throws a NullPointerException before any request
		// is built.
		if(social){
			request = RequestFactory.getInstance().getRequest(URL_TEMPLATE_GET_BETTING_SLIPS_SOCIAL);
			LogWrapper.i(LOG_TAG," social");

		}
		else{
			request = RequestFactory.getInstance().getRequest(URL_TEMPLATE_GET_BETTING_SLIPS);
			LogWrapper.i(LOG_TAG,"! social");

		}


		if (request != null) {
			Type bettingSlipsResponseType = new TypeToken<Response<BettingSlipsResponseVO>>(){}.getType();										
			Map<String,Object> data = new HashMap<String,Object>();
			// Every key is put even when its value is null; only "include" is added conditionally.
			data.put(this.WS_GET_PARAM_MAX_RESULTS, maxResults);
			data.put(this.WS_GET_PARAM_USER_ID, userId);
			data.put(this.WS_GET_PARAM_SRC_TYPE, srcType);
			data.put(this.WS_GET_PARAM_BETTING_SLIP_ID, bettingSlipId);
			data.put(this.WS_GET_PARAM_EVENT_LEAGUE_ID, eventLeagueId);
			data.put(this.WS_GET_PARAM_START_DATE, startDate);
			data.put(this.WS_GET_PARAM_FIRST_RESULT, firstResult);
			data.put(this.WS_GET_PARAM_SORT_BY, orderBy);
			data.put(this.WS_GET_PARAM_APP_GROUP_ID, groupId);
			data.put(this.WS_GET_PARAM_COMPETITION, competitionId);
			data.put(this.WS_GET_PARAM_ROUND, roundId);
			data.put(this.WS_GET_PARAM_TYPE, type);
			data.put(this.WS_GET_PARAM_BETTING_CLASS_UID, bettingClassUid);
			// "include=sets" is added only when includeSets is Boolean.TRUE; null or false leaves
			// the key out.
			if (null != includeSets && includeSets) {
				data.put(this.WS_GET_PARAM_INCLUDE, "sets");
			}
						
			BettingSlipsResponseVO bettingSlipsResponseVO = request.execute(data, new SimpleResponseProcessor<BettingSlipsResponseVO>(bettingSlipsResponseType)).getResponse();
			if(null!=bettingSlipsResponseVO){
				// The list comes straight from the response object, with no copy made.
				List<BettingSlip> bettingslips = bettingSlipsResponseVO.getBettingSlips();
				return bettingslips;
			}
			else
				return Collections.emptyList();
		} 
		// An empty list when no template was found, matching the null-response case above.
		return Collections.emptyList();	
	}

	@Override
	public BettingSlipLeaderBoardResponse getBettingSlipsLeaderBoard(
			Integer groupId,Integer[] userId,
			Integer eventLeagueId,
			Boolean matchDetails,
			Integer firstResult,
			Integer maxResults,
			String startDate, Boolean includeSets,Integer periodinMinutes) throws NoConnectionException, IOException, TallazoException {

		// Pads competitionId, type and bettingClassUid with null; the leaderboard request has no
		// roundId parameter.
		return getBettingSlipsLeaderBoard(groupId,userId, eventLeagueId, matchDetails, firstResult, maxResults, startDate, includeSets, periodinMinutes, null, null, null);
	}

	@Override
	public BettingSlipLeaderBoardResponse getBettingSlipsLeaderBoard(
			Integer groupId,Integer[] userId,
			Integer eventLeagueId,
			Boolean matchDetails,
			Integer firstResult,
			Integer maxResults,
			String startDate, Boolean includeSets,Integer periodinMinutes,Integer competitionId,Integer type,String bettingClassUid) throws NoConnectionException, IOException, TallazoException {
		LogWrapper.i(LOG_TAG,"getBettingSlipsLeaderBoard() ");

		BettingSlipLeaderBoardResponse slips = null;

		RequestTemplate requestTemplate = RequestFactory.getInstance().getRequest(URL_TEMPLATE_GET_BETTING_SLIPS_LEADER_BOARD);
		if (requestTemplate != null) {
			Map<String, Object> arguments = new HashMap<String,Object>();
			// The key is sent only for a non-null, non-empty array, which meets joinUserIds'
			// precondition; for example {3, 7, 9} is sent as "3,7,9".
			if(userId != null && userId.length > 0) {
				arguments.put(WS_GET_PARAM_USER_ID, joinUserIds(userId));
			}
			arguments.put(WS_GET_PARAM_EVENT_LEAGUE_ID, eventLeagueId);
			arguments.put(WS_GET_PARAM_APP_GROUP_ID, groupId);
			arguments.put(WS_GET_PARAM_MATCH_DETAILS, matchDetails);
			arguments.put(WS_GET_PARAM_START_DATE, startDate);
			arguments.put(WS_GET_PARAM_FIRST_RESULT, firstResult);
			arguments.put(WS_GET_PARAM_MAX_RESULTS, maxResults);
			arguments.put(WS_GET_PARAM_PERIOD, periodinMinutes);
			arguments.put(WS_GET_PARAM_COMPETITION, competitionId);
			arguments.put(WS_GET_PARAM_TYPE, type);
			arguments.put(WS_GET_PARAM_BETTING_CLASS_UID,bettingClassUid);
			
			if (null != includeSets && includeSets) {
				arguments.put(WS_GET_PARAM_INCLUDE, "sets");
			}

			Type resultType = new TypeToken<Response<BettingSlipLeaderBoardResponse>>(){}.getType();
			slips = requestTemplate.execute(arguments, new SimpleResponseProcessor<BettingSlipLeaderBoardResponse>(resultType)).getResponse();
			// The whole response, or "null", is logged at warning level.
			LogWrapper.w(LOG_TAG,String.valueOf(slips));
		}
		// Stays null when the template is missing; otherwise it is whatever getResponse returned.
		return slips;
	}
	
	/** Joins the user ids into a comma separated list; expects a non-empty array */
	private String joinUserIds(Integer[] userId) {
		StringBuilder b = new StringBuilder();
		// Writing the first element before the loop puts commas only between ids, for example {5}
		// gives "5"; a null element is appended as the text "null".
		b.append(userId[0]);
		for(int i = 1; i < userId.length; ++i) {
			b.append(',');
			b.append(userId[i]);
		}
		return b.toString();
	}
}
