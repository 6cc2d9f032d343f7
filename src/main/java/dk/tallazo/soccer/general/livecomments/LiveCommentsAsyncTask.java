/*
 * Loads the live comments of one event off the main thread. The work takes the request template
 * stored under the live comments key and fills in the event id as its only parameter. The response
 * text goes to a LiveCommentsResponseProcessor, and the list it builds is returned as the task
 * result.
 */
package dk.tallazo.soccer.general.livecomments;

import android.app.Activity;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveCommentsAsyncTask extends ExtAsyncTask<Void, Void, List<LiveComment>>{

	/**
	 * Constants
	 */
	public static final String MPX_PARAM_EVENTID = "Event"; 
	public static final String MPX_PARAM_FEW_EVENTPARTICIPANTS = "events"; 
	
	private static final String LOG_TAG = LiveCommentsAsyncTask.class.getSimpleName();
	/**
	 * Fixed at construction, so each task instance serves exactly one event.
	 */
	private final int eventId;
	
	/**
	 * @param launcherActivity the Activity that started this task
	 * @param inDelegate delegate object
	 * @param eventId id of the event whose live comments are loaded
	 */
	public LiveCommentsAsyncTask(Activity launcherActivity, AsyncFlowGenericDelegate<Void, Void, List<LiveComment>> inDelegate, int eventId) {
		super(launcherActivity, -1, inDelegate);
		this.eventId = eventId;
	}

	@Override
	protected List<LiveComment> backgroundTask(Void... params) throws Exception {
		
		@SuppressWarnings("unused")
		List<LiveComment> ret = new ArrayList<LiveComment>();
		
		RequestTemplate livecommentRequest = RequestFactoryWithSelector.getInstance_2().getRequest("URL_TEMPLATE_LIVE_COMMENTS");
		
		Map<String, String> livecommentsRequestParams = new HashMap<String, String>(1);
		// The id is sent as text under the Event key; for example, event 1234 becomes Event=1234.
		livecommentsRequestParams.put(MPX_PARAM_EVENTID, String.valueOf(eventId));
		
		// A new processor is created for each run, and it builds a fresh list on every call.
		List<LiveComment> liveComments = livecommentRequest.execute(livecommentsRequestParams, new LiveCommentsResponseProcessor());
		
		return liveComments;
	}


}
