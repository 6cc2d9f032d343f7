/*
 * Refreshes one event's details in the background and puts the event into the given bundle. It
 * builds local one-event maps by event id and by participant id, then runs up to five requests in
 * this order: results, incidents, status, home lineup and away lineup, each only if its template
 * exists. The processors update the SoccerEvent in place, and the incidents and both lineups are
 * stored in the bundle's eventDataBundle. The bundle given to the constructor is returned,
 * untouched when params is empty or the event is null.
 */
package dk.tallazo.soccer.general.modules.livelist;

import android.app.Activity;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.app.EventDetailsBundle;
import dk.tallazo.soccer.general.lineup.LineupResponseProcessor;
import dk.tallazo.soccer.general.modules.models.EventResults;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EventUpdateAsyncTask extends ExtAsyncTask<SoccerEvent, Void, EventDetailsBundle> {

    private static final String TAG = EventUpdateAsyncTask.class.getSimpleName();
    /**
     * Supplied by the caller, filled in and returned; it must be non-null whenever a non-null
     * event is passed.
     */
    private EventDetailsBundle lineupBundle;

    public EventUpdateAsyncTask(Activity activity, AsyncFlowGenericDelegate<SoccerEvent, Void, EventDetailsBundle> delegate, EventDetailsBundle lineupBundle) {
        super(activity, delegate);
        this.lineupBundle = lineupBundle;
    }
    @Override
    protected EventDetailsBundle backgroundTask(SoccerEvent... params) throws Exception {

        if( params != null && params.length > 0 ) {
            SoccerEvent event = params[0];
            if( event != null ) {
                lineupBundle.soccerEvent = event;

                // These maps are local, so a detail refresh leaves the shared indexes of
                // CurrentEventsTournamentAsyncTask alone.
                Map<String, SoccerEvent> eventsById = new HashMap<String, SoccerEvent>();
                Map<String, SoccerEvent> eventsByEpId = new HashMap<String, SoccerEvent>();

                eventsById.put(event.getId().toString(), event);
                eventsByEpId.put(event.getEpAwayId().toString(), event);
                eventsByEpId.put(event.getEpHomeId().toString(), event);

                Set<String> ids = eventsById.keySet();
                StringBuilder sb = new StringBuilder();
                StringBuilder eventParticipant = new StringBuilder();


                // With exactly one event the loop runs once; an event with id 7, away 11 and home
                // 12 gives "7" and "11,12" after the leading commas are dropped.
                for (String id : ids) {
                    sb.append(',');
                    sb.append(id);
                    SoccerEvent eventTemp = eventsById.get(id);
                    eventParticipant.append(',');
                    eventParticipant.append(eventTemp.getEpAwayId());
                    eventParticipant.append(',');
                    eventParticipant.append(eventTemp.getEpHomeId());

                }

                String paramEventIds;
                if (sb.length() > 0) {
                    paramEventIds = sb.substring(1);
                } else {
                    paramEventIds = "";
                }

                String paramEpIds;
                if (eventParticipant.length() > 0) {
                    paramEpIds = eventParticipant.substring(1);
                } else {
                    paramEpIds = "";
                }

                RequestTemplate rq = RequestFactoryWithSelector.getInstance_2().getRequest("url.template.event_results");

                if (rq != null) {

                    Map<String, String> mp = new HashMap<String, String>();
                    // With one event sb is never empty, so each sb.length() > 0 check in this
                    // method passes.
                    if (sb.length() > 0) {
                        // Event ids are always sent under "events", and the enetpulse source also
                        // gets participant ids. The result object is dropped because the processor
                        // writes into the event.
                        mp.put("events", paramEventIds);

                        if (RequestFactoryWithSelector.getInstance_2().isDataSourceNamed("enetpulse")) {
                            mp.put("Eventparticipants", paramEpIds);
                        }
                        EventResults res = rq.execute(mp, new EventResultsResponseProcessor(eventsByEpId));
                    }
                }

                rq = RequestFactoryWithSelector.getInstance_2().getRequest("url.template.event_incident");

                if (rq != null) {
                    Map<String, String> mp = new HashMap<String, String>(1);
                    if (sb.length() > 0) {

                        // Incidents use "EventsParticipants" for enetpulse and "event" otherwise,
                        // names that differ from the results request.
                        if( RequestFactoryWithSelector.getInstance_2().isDataSourceNamed("enetpulse")){
                            mp.put("EventsParticipants",paramEpIds);
                        }
                        else {
                            mp.put("event", paramEventIds);
                        }


                        // Incidents are matched by participant id, so the participant-keyed map is
                        // used here.
                        lineupBundle.eventDataBundle.incidents = rq.execute(mp, new EventIncidentsResponseProcessor(eventsByEpId));

                    }
                }

                rq = RequestFactoryWithSelector.getInstance_2().getRequest("url.template.event_status");

                if (rq != null) {
                    Map<String, String> mp = new HashMap<String, String>(1);
                    if (sb.length() > 0) {


                         mp.put("events", paramEventIds);



                        // Writes the fetched status type into the event through the id-keyed map.
                        rq.execute(mp, new EventStatusesResponseProcessor(eventsById));

                    }
                }

                // The same lineup template is fetched separately for each side, and the home side
                // is requested with the home participant id.
                rq = RequestFactoryWithSelector.getInstance_2().getRequest("URL_TEMPLATE_LINEUP");

                if( rq != null ) {

                    Map<String, String> mp = new HashMap<String, String>(1);
                    if (sb.length() > 0) {
                        mp.put("Eventparticipant", event.getEpHomeId().toString());
                        lineupBundle.eventDataBundle.lineupHome = rq.execute(mp, new LineupResponseProcessor());
                    }


                }

                rq = RequestFactoryWithSelector.getInstance_2().getRequest("URL_TEMPLATE_LINEUP");
                if( rq != null ) {

                    Map<String, String> mp = new HashMap<String, String>(1);
                    if (sb.length() > 0) {
                        // hack
                        if( RequestFactoryWithSelector.getInstance_2().isDataSourceNamed("enetpulse")){
                            mp.put("Eventparticipant", event.getEpAwayId().toString());
                        }
                        else {
                            // For sources other than enetpulse, the away lineup request sends the
                            // home participant id with a leading minus, so home id 12 is sent as
                            // "-12".
                            mp.put("Eventparticipant", "-" + event.getEpHomeId().toString());
                        }

                        lineupBundle.eventDataBundle.lineupAway = rq.execute(mp, new LineupResponseProcessor());
                    }


                }
            }
        }
        return lineupBundle;
    }
}
