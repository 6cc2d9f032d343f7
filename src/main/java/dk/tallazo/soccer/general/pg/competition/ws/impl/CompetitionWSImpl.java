/*
 * Implements the competition service over request templates that are looked up by key. Each method
 * asks the RequestFactory singleton for its template; when none is configured it returns an empty
 * list, null or 0 without sending anything. Otherwise it fills a map from parameter name to value,
 * wraps a TypeToken of Response around the expected body in a SimpleResponseProcessor, executes,
 * and unwraps getResponse. Search calls read the ads of a SearchAdsResponse, ranking calls read
 * VotingLeaderBoard.usersScore, and the round calls swap in a Gson that knows SmartList. The class
 * holds no state beyond constants.
 */
package dk.tallazo.soccer.general.pg.competition.ws.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.pg.betting.model.vo.TheSameEventSlipsResponseVO;
import dk.tallazo.soccer.general.pg.competition.model.entities.Competition;
import dk.tallazo.soccer.general.pg.competition.model.entities.CompetitionRound;
import dk.tallazo.soccer.general.pg.competition.model.entities.SearchAdsResponse;
import dk.tallazo.soccer.general.pg.competition.utils.SmartList;
import dk.tallazo.soccer.general.pg.competition.ws.ICompetitionWS;
import dk.tallazo.soccer.general.pg.v2.model.entities.vo.Response;
import dk.tallazo.soccer.general.pg.v2.ws.responseprocessors.SimpleResponseProcessor;
import dk.tallazo.soccer.general.pg.voting.model.entites.UserScore;
import dk.tallazo.soccer.general.pg.voting.model.entites.VotingLeaderBoard;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompetitionWSImpl implements ICompetitionWS {
    
    /**
     * Request parameter names as the service receives them; a template may leave out any value it
     * does not use.
     */
    private static final String WS_GET_PARAM_APP_GROUP_ID = "appGroupId"; 

    private static final String WS_GET_PARAM_FIRST_RESULT = "firstResult"; 
    private static final String WS_GET_PARAM_MAX_RESULTS = "maxResults"; 
    /**
     * A single user id is sent under this plural name by the ranking calls and by
     * getTheSameEventBettingSlips.
     */
    private static final String WS_GET_PARAM_USER_ID = "userIds"; 
    private static final String WS_GET_PARAM_START_DATE = "startDate"; 
    private static final String WS_GET_PARAM_PERIOD = "periodInMinutes"; 
    private static final String WS_GET_PARAM_COMPETITION = "competitionId"; 
    private static final String WS_GET_PARAM_ROUND = "roundId"; 
    
    private static final String WS_GET_PARAM_BS_ID = "bettingSlipId"; 
    private static final String WS_GET_PARAM_TYPE  = "type"; 
    private static final String WS_GET_PARAM_BETTING_CLASS_UID  = "bettingClassUid";
    private static final String WS_GET_PARAM_BETTING_SLIPS_DETAILS  = "bettingSlipsDetails";
    private static final String WS_GET_PARAM_QUERY_STRING = "queryString";
    private static final String WS_GET_PARAM_SRC_TYPE = "srcType";
    
    /////////////////////////////////////////////////////////////////////////////////////
    public static final String URL_TEMPLATE_GET_COMPETITIONS = "url.tpl.get_competitions";    
    /**
     * Keys handed to RequestFactory.getRequest; an unknown key gives a null template.
     */
    public static final String URL_TEMPLATE_GET_CURRENT_COMPETITION = "url.tpl.get_current_competition";
    public static final String URL_TEMPLATE_GET_COMPETITION_LEADER_BOARD = "url.tpl.bet.get_competition_leader_board";
    public static final String URL_TEMPLATE_GET_COMPETITION_BETTING_SLIPS_USER_RANK = "url.tpl.bet.get_competition_betting_slips_user_rank";
    public static final String URL_TEMPLATE_GET_COMPETITION_ROUNDS = "url.tpl.get_competition_rounds";

    public static final String URL_TEMPLATE_GET_THE_SAME_EVENT_SLIPS = "url.tpl.betting.get_the_same_event_slips";
 
    /////////////////////////////////////////////////////////////////////////////////////
    
    private static final String QUERY_STRING_TEMPLATE = "+sport_competition_round.competition.id:%s";
    
    /**
     * Tag passed to LogWrapper.
     */
    protected static final String LOG_TAG = CompetitionWSImpl.class.getSimpleName();
    
    
    /////////////////////////////////////////////////////////////////////////////////////
    @Override
    public List<Competition> getCompetitions() throws NoConnectionException, IOException, TallazoException {        
        // A null template means the call is not configured, so an empty list comes back and no
        // request is made.
        final RequestTemplate request = RequestFactory.getInstance().getRequest(URL_TEMPLATE_GET_COMPETITIONS);
        if (request == null) {
            return Collections.emptyList();
        }
        
        // Generic types are erased at runtime, so the processor needs this captured type to let
        // Gson build the nested Response, SearchAdsResponse and Competition objects.
        Type ctype = new TypeToken<Response<SearchAdsResponse<Competition>>>(){}.getType();
        Map<String, Object> parameters = new HashMap<String, Object>();
        SimpleResponseProcessor<SearchAdsResponse<Competition>> processor = new SimpleResponseProcessor<SearchAdsResponse<Competition>>(ctype);
        
        SearchAdsResponse<Competition> resp = request.execute(parameters, processor).getResponse();
        // A missing body gives an empty list, but a body without ads returns resp.getAds() as it
        // is, which is null.
        return resp == null ? Collections.<Competition>emptyList() : resp.getAds();
    }

    /////////////////////////////////////////////////////////////////////////////////////
    @Override
    public Competition getCurrentCompetition() throws NoConnectionException, IOException, TallazoException {
        final RequestTemplate request = RequestFactory.getInstance().getRequest(URL_TEMPLATE_GET_CURRENT_COMPETITION);
        if (request == null) {
            return null;
        }
        
        Type ctype = new TypeToken<Response<SearchAdsResponse<Competition>>>(){}.getType();
        Map<String, Object> parameters = new HashMap<String, Object>();
        
        SimpleResponseProcessor<SearchAdsResponse<Competition>> processor = 
                new SimpleResponseProcessor<SearchAdsResponse<Competition>>(ctype);
        
        SearchAdsResponse<Competition> resp = request.execute(parameters, processor).getResponse();
        // Null comes back for a missing template, a missing body, or null or empty ads; otherwise
        // the first ad is taken as the current competition.
        if (resp == null) {
            return null;
        }
        
        List<Competition> competitions = resp.getAds(); 
        if (competitions == null || competitions.isEmpty())
            return null;
            
        return competitions.get(0);
    }
    
    /////////////////////////////////////////////////////////////////////////////////////
    @Override
    public List<UserScore> getCompetitionLeaderBoard(Integer competitionId, Integer roundId, 
                                              String userId, Integer periodInMinutes, 
                                              String startDate, Integer maxResults, 
                                              Integer firstResult, Integer appGroupId) throws NoConnectionException, IOException, TallazoException {
        
        // The leaderboard and the rank call differ only in their template key; their parameters
        // and parsing are the same.
        final RequestTemplate request = RequestFactory.getInstance().getRequest(URL_TEMPLATE_GET_COMPETITION_LEADER_BOARD);
        if (request == null) {
            return Collections.emptyList();
        }
        
        Type ctype = new TypeToken<Response<VotingLeaderBoard> >(){}.getType();
        
        Map<String, Object> parameters = new HashMap<String, Object>();
        // Every argument is put under its key, including nulls, and RequestTemplate decides what
        // to send.
        parameters.put(WS_GET_PARAM_START_DATE, startDate);
        parameters.put(WS_GET_PARAM_FIRST_RESULT, firstResult);
        parameters.put(WS_GET_PARAM_MAX_RESULTS, maxResults);
        parameters.put(WS_GET_PARAM_PERIOD, periodInMinutes);
        parameters.put(WS_GET_PARAM_USER_ID, userId);
        parameters.put(WS_GET_PARAM_COMPETITION, competitionId);
        parameters.put(WS_GET_PARAM_ROUND, roundId);
        parameters.put(WS_GET_PARAM_APP_GROUP_ID, appGroupId);
        
        SimpleResponseProcessor<VotingLeaderBoard> processor = new SimpleResponseProcessor<VotingLeaderBoard>(ctype);
        
        // Returns the usersScore field as it is, so it can be null when the body lacks it; only a
        // missing body gives the empty list.
        VotingLeaderBoard resp = request.execute(parameters, processor).getResponse();
        if (resp != null)
            return resp.usersScore;
        
        return Collections.emptyList();
    }
    
    /////////////////////////////////////////////////////////////////////////////////////
    @Override
    public List<UserScore> getCompetitionBettingSlipsUserRank(Integer competitionId, Integer roundId, 
            String userId, Integer periodInMinutes, 
            String startDate, Integer maxResults, 
            Integer firstResult, Integer appGroupId) throws NoConnectionException, IOException, TallazoException {

        // Same flow as getCompetitionLeaderBoard, on the betting-slip rank template.
        final RequestTemplate request = RequestFactory.getInstance().getRequest(URL_TEMPLATE_GET_COMPETITION_BETTING_SLIPS_USER_RANK);
        if (request == null) {
            return Collections.emptyList();
        }

        Type ctype = new TypeToken<Response<VotingLeaderBoard>>(){}.getType();

        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(WS_GET_PARAM_START_DATE, startDate);
        parameters.put(WS_GET_PARAM_FIRST_RESULT, firstResult);
        parameters.put(WS_GET_PARAM_MAX_RESULTS, maxResults);
        parameters.put(WS_GET_PARAM_PERIOD, periodInMinutes);
        parameters.put(WS_GET_PARAM_USER_ID, userId);
        parameters.put(WS_GET_PARAM_COMPETITION, competitionId);
        parameters.put(WS_GET_PARAM_ROUND, roundId);
        parameters.put(WS_GET_PARAM_APP_GROUP_ID, appGroupId);

        SimpleResponseProcessor<VotingLeaderBoard> processor = new SimpleResponseProcessor<VotingLeaderBoard>(ctype);

        VotingLeaderBoard resp = request.execute(parameters, processor).getResponse();
        if (resp != null)
            return resp.usersScore;

        return Collections.emptyList();
    }


    /////////////////////////////////////////////////////////////////////////////////////
    @Override
    public List<CompetitionRound> getCompetitionRounds(int competitionId) throws NoConnectionException, IOException, TallazoException  {

        // Rounds are found through a search query string rather than an id parameter.
        final RequestTemplate request = RequestFactory.getInstance().getRequest(URL_TEMPLATE_GET_COMPETITION_ROUNDS);
        if (request == null) {
            return Collections.emptyList();
        }
        
        Type ctype = new TypeToken<Response<SearchAdsResponse<CompetitionRound>>>(){}.getType();
        
        Map<String, Object> parameters = new HashMap<String, Object>();
        // Sends a one-element array. Example: competitionId 5 gives
        // ["+sport_competition_round.competition.id:5"].
        parameters.put(WS_GET_PARAM_QUERY_STRING, makeQueryString(competitionId, false));
        
        // The anonymous subclass replaces getGson so that SmartList fields, such as a round's
        // event ids, go through MyCustomDeserializer. It keeps the processor's dateFormat so that
        // round dates still parse.
        SimpleResponseProcessor<SearchAdsResponse<CompetitionRound>> processor = 
                new SimpleResponseProcessor<SearchAdsResponse<CompetitionRound>>(ctype) {
                    @Override
                    protected Gson getGson() {
                        return new GsonBuilder().registerTypeAdapter(SmartList.class, new SmartList.MyCustomDeserializer()).setDateFormat(dateFormat).create();
                    }
                    
                };
        
        SearchAdsResponse<CompetitionRound> resp = request.execute(parameters, processor).getResponse();
        return resp == null ? Collections.<CompetitionRound>emptyList() : resp.getAds();
    }


    ///////////////////////////////////////////////////////////////////////////////// 
    private String[] makeQueryString(Integer competitionId, boolean current) {
        String compStr = null;  
        
        if (competitionId == null) 
            compStr = "*";
        else 
            compStr = competitionId.toString(); 
        
        String[] qs = current ? new String[2] : new String[1];
        qs[0] = String.format(QUERY_STRING_TEMPLATE, compStr);
        
        if (current)
            qs[1] = "+adType:1";
        
        return qs;
    }
    
    /////////////////////////////////////////////////////////////////////////////////////
    @Override
    public CompetitionRound getCurrentCompetitionRound(Integer competitionId) throws NoConnectionException, IOException, TallazoException {

        // Uses the same template and SmartList-aware Gson as getCompetitionRounds, and differs
        // only in the extra query term.
        final RequestTemplate request = RequestFactory.getInstance().getRequest(URL_TEMPLATE_GET_COMPETITION_ROUNDS);
        if (request == null) {
            return null;
        }
        
        Type ctype = new TypeToken<Response<SearchAdsResponse<CompetitionRound>>>(){}.getType();
        
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(WS_GET_PARAM_QUERY_STRING, makeQueryString(competitionId, true));
        
        SimpleResponseProcessor<SearchAdsResponse<CompetitionRound>> processor = 
                new SimpleResponseProcessor<SearchAdsResponse<CompetitionRound>>(ctype) {
            
                    @Override
                    protected Gson getGson() {
                        return new GsonBuilder().registerTypeAdapter(SmartList.class, 
                                new SmartList.MyCustomDeserializer()).setDateFormat(dateFormat).create();
                    }
                    
                };
        
        SearchAdsResponse<CompetitionRound> resp = request.execute(parameters, processor).getResponse();
        List<CompetitionRound> response = resp == null ? null : resp.getAds();
        // The first ad returned is taken as the current round. A null response, or null or empty
        // ads, gives null.
        return response == null || response.isEmpty() ? null : response.get(0);
    }
    
    /////////////////////////////////////////////////////////////////////////////////////
    
    @Override
    public int getTheSameEventBettingSlips (Integer bettingSlipId
    		, String bettingClassUid, Integer type, String socialUserId
    		) throws NoConnectionException, IOException, TallazoException {
    
    	
    	// Forwards with null for groupId, maxResults, userId, srcType, firstResult and
    	// includeBettingSlips.
    	return getTheSameEventBettingSlips(bettingSlipId, null, null, null, null, null, null, type, bettingClassUid, socialUserId);
    }
    
   
	@Override
	public int getTheSameEventBettingSlips(Integer bettingSlipId, Integer groupId, 
	                     Integer maxResults, Integer userId, 
	                     Integer srcType, Integer firstResult,
	                     Boolean includeBettingSlips, Integer type, String bettingClassUid,
	                     String socialUserId) 
	        throws NoConnectionException, IOException, TallazoException {
	    
	    // Logs each call before the template lookup, including calls that then return 0.
	    LogWrapper.i(LOG_TAG, "getTheSameEventBettingSlips() ");
	    
	    final RequestTemplate request = RequestFactory.getInstance().getRequest(URL_TEMPLATE_GET_THE_SAME_EVENT_SLIPS);
	    if (request == null) {
	        // With no template configured the count is 0, the same as an empty result.
	        return 0;
	    }
	    Type ctype = new TypeToken<Response<TheSameEventSlipsResponseVO>>(){}.getType();
	    
	    Map<String, Object> parameters = new HashMap<String, Object>();
	    
	    parameters.put(WS_GET_PARAM_BS_ID, bettingSlipId);     
	    parameters.put(WS_GET_PARAM_TYPE, type );
	    parameters.put(WS_GET_PARAM_BETTING_CLASS_UID, bettingClassUid);  
	    // includeBettingSlips only sets the detail flag in the request; the slips in the reply are
	    // not read here.
	    parameters.put(WS_GET_PARAM_BETTING_SLIPS_DETAILS, includeBettingSlips);

	    parameters.put(WS_GET_PARAM_MAX_RESULTS, maxResults);   
	    parameters.put(WS_GET_PARAM_USER_ID, userId);     
	    parameters.put(WS_GET_PARAM_SRC_TYPE, srcType);       
	    parameters.put(WS_GET_PARAM_FIRST_RESULT, firstResult);
	    // groupId is sent under the same appGroupId key as the ranking calls use.
	    parameters.put(WS_GET_PARAM_APP_GROUP_ID, groupId);  
	    
        // This key is a literal string, not one of the constants above.
        parameters.put("clientSocial.socialUserId", socialUserId);  
        
	    SimpleResponseProcessor<TheSameEventSlipsResponseVO> processor = new SimpleResponseProcessor<TheSameEventSlipsResponseVO>(ctype);
	    TheSameEventSlipsResponseVO bettingSlipsResponseVO = request.execute(parameters, processor).getResponse();
        
        
	    if (bettingSlipsResponseVO != null) {
	        // Only the result size is used. If the body has no size, unboxing it into the int
	        // return throws NullPointerException.
	        Integer size = bettingSlipsResponseVO.getResultSize();
	        return size;
	        
	    }
	    
	    return 0;
    }
	
	/////////////////////////////////////////////////////////////////////////////////////
	
}
