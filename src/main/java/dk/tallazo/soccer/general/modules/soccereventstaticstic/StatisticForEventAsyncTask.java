/*
 * Runs the same lookup-and-parse steps as StatisticForEventAsyncFlow, with the same template key,
 * parameter map and response processor. A change to how event statistics are requested has to be
 * made in both classes for them to stay alike.
 */
package dk.tallazo.soccer.general.modules.soccereventstaticstic;

import android.app.Activity;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;

import java.util.HashMap;

@Deprecated
public class StatisticForEventAsyncTask extends
        ExtAsyncTask<Long, Void, StatisticsForEventItemDatalist>
{
    private static final String URL_TEMPLATE_EVENT_STATISTIC = "url.template.event_statistic";
    private static final String TAG = StatisticForEventAsyncTask.class.getSimpleName();

    public StatisticForEventAsyncTask(
            Activity activity,
            AsyncFlowGenericDelegate<Long, Void, StatisticsForEventItemDatalist> delegate)
    {
        super(activity, delegate);
    }

    @Override
    protected StatisticsForEventItemDatalist backgroundTask(Long... params) throws Exception
    {
        HashMap<String, String> mp = new HashMap<String, String>();
        // The map key eventId is the only value passed to the template; a null params[0] throws
        // here.
        mp.put("eventId", params[0].toString());
        RequestTemplate rq = RequestFactoryWithSelector.getInstance_2().getRequest(URL_TEMPLATE_EVENT_STATISTIC);

        // Stays null when the template lookup fails, and null is then returned as the task result
        // instead of an exception being thrown.
        StatisticsForEventItemDatalist ti = null;
        if (rq != null)
        {
            LogWrapper.d(TAG, "rq is NOT null");
            ti = rq.execute(mp, new StatisticsForEventResponseProcessor());
        }
        else
        {
            LogWrapper.d(TAG, "rq is null");
        }

        return ti;
    }
}
