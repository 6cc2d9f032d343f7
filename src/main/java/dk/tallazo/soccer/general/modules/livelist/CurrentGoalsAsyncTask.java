/*
 * Requests goal results in the background through the "url.template.event_results.goals" template,
 * passing the caller's first parameter map unchanged. EventResultsResponseProcessor writes each
 * result into the matching SoccerEvent of the map given to the constructor. That processor looks
 * events up by participant id, so the map must be keyed that way, and a null map makes its
 * constructor throw. The task returns null when no template is found.
 */
package dk.tallazo.soccer.general.modules.livelist;

import android.app.Activity;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.modules.models.EventResults;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;

import java.util.HashMap;
import java.util.Map;

public class CurrentGoalsAsyncTask extends ExtAsyncTask<Map<String, ?>, Void, EventResults> {

    private static final String TAG = CurrentGoalsAsyncTask.class.getSimpleName();
    /**
     * The key is "last_refresh" followed by the class's simple name.
     */
    public static final String LAST_REFRESH = "last_refresh" + TAG;

    private Activity act;

    /**
     * Events are updated in place by the processor, so the caller keeps seeing the changes through
     * its own reference to this map.
     */
    private Map<String, SoccerEvent> events;

    public CurrentGoalsAsyncTask(Activity activity, AsyncFlowGenericDelegate<Map<String, ?>, Void, EventResults> delegate,
            Map<String, SoccerEvent> events) {
        super(activity, delegate);
        this.act = activity;
        this.events = events;

    }

    /**
     * No default parameters: the map is empty but mutable, so callers can add to it.
     */
    public Map<String, String> getDefaultMap() {
        Map<String, String> mp = new HashMap<String, String>();
        return mp;
    }

    @Override
    protected EventResults backgroundTask(Map<String, ?>... params) throws Exception {
        EventResults ce = null;
        RequestTemplate rq = RequestFactoryWithSelector.getInstance_2().getRequest("url.template.event_results.goals");


        if (rq != null) {
            LogWrapper.d(TAG, "rq not null");
            // params[0] must be present; its entries are passed to the request template as they
            // are.
            ce = rq.execute(params[0], new EventResultsResponseProcessor(events));

        }
        return ce;
    }

    /**
     * Every callback here is empty, so this delegate ignores every lifecycle event and result.
     */
    private final class AsyncFlowGenericDelegateImplementation implements
            AsyncFlowGenericDelegate<Map<String, ?>, Void, EventResults> {
        @Override
        public void onException(Exception ex) {

        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onPostExecute() {

        }

        @Override
        public void onCanceled() {


        }

        @Override
        public void onProgressUpdate(Void... values) {

        }



        @Override
        public void onPostExecute(EventResults res) {

        }
    }
}
