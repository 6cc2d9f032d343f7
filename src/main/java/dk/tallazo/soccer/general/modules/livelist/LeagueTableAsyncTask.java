/*
 * Fetches a tournament's league table in the background through the "URL_TEMPLATE_LEAGUE_TABLE"
 * template, sending tournamentId under "Tournament". It parses the JSON response with org.json
 * into a LeagueTable, one item per row, using the KEY_ constants as field names. After
 * ExtAsyncTask's own post-execute handling, the result goes to the listener given at construction.
 */
package dk.tallazo.soccer.general.modules.livelist;

import android.app.Activity;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;
import dk.tallazo.soccer.general.modules.TaskListener;
import dk.tallazo.soccer.general.modules.models.LeagueTable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeagueTableAsyncTask extends ExtAsyncTask<Void, Void, LeagueTable> {

    public static final String KEY_GOALSFOR = "goalsfor";
    public static final String KEY_RANK = "rank";
    public static final String KEY_GAMES_PLAYED = "gamesPlayed";
    public static final String KEY_PARTICIPANT_ID = "participantId";
    public static final String KEY_POINTS = "points";
    public static final String KEY_STANDING_PARITCIPANTS_ID = "standingParticipantsId";
    public static final String KEY_GOALS_AGAINST = "goalsagainst";
    public static final String KEY_NAME = "name";
    public static final String LOG_TAG = LeagueTableAsyncTask.class.getSimpleName();
    /**
     * Sent to the server exactly as given, with no check or conversion.
     */
    private final String tournamentId;
    private final TaskListener<LeagueTable> listener;

    private static final String URL_TEMPLATE_LEAGUE_TABLE  = "URL_TEMPLATE_LEAGUE_TABLE";
    private static final String PARAM_TOURNAMENT           = "Tournament";

    /**
     * Expects an object with a "datalist" array in which every row has all eight keys, and every
     * key except name holds an int. One missing key or non-int value fails the whole table with
     * TallazoException; no partial table is returned.
     */
    ResponseProcessor<LeagueTable> responseProcessor = new ResponseProcessor<LeagueTable>() {
        @Override
        public LeagueTable processResponse(String response) throws TallazoException {

            LogWrapper.d(LOG_TAG, "LeagueTableAsyncTask = [" + response + "]");
            LeagueTable table = new LeagueTable();
            JSONObject jObj;
            JSONArray jArray;
            try {
                // The response must be a JSON object; a bare array or invalid text throws
                // JSONException, which becomes TallazoException.
                jObj = new JSONObject(response);
                jArray = jObj.getJSONArray("datalist");

            int jLength = jArray.length();

            // Rows are added in array order, and the values are passed in a fixed order, so
            // swapping two getInt calls would move one value into another field without any error.
            for (int i = 0; i < jLength; i++) {
                JSONObject obj = jArray.getJSONObject(i);
                table.addLeagueTableItem(obj.getInt(KEY_GOALSFOR),
                                         obj.getInt(KEY_RANK),
                                         obj.getInt(KEY_GAMES_PLAYED),
                                         obj.getInt(KEY_PARTICIPANT_ID),
                                         obj.getInt(KEY_POINTS),
                                         obj.getInt(KEY_STANDING_PARITCIPANTS_ID),
                                         obj.getInt(KEY_GOALS_AGAINST),
                                         obj.getString(KEY_NAME)
                         );
                }
            } catch (JSONException e) {
                throw new TallazoException("error parsing json", e);
            }

                return table;
            }
    };



    /**
     * Results reach the caller through listener, and this constructor passes messageId to the
     * superclass instead of a delegate.
     */
    public LeagueTableAsyncTask(Activity activity, int messageId, String tournamentId,
            TaskListener<LeagueTable> listener) {
        super(activity, messageId);
        this.tournamentId = tournamentId;
        this.listener = listener;
    }


    @Override
    protected LeagueTable backgroundTask(Void... params) throws Exception {


        RequestTemplate rq = RequestFactoryWithSelector.getInstance_2().getRequest(URL_TEMPLATE_LEAGUE_TABLE);
        LeagueTable table;

        Map< String, String > mp = new HashMap<String, String>();
        mp.put(PARAM_TOURNAMENT, tournamentId);

        // A TallazoException from the processor is not caught, so it leaves backgroundTask.
        table = rq.execute(mp, responseProcessor);

        return table;
    }

    @Override
    protected void onPostExecute(LeagueTable result) {
        super.onPostExecute(result);
        // The listener must be non-null, and it receives whatever result arrives here, after the
        // superclass has handled it first.
        listener.onTaskExcecutet(result);
    }
}
