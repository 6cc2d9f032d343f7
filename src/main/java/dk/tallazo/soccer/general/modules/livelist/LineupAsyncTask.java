/*
 * Fetches the lineup of one event participant in the background and hands it to a TaskListener
 * when the task completes. backgroundTask looks up the "URL_TEMPLATE_LINEUP" request through
 * RequestFactoryWithSelector, so any configured feed prefix applies. It sends the participant id
 * as the "Eventparticipant" parameter and lets the inline responseProcessor turn the JSON reply
 * into a Lineup. onPostExecute then passes that result on to the listener.
 */
package dk.tallazo.soccer.general.modules.livelist;

import android.app.Activity;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;
import dk.tallazo.soccer.general.modules.TaskListener;
import dk.tallazo.soccer.general.modules.models.Lineup;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LineupAsyncTask extends ExtAsyncTask<Void, Void, Lineup> {

	public static final String LOG_TAG = LineupAsyncTask.class.getSimpleName();

	private static final String PARAM_EVENT_PARTICIPANT = "Eventparticipant";
	private static final String KEY_LINEUP_TYPE = "lineup_typeFK";
	private static final String KEY_NAME = "name";
	private static final String KEY_SHIRT_NUMBER = "shirt_number";

	private final TaskListener<Lineup> listener;
	
	private final String eventParticipant;

	/**
	 * Reads the reply's "datalist" array and adds one position per entry, in reply order, from its
	 * lineup_typeFK, shirt_number and name fields; an empty array yields an empty Lineup.
	 */
	ResponseProcessor<Lineup> responseProcessor = new ResponseProcessor<Lineup>() {

		@Override
		public Lineup processResponse(String response) throws TallazoException {
			LogWrapper.d(LOG_TAG, "LeagueTableAsyncTask = [" + response + "]");

			Lineup line = new Lineup();

			try {
				JSONObject json = new JSONObject(response);
				JSONArray jArray = json.getJSONArray("datalist");

				int jLength = jArray.length();
				for (int i = 0; i < jLength; i++) {
					JSONObject obj = jArray.getJSONObject(i);

					line.addPosition(obj.getInt(KEY_LINEUP_TYPE), obj.getInt(KEY_SHIRT_NUMBER), obj.getString(KEY_NAME));
				}

			} catch (Exception e) {
				// Every failure here, including a missing "datalist" array or malformed JSON,
				// reaches the caller as a single TallazoException.
				throw new TallazoException("error parsing json", e);
			}
			return line;
		}
	};

	/**
	 * messageId goes to ExtAsyncTask, while the listener and participant id are kept for
	 * backgroundTask and onPostExecute.
	 */
	public LineupAsyncTask(Activity activity, int messageId, TaskListener<Lineup> listener, String eventParticipant) {
		super(activity, messageId);
		this.listener = listener;
		this.eventParticipant = eventParticipant;
	}

	@Override
	protected Lineup backgroundTask(Void... params) throws Exception {
		RequestTemplate rq = RequestFactoryWithSelector.getInstance_2().getRequest("URL_TEMPLATE_LINEUP");
		HashMap<String, String> mp = new HashMap<String, String>();
		mp.put(PARAM_EVENT_PARTICIPANT, eventParticipant);
		Lineup lineup = (Lineup) rq.execute(mp, responseProcessor);
		return lineup;
	}

	@Override
	protected void onPostExecute(Lineup result) {
		// super.onPostExecute runs first, so the listener is called after the base task's own
		// completion handling.
		super.onPostExecute(result);
		listener.onTaskExcecutet(result);
	}
}
