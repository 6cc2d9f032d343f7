/*
 * Fetches the top-scorer table of one tournament in the background and reports it to a
 * TaskListener. backgroundTask sends the tournament id as the "Tournament" parameter of the
 * "URL_TEMPLATE_LEAGUE_TOPSCORER" request. The inline responseProcessor parses the JSON reply by
 * hand into a TopscorerTable instead of using Gson. onPostExecute forwards the table to the
 * listener after the base class's own handling.
 */
package dk.tallazo.soccer.general.modules.livelist;

import android.app.Activity;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;
import dk.tallazo.soccer.general.modules.TaskListener;
import dk.tallazo.soccer.general.modules.models.TopscorerTable;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopscorerAsyncTask extends ExtAsyncTask<Void, Void, TopscorerTable> {

	/**
	 * These are the JSON field names looked up in each entry of the reply's "datalist" array.
	 */
	public static final String KEY_RANK = "rank";
	public static final String KEY_ID = "id";
	public static final String KEY_TEAM_NAME = "teamName";
	public static final String KEY_GOALS = "goals";
	public static final String KEY_FIRST_SCORER = "1stscorer";
	
	public static final String KEY_PARTICIPANT_ID = "participantId";
	public static final String KEY_MISSED_PENALTIES = "missedpenalties";
	public static final String KEY_NAME = "name";
	public static final String KEY_PENALTIES = "penalties";
	public static final String KEY_STANDING_PARITCIPANTS_ID = "standingParticipantsId";

	protected static final String LOG_TAG = null;
	
	private static final String PARAM_TOURNAMENT = "Tournament";
	private static final String URL_TEMPLATE_LEAGUE_TOPSCORER = "URL_TEMPLATE_LEAGUE_TOPSCORER";

	private final String tournamentId;
	private final TaskListener<TopscorerTable> listener;

	/**
	 * Builds one table row per "datalist" entry, in reply order; getInt and getString throw
	 * JSONException when a field is missing or can't be read as that type, so one bad entry fails
	 * the whole table.
	 */
	ResponseProcessor<TopscorerTable> responseProcessor = new ResponseProcessor<TopscorerTable>() {

		@Override
		public TopscorerTable processResponse(String response) throws TallazoException {
			LogWrapper.d(LOG_TAG, "TopScoreTableResponseProcessor = [" + response + "]");

			TopscorerTable table = new TopscorerTable();

			try {
				JSONObject json = new JSONObject(response);
				JSONArray jArray = json.getJSONArray("datalist");

				int jLength = jArray.length();
				for (int i = 0; i < jLength; i++) {
					JSONObject obj = jArray.getJSONObject(i);

					// The literal zeros fill the arguments this feed doesn't supply; only goals,
					// rank, participantId, name and teamName come from the entry.
					table.addTopscorer(
						0, 
						obj.getInt(KEY_GOALS),
						obj.getInt(KEY_RANK),
						0,
						0,
						obj.getInt(KEY_PARTICIPANT_ID),
						0,
						0, 
						obj.getString(KEY_NAME),
						obj.getString(KEY_TEAM_NAME)
						);
				}

			} catch (JSONException e) {
				// Only JSONException is wrapped in TallazoException. Other runtime exceptions from
				// addTopscorer propagate unchanged.
				throw new TallazoException("error parsing json", e);
			}
			return table;
		}
	};

	public TopscorerAsyncTask(Activity activity, int messageId, String tournamentId, TaskListener<TopscorerTable> listener) {
		super(activity, messageId);
		this.tournamentId = tournamentId;
		this.listener = listener;
	}

	@Override
	protected TopscorerTable backgroundTask(Void... params) throws Exception { 
	    // The template is fetched through RequestFactoryWithSelector, so a configured feed prefix
	    // changes which URL is used.
	    RequestTemplate rq = RequestFactoryWithSelector.getInstance_2().getRequest(URL_TEMPLATE_LEAGUE_TOPSCORER);
	    HashMap<String, String> mp = new HashMap<String, String>();
	    mp.put(PARAM_TOURNAMENT, tournamentId);
	    TopscorerTable topscorerTable = rq.execute(mp, responseProcessor);
	    return topscorerTable;
	}

	@Override
	protected void onPostExecute(TopscorerTable result) {

		super.onPostExecute(result);

		listener.onTaskExcecutet(result);
	}
}
