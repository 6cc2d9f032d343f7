/*
 * Fetches the statistics for one soccer event off the UI thread. backgroundTask puts the event id
 * under the key eventId, looks up the request template stored as url.template.event_statistic
 * through RequestFactoryWithSelector.getInstance_2(), and runs it with a new
 * StatisticsForEventResponseProcessor, which parses the reply with Gson. The parsed list becomes
 * the task result, or null when no template is found.
 */
package dk.tallazo.soccer.general.modules.soccereventstaticstic;

import android.app.Activity;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;

import java.util.HashMap;

public class StatisticForEventAsyncFlow extends
        ExtAsyncTask<Long, Void, StatisticsForEventItemDatalist>
{
    private static final String URL_TEMPLATE_EVENT_STATISTIC = "url.template.event_statistic";
    private static final String TAG = StatisticForEventAsyncFlow.class.getSimpleName();

    public StatisticForEventAsyncFlow(Activity activity, AsyncFlowGenericDelegate<Long, Void, StatisticsForEventItemDatalist> delegate)
    {
        super(activity, delegate);
    }

    @Override
    protected StatisticsForEventItemDatalist backgroundTask(Long... params) throws Exception
    {
        HashMap<String, String> mp = new HashMap<String, String>();
        // Only params[0] is read and extra ids are ignored; a null first element throws
        // NullPointerException at toString before any request is made.
        mp.put("eventId", params[0].toString());
        RequestTemplate rq = RequestFactoryWithSelector.getInstance_2().getRequest(URL_TEMPLATE_EVENT_STATISTIC);

        StatisticsForEventItemDatalist ti = null;
        if (rq != null)
        {
            LogWrapper.d(TAG, "rq is NOT null");
            // A fresh processor is made for each run, so no parsing state is shared between tasks.
            ti = rq.execute(mp, new StatisticsForEventResponseProcessor());
        }
        else
        {
            LogWrapper.d(TAG, "rq is null");
        }

        return ti;
    }
}
