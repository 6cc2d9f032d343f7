/*
 * Loads team info for each given team id in the background, reports each result as progress, and
 * returns all of them keyed by id. The request template is looked up once in the constructor and
 * reused for every id.
 */
package dk.tallazo.soccer.general.modules.clubprofile;

import android.app.Activity;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;
import dk.tallazo.soccer.general.modules.livelist.TeamInfoResponseProcessor;
import dk.tallazo.soccer.general.modules.models.TeamInfo;

import java.util.HashMap;
import java.util.Map;

public class TeamInfoAsyncTask extends ExtAsyncTask<String, TeamInfo, Map<String,TeamInfo>> {

	private static final String TAG = TeamInfoAsyncTask.class.getSimpleName();
	
	private static final String URL_TEMPLATE_TEAM_INFO = "url.template.team_info";
	private RequestTemplate rq;
	
	public TeamInfoAsyncTask(Activity loginActivity,
			AsyncFlowGenericDelegate<Void, TeamInfo, Map<String,TeamInfo>> delegate) {
		super(loginActivity, delegate);

		rq = RequestFactoryWithSelector.getInstance_2().getRequest(URL_TEMPLATE_TEAM_INFO);

		// Failing here means a missing template is reported when the task is built, not when it
		// runs.
		if (rq == null) {
			throw new IllegalStateException("Please define Request Template on MPX server: "+URL_TEMPLATE_TEAM_INFO);
		}
	}
	

	@Override
	protected Map<String,TeamInfo> backgroundTask(String... params) throws Exception {

		Map<String,TeamInfo> tiMap = new HashMap<String,TeamInfo>();
		
		// Sends one request per id, in order; a repeated id is fetched again, and its later result
		// replaces the earlier map entry.
		for (String id : params) {
			HashMap<String, String> mp = new HashMap<String, String>();
			mp.put("TeamId", id);
			TeamInfo ti = rq.execute(mp, new TeamInfoResponseProcessor());
			tiMap.put(id, ti);
			// Lets the UI show each team as soon as it arrives rather than waiting for the whole
			// map.
			publishProgress(ti);
		}
		
		return tiMap;
	}
	

}
