/*
 * Loads everything the lineup screen needs for one event participant id in the task's background
 * step: the home lineup, the away lineup and the player incidents. The three requests come from
 * the same request factory and run one after another on the same thread. Each fills one field of a
 * new LineupScreenDataBundle, which is returned whole. Any request that throws stops the ones
 * after it, and the exception leaves backgroundTask.
 */
package dk.tallazo.soccer.general.lineup;

import android.app.Activity;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.modules.livelist.EventIncidentsResponseProcessor;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;

import java.util.HashMap;
import java.util.Map;

public class LineupAsyncTask extends ExtAsyncTask<Void, Void, LineupScreenDataBundle> {

    public static final String MPX_PARAM_EVENTPARTICIPANT = "Eventparticipant";
    public static final String MPX_PARAM_FEW_EVENTPARTICIPANTS = "events";
    private static final String LOG_TAG = LineupAsyncTask.class.getSimpleName();

    private final long eventParticipantId;

    public LineupAsyncTask(Activity launcherActivity,
            AsyncFlowGenericDelegate<Void, Void, LineupScreenDataBundle> inDelegate, long eventParticipantId) {
        super(launcherActivity, -1, inDelegate);
        this.eventParticipantId = eventParticipantId;

    }

    @Override
    protected LineupScreenDataBundle backgroundTask(final Void... params) throws Exception {

        LineupScreenDataBundle lineupBundle = new LineupScreenDataBundle();

        final RequestFactory rf = RequestFactoryWithSelector.getInstance_2();
        final RequestTemplate lineupRequest = rf.getRequest("URL_TEMPLATE_LINEUP");
        final RequestTemplate incidentsRequest = rf.getRequest("url.template.event_incident");

        /* lineup HOME */
        Map<String, String> lineupHomeRequestParams = new HashMap<String, String>(1);
        lineupHomeRequestParams.put(MPX_PARAM_EVENTPARTICIPANT, String.valueOf(eventParticipantId));

        // A new LineupResponseProcessor is made for each request; it parses the JSON reply into a
        // LineupResponse.
        lineupBundle.lineupHome = lineupRequest.execute(lineupHomeRequestParams, new LineupResponseProcessor());

        /* lineup AWAY */
        Map<String, String> lineupAwayRequestParams = new HashMap<String, String>(1);

        // the away lineup is requested with the negated event participant id
        lineupAwayRequestParams.put(MPX_PARAM_EVENTPARTICIPANT, String.valueOf(-eventParticipantId));

        lineupBundle.lineupAway = lineupRequest.execute(lineupAwayRequestParams, new LineupResponseProcessor());

        /* player incidents */
        Map<String, String> incidentsRequestParams = new HashMap<String, String>(1);

        // Both ids go in one value, the negated one first: for id 1234 the value is "-1234,1234".
        incidentsRequestParams.put(MPX_PARAM_FEW_EVENTPARTICIPANTS,
                String.format("%d,%d", -eventParticipantId, eventParticipantId));

        // The extra key depends on the data source name: the checked source takes the id under
        // EventsParticipants and any other source takes it under event, while the events pair is
        // sent in both cases.
        if (RequestFactoryWithSelector.getInstance_2().isDataSourceNamed("enetpulse")) {
            incidentsRequestParams.put("EventsParticipants", "" + eventParticipantId);
        }
        else {
            incidentsRequestParams.put("event", "" + eventParticipantId);
        }

        // The incidents reply is parsed by an EventIncidentsResponseProcessor built here with a
        // null argument.
        lineupBundle.incidents = incidentsRequest
                .execute(incidentsRequestParams, new EventIncidentsResponseProcessor(null));

        return lineupBundle;
    }

}
