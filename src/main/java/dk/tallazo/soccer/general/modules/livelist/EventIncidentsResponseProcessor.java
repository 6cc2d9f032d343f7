/*
 * Parses an incidents response with Gson and attaches each incident to the SoccerEvent found in
 * the given map under the incident's participant foreign key. The map is therefore looked up by
 * participant id, and EventUpdateAsyncTask passes its participant-keyed map. Incidents without a
 * key, or without a matching event, stay in the returned object but are attached to nothing. With
 * a null map the response is only parsed.
 */
package dk.tallazo.soccer.general.modules.livelist;

import com.google.gson.Gson;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;
import dk.tallazo.soccer.general.modules.models.EventIncident;
import dk.tallazo.soccer.general.modules.models.EventIncidents;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;

import java.util.List;
import java.util.Map;

public class EventIncidentsResponseProcessor implements ResponseProcessor<EventIncidents> {

    private static final String LOG_TAG = EventIncidentsResponseProcessor.class.getSimpleName();

    private final Map<String, SoccerEvent> events;

    public EventIncidentsResponseProcessor(Map<String, SoccerEvent> events) {
        this.events = events;
    }

    @Override
    public EventIncidents processResponse(String response) throws TallazoException {

        LogWrapper.d(LOG_TAG, "LeagueTableAsyncTask = [" + response + "]");
        Gson gson = new Gson();
        EventIncidents fromJson = gson.fromJson(response, EventIncidents.class);
        if( events != null && fromJson != null ) {


            List<EventIncident> datalist = fromJson.getDatalist();
            // Each matched incident is added to the shared SoccerEvent, so parsing twice adds the
            // same incidents again.
            for (EventIncident eventIncident : datalist) {
                if (eventIncident.getEvent_participantsFK() != null) {

                    // The key is turned into a String so it matches map keys built with toString
                    // on participant ids.
                    SoccerEvent event = events.get(eventIncident.getEvent_participantsFK().toString());
                    if( event != null ) {
                        event.addIncident(eventIncident);
                    }
                }
            }

            return fromJson;
        }
        return fromJson;
    }
}
