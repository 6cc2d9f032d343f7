/*
 * Loads league-table records in the background for a delegate-driven caller. The first parameter
 * map is sent unchanged with the "URL_TEMPLATE_LEAGUE_TABLE" request, and
 * TournamentTableRecordsResponseProcessor turns the reply into TournamentTableRecords, which is
 * also kept in the records field.
 */
package dk.tallazo.soccer.general.modules.livelist;

import android.app.Activity;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.modules.models.TournamentTableRecords;

import java.util.Map;

public class TournamentTableRecordsAsyncTask extends ExtAsyncTask<Map<String, ?>, Void, TournamentTableRecords> {

	private static final String URL_TEMPLATE_LEAGUE_TABLE = "URL_TEMPLATE_LEAGUE_TABLE";
	private static final String TAG = TournamentTableRecordsAsyncTask.class.getSimpleName();
	private TournamentTableRecords records;
	private RequestTemplate rq;

	public TournamentTableRecordsAsyncTask(Activity activity, AsyncFlowGenericDelegate<Map<String, ?>, Void, TournamentTableRecords> delegate) {
		super(activity, delegate);

	}

	@Override
	protected TournamentTableRecords backgroundTask(Map<String, ?>... params) throws Exception {

		LogWrapper.d("@AsyncTask:Progress", "running " + TAG + " on behalf of " + activity.getClass().getSimpleName());

		// Only params[0] is used; with no map, or with no registered request, the method falls
		// through and returns null.
		if (params.length > 0) {
			rq = RequestFactoryWithSelector.getInstance_2().getRequest(URL_TEMPLATE_LEAGUE_TABLE);
			if (rq != null) {
				records = rq.execute(params[0], new TournamentTableRecordsResponseProcessor());
		    	return records;
			}
		}
		return null;
	}
}
