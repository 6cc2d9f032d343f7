/*
 * Runs a vote submission, a voting-results fetch, or both, on a background thread through the
 * request templates. The constructor captures the action, match, party, location and region, and
 * reads whether srcType should be sent. onPreExecute records a launch trace chained to the
 * creation trace. backgroundTask then, for ACTION_SET, posts the rating, stores a successful vote
 * locally and falls through to fetch results, while ACTION_GET only fetches.
 * buildRequestForSetVote assembles the parameters shared by both calls plus the action-specific
 * ones, and each raw server response is logged and passed to the crash reporter as a silent
 * exception carrying the launch trace.
 */
package dk.tallazo.soccer.general.voting;

import android.app.Activity;
import android.location.Location;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.android.core.urltemplate.JSONResponseProcessor;
import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;
import dk.tallazo.soccer.general.voting.regions.MpxVotingResultsResponse;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.acra.ErrorReporter;

public class VotingAsyncTask extends ExtAsyncTask<Void, Void, MpxVotingResultsResponse> {
	
	/**
	 * Counts created instances of this class; the number labels the
	 * creation and launch stack traces.
	 * 
	 * @see #createdAtStackTrace
	 */
	private static int instanceCount = 0;

	/**
	 * Logging tag.
	 */
	private static final String TAG = VotingAsyncTask.class.getSimpleName();

	/**
	 * Values for the constructor's action argument; any other value makes backgroundTask skip both
	 * requests and return null.
	 */
	public static final int ACTION_GET = 0;
	public static final int ACTION_SET = 1;
	
	/**
	 * Keys passed to SoccerApplication.getSyncAppConstant to read the configured values for the
	 * request parameters below.
	 */
	public static final String MPX_CONST_VOTING_ENTITY_CLASS_UID = "voting.entityClassUid";
	public static final String MPX_CONST_VOTING_SRC_TYPE = "voting.srcType";
	public static final String MPX_CONST_VOTING_TYPE = "voting.type";
	public static final String MPX_CONST_VOTING_RATING = "voting.defaultRating";
	public static final String MPX_CONST_VOTING_GROUP_PROPERTY_NAME = "voting.groupPropertyName";
	public static final String MPX_CONST_VOTING_USE_SRC_TYPE = "voting.use.srcType";
	
	/**
	 * Parameter names sent to the request templates.
	 */
	public static final String MPX_PARAM_VOTING_ENTITY_CLASS_UID = "entityClassUid";
	public static final String MPX_PARAM_VOTING_SRC_TYPE = "srcType";
	public static final String MPX_PARAM_VOTING_TYPE = "type";
	public static final String MPX_PARAM_VOTING_ENTITY_ID = "entityId";
	public static final String MPX_PARAM_VOTING_CONTENT_ID = "contentId";
	public static final String MPX_PARAM_VOTING_RATING = "rating";
	public static final String MPX_PARAM_VOTING_GROUP_PROPERTY_NAME = "groupPropertyName";
	
	public static final String MPX_PARAM_VOTING_LATITUDE = "latitude";
	public static final String MPX_PARAM_VOTING_LONGITUDE = "longitude";
	public static final String MPX_PARAM_VOTING_REGIONNAME = "text";
	
	/**
	 * Template names resolved through the request factory in backgroundTask.
	 */
	public static final String URL_TEMPLATE_SET_RATING_URL = "mprSetRatingURL";
	public static final String URL_TEMPLATE_GET_VOTING_RESULTS_URL = "mprGetVotingResultsURL";
	
	Exception e;

	private final int action;
	
	private final String partyId;
	private final String matchId;
	private final Location location;
	private final String regionName;

	/**
	 * Becomes true only when the set-rating response's "valid" field parses to true; it stays
	 * false for ACTION_GET.
	 */
	private boolean setSuccessfull = false;

	/**
	 * Boolean.parseBoolean yields true only for the text "true" in any case, so a missing or
	 * different constant means srcType is never sent.
	 */
	private final boolean useSrcType;

	/**
	 * Creation stack trace.
	 * @see #instanceCount
	 */
	private Exception createdAtStackTrace;
	
	/**
	 * Launch stack trace.
	 */
	private Exception launchedAtStackTrace;

	public VotingAsyncTask(
			Activity launcherActivity,
			AsyncFlowGenericDelegate<Void, Void, MpxVotingResultsResponse> inDelegate,
			int action, 
			String matchId, 
			String partyId,
			Location location,
			String regionName) {
		
		super(launcherActivity, -1 , inDelegate);
		instanceCount++;
		// This exception is never thrown; it only captures the constructor's call stack so that
		// later log entries can chain it.
		createdAtStackTrace = new Exception("instance #"+instanceCount+" created here:");
		
		this.action = action;
		this.matchId = matchId;
		this.partyId = partyId;
		this.location = location;
		this.regionName = regionName;
		useSrcType = Boolean.parseBoolean(SoccerApplication.getSyncAppConstant(MPX_CONST_VOTING_USE_SRC_TYPE));

	}

	@Override
	protected void onPreExecute() {
		// The creation trace becomes the cause, so each logged response shows both where the task
		// was built and where it was started. It must be set here, before backgroundTask, because
		// both response processors chain it.
		launchedAtStackTrace = new Exception("instance #"+instanceCount+" launched at", createdAtStackTrace);
		super.onPreExecute();
	}

	@Override
	public MpxVotingResultsResponse backgroundTask(Void... params) throws Exception {
		
		MpxVotingResultsResponse votingResults = null;
		
		RequestFactory requestFactory = RequestFactoryWithSelector.getInstance_2();

		switch (action) {
		
		case ACTION_SET:
			// partyId is passed in the contentId position, so it becomes the contentId parameter
			// of the set request.
			Map<String, String> setRequestParams = buildRequestForSetVote(ACTION_SET, matchId, partyId);
			final RequestTemplate request = requestFactory.getRequest(URL_TEMPLATE_SET_RATING_URL);
			final String setReqUrl = request.getURIString(setRequestParams);
			// After logging, the processor's superclass reads the "valid" field of the JSON reply
			// as a Boolean, and that becomes setSuccessfull.
			setSuccessfull = request.execute(setRequestParams, new JSONResponseProcessor<Boolean>(Boolean.class, "valid"){

				@Override
				public Boolean processResponse(String response) throws TallazoException {
					// The exception is not thrown; it only carries the URL, the raw response and
					// the launch trace to the log and the crash reporter before normal parsing
					// continues.
					Exception e = new Exception(String.format("SetRating call: url=%s; response=%s", setReqUrl, response), launchedAtStackTrace);
					LogWrapper.d(TAG, "", e);
					ErrorReporter.getInstance().handleSilentException(e);
					return super.processResponse(response);
				}
				
			});
			
			// Stores matchId → partyId, which VotingStatusStorage.isAlreadyVotedForMatch later
			// returns for that match.
			if (setSuccessfull) {
				VotingStatusStorage.voteForMatch(activity, String.valueOf(matchId), String.valueOf(partyId));
			}
			
		// With no break above, a set request is followed by this fetch whether or not the set
		// succeeded, so the caller receives current results either way.
		case ACTION_GET: //After SET it continues with GET
			Map<String, String> getRequestParams = buildRequestForSetVote(ACTION_GET, matchId, partyId);
			final RequestTemplate getRequest = requestFactory.getRequest(URL_TEMPLATE_GET_VOTING_RESULTS_URL);
			final String getReqUrl = getRequest.getURIString(getRequestParams);
			votingResults = getRequest.execute(getRequestParams, new VotingResultsResponseProcessor(){

				@Override
				public MpxVotingResultsResponse processResponse(String response) throws TallazoException {
					Exception e = new Exception(String.format("ReadRating call: url=%s; response=%s", getReqUrl, response), launchedAtStackTrace);
					LogWrapper.d(TAG, "", e);
					ErrorReporter.getInstance().handleSilentException(e);
					return super.processResponse(response);
				}
				
			});
			break;
		default:
			break;
		}

		// Stays null for an unknown action code.
		return votingResults;
	}
	
	/**
	 * Every request gets entityClassUid, type and entityId, plus srcType when useSrcType is true.
	 * GET adds groupPropertyName; SET adds rating and contentId, and adds coordinates and region
	 * text when present. The initial capacity of 6 is only a sizing hint: a SET with location,
	 * region and srcType puts 10 entries and the map grows.
	 */
	private Map<String, String> buildRequestForSetVote(int action, String matchId, String contentId) {
		Map<String, String> requestParams = new HashMap<String, String>(6);

		requestParams.put(MPX_PARAM_VOTING_ENTITY_CLASS_UID, SoccerApplication.getSyncAppConstant(MPX_CONST_VOTING_ENTITY_CLASS_UID));
		if(useSrcType) {
			requestParams.put(MPX_PARAM_VOTING_SRC_TYPE, SoccerApplication.getSyncAppConstant(MPX_CONST_VOTING_SRC_TYPE));
		}
		requestParams.put(MPX_PARAM_VOTING_TYPE, SoccerApplication.getSyncAppConstant(MPX_CONST_VOTING_TYPE));
		requestParams.put(MPX_PARAM_VOTING_ENTITY_ID, matchId);

		switch (action) {
		case ACTION_GET:
			requestParams.put(MPX_PARAM_VOTING_GROUP_PROPERTY_NAME, SoccerApplication.getSyncAppConstant(MPX_CONST_VOTING_GROUP_PROPERTY_NAME));
			break;

		case ACTION_SET:
			requestParams.put(MPX_PARAM_VOTING_RATING, SoccerApplication.getSyncAppConstant(MPX_CONST_VOTING_RATING));
			requestParams.put(MPX_PARAM_VOTING_CONTENT_ID, contentId);
			
			if(location != null){
				// Locale.US with six decimals keeps a dot as the separator on any device locale,
				// e.g. a latitude of 55.6761 is sent as "55.676100".
				requestParams.put(MPX_PARAM_VOTING_LATITUDE, String.format(Locale.US,"%.6f", location.getLatitude()));
				requestParams.put(MPX_PARAM_VOTING_LONGITUDE, String.format(Locale.US,"%.6f", location.getLongitude()));
			}
			if(regionName != null) {
				requestParams.put(MPX_PARAM_VOTING_REGIONNAME, regionName);
			}
			break;

		default:
			break;
		}

		return requestParams;
	}
	
}
