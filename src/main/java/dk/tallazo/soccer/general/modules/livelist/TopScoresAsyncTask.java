/*
 * Loads a league top-scorer list in the background for a caller that supplies the request
 * parameters as a map and receives the result through an AsyncFlowGenericDelegate. The map is
 * passed unchanged to the "URL_TEMPLATE_LEAGUE_TOPSCORER" request, and TopScoresResponseProcessor
 * parses the reply.
 */
package dk.tallazo.soccer.general.modules.livelist;

import android.app.Activity;
import android.content.SharedPreferences;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.modules.models.TopScores;

import java.util.Map;

public class TopScoresAsyncTask extends ExtAsyncTask<Map<String, ?>, Void, TopScores> {

	private static final String URL_TEMPLATE_LEAGUE_TOPSCORER = "URL_TEMPLATE_LEAGUE_TOPSCORER";
	private static final String TAG = TopScoresAsyncTask.class.getSimpleName();
	private TopScores topScores;
	private RequestTemplate rq;
	private SharedPreferences sp;
	private Object tournamaentId;

	public TopScoresAsyncTask(Activity activity, AsyncFlowGenericDelegate<Map<String, ?>, Void, TopScores> delegate) {
		super(activity, delegate);

	}

	@Override
	protected TopScores backgroundTask(Map<String, ?>... params) throws Exception {

		LogWrapper.d("@AsyncTask:Progress", "running " + TAG + " on behalf of " + activity.getClass().getSimpleName());
		
		TopScores topScores = null;
		// With no parameter map, or with no request registered for the key, the task returns null
		// and makes no server call.
		if (params.length >= 1) {
			tournamaentId = params[0].get("Tournament");
			rq = RequestFactoryWithSelector.getInstance_2().getRequest(URL_TEMPLATE_LEAGUE_TOPSCORER);
			if (rq != null) {
				this.topScores = rq.execute(params[0], new TopScoresResponseProcessor());
				topScores = this.topScores;
			}
		}
		return topScores;
	}
}
