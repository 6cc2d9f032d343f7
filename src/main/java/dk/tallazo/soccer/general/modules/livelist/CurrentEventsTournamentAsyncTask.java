/*
 * Fetches one tournament's events for a start date in the background and narrows them with the
 * subclass's filterList. It indexes the kept events in two shared static maps, one keyed by event
 * id and one keyed by each participant id (home and away). Those maps feed two follow-up requests,
 * event results looked up by participant id and event statuses looked up by event id. Their
 * processors update the same SoccerEvent objects in place, so the returned CurrentEvents holds
 * events already enriched with results and statuses. getLiveNow reads a snapshot of the id map
 * under the same lock that guards the refill.
 */
package dk.tallazo.soccer.general.modules.livelist;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.modules.models.CurrentEvents;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses only decide which events survive through filterList; fetching, indexing and the
 * follow-up requests all happen here.
 */
public abstract class CurrentEventsTournamentAsyncTask extends ExtAsyncTask<Map<String, ?>, Void, CurrentEvents> {


    public static final String URL_TEMPLATE_CURRENT_TOUR_EVENTS = "url.template.t_cur_events";
    /**
     * The time part is a literal, so formatting any moment of a day yields that day followed by
     * T00:00:00, and parsing in backgroundTask accepts only strings of that exact shape.
     */
    public static final String YYYY_MM_DD_T00_00_00 = "yyyy-MM-dd'T'00:00:00";

    private static final String TAG = CurrentEventsTournamentAsyncTask.class.getSimpleName();
    private Object strDate;
    private Calendar calendar;
    private SharedPreferences sp;
    private CurrentEvents ceTrue;

    private RequestTemplate rq;



    /**
     * Both maps are static, so every instance and subclass shares them; each backgroundTask run
     * clears and refills them while synchronized on eventsById. eventsByEpId holds every event
     * twice, once under its away participant id and once under its home participant id.
     */
    public static final Map<String, SoccerEvent> eventsById = new HashMap<String, SoccerEvent>();
    public static final Map<String, SoccerEvent> eventsByEpId = new HashMap<String, SoccerEvent>();

    /**
     * The copy is taken under the lock, so later refills don't change the returned list, though
     * its SoccerEvent objects stay shared with the maps.
     */
    public static List<SoccerEvent> getLiveNow() {
        synchronized (eventsById) {
            return new LinkedList<SoccerEvent>(eventsById.values());
        }
    }

    public CurrentEventsTournamentAsyncTask(Activity activity, AsyncFlowGenericDelegate<Map<String, ?>, Void, CurrentEvents> delegate) {
        super(activity, delegate);
        // The returned map is not kept; the call's only lasting effect is setting calendar to the
        // current time.
        getDefaultMap();
    }

    /**
     * Default parameters cover one day, starting at midnight of today in the device's default time
     * zone.
     */
    public Map<String, String> getDefaultMap() {
        Map<String, String> mp = new HashMap<String, String>();
        mp.put("Days", "1");

        calendar = Calendar.getInstance();
        Date time = calendar.getTime();
        mp.put("StartDate", DateFormat.format(YYYY_MM_DD_T00_00_00, time).toString());
        return mp;
    }


    @Override
    protected CurrentEvents backgroundTask(Map<String, ?>... params) throws Exception {
        LogWrapper.d("@AsyncTask:Progress", "running " + TAG + " on behalf of " + activity.getClass().getSimpleName());

        // params[0] must hold StartDate in the pattern above; otherwise sdf.parse throws
        // ParseException, which leaves backgroundTask.
        strDate = params[0].get("StartDate");

        // The tournament id is read from "Tournaments" for the enetpulse source and from "tourId"
        // otherwise; the value must be a String of digits, or the cast or Integer.valueOf throws.
        Integer tourId = RequestFactoryWithSelector.getInstance_2().isDataSourceNamed("enetpulse") ? Integer.valueOf((String) params[0].get("Tournaments")) : Integer.valueOf((String) params[0].get("tourId"));

        calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD_T00_00_00);
        calendar.setTime(sdf.parse(strDate.toString()));

        ceTrue = null;


        if (params.length > 0) {


            rq = RequestFactoryWithSelector.getInstance_2().getRequest(URL_TEMPLATE_CURRENT_TOUR_EVENTS);
            if (rq != null) {
                LogWrapper.d(TAG, "rq not null");
                CurrentEvents ce = rq.execute(params[0], new CurrentEventsResponseProcessor());

                // Clearing happens before the null checks, so a run that gets no data still
                // empties both indexes.
                synchronized (eventsById) {
                eventsByEpId.clear();
                eventsById.clear();

                if (ce != null && ce.getDatalist() != null) {
                    // filterList runs inside the lock, and the subclasses also write into the maps
                    // themselves; both paths put the same objects under the same keys.
                    ce = filterList(ce);
                    for (SoccerEvent event : ce.getDatalist()) {
                        eventsById.put(event.getId().toString(), event);
                        eventsByEpId.put(event.getEpAwayId().toString(), event);
                        eventsByEpId.put(event.getEpHomeId().toString(), event);
                    }
                }
                }

                // Builds two comma lists: event ids in sb, and away then home participant ids in
                // eventParticipant. For events 7 (away 11, home 12) and 9 (away 21, home 22) they
                // become ",7,9" and ",11,12,21,22"; the order follows HashMap iteration.
                Set<String> ids = CurrentEventsTournamentAsyncTask.eventsById.keySet();
                StringBuilder sb = new StringBuilder();
                StringBuilder eventParticipant = new StringBuilder();


                for (String id : ids) {
                    sb.append(',');
                    sb.append(id);
                    SoccerEvent event = CurrentEventsTournamentAsyncTask.eventsById.get(id);
                    eventParticipant.append(',');
                    eventParticipant.append(event.getEpAwayId());
                    eventParticipant.append(',');
                    eventParticipant.append(event.getEpHomeId());

                }

                String paramEventIds;
                if (sb.length() > 0) {
                    // substring(1) drops the leading comma, turning ",7,9" into "7,9".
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

                rq = null;
                rq = RequestFactoryWithSelector.getInstance_2().getRequest("url.template.event_results");

                if (rq != null) {

                    // The enetpulse source gets participant ids under "Eventparticipants"; other
                    // sources get event ids under "events". The request's return value is dropped,
                    // since the processor writes results into the events in eventsByEpId.
                    Map<String, String> mp = new HashMap<String, String>();
                    if (sb.length() > 0) {
                        if (RequestFactoryWithSelector.getInstance_2().isDataSourceNamed("enetpulse")) {
                            mp.put("Eventparticipants", paramEpIds);
                        } else {
                            mp.put("events", paramEventIds);
                        }

                        // Skipped when no events were indexed, so no request goes out with an
                        // empty id list.
                        rq.execute(mp, new EventResultsResponseProcessor(eventsByEpId));
                    }
                }
                rq = null;
                rq = RequestFactoryWithSelector.getInstance_2().getRequest("url.template.event_status");

                if (rq != null) {
                    // Statuses are always requested by event id, and the processor updates the
                    // events found in eventsById.
                    Map<String, String> mp = new HashMap<String, String>();
                    if (ce != null) {
                        if (sb.length() > 0) {
                            mp.put("events", paramEventIds);

                            rq.execute(mp, new EventStatusesResponseProcessor(eventsById));

                        }
                    }
                }

                // ce is the filtered list, or null when the first request produced nothing.
                return ce;
            }

        }
        // Reached only when no current-events template exists or params is empty.
        return null;

    }


    /**
     * Called with a non-null ce whose datalist is non-null, while eventsById is locked. Only the
     * events in the returned datalist are indexed and enriched.
     */
    public abstract CurrentEvents filterList(CurrentEvents ce);

}
