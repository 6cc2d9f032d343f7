/*
 * Parses a statuses response with Gson and copies each entry's status type onto the SoccerEvent
 * stored under that entry's id. Entries whose id is not in the map are ignored, and matched events
 * are changed in place.
 */
package dk.tallazo.soccer.general.modules.livelist;

import com.google.gson.Gson;

import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;
import dk.tallazo.soccer.general.modules.models.EventStatus;
import dk.tallazo.soccer.general.modules.models.EventStatuses;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;

import java.util.Map;

public class EventStatusesResponseProcessor implements ResponseProcessor<EventStatuses> {

    final Map<String, SoccerEvent> events;

    public EventStatusesResponseProcessor(Map<String, SoccerEvent> events) {
        this.events = events;
    }

    @Override
    public EventStatuses processResponse(String response) throws TallazoException {
        Gson gson = new Gson();

        EventStatuses fromJson = gson.fromJson(response, EventStatuses.class);


        for (EventStatus eventStatus : fromJson.datalist) {

            // getId's value is used as the key without conversion, so it matches only when it
            // equals one of the event-id strings the callers use as keys.
            SoccerEvent event = events.get(eventStatus.getId());
                    if (event != null) {
                        event.setStatus_type(eventStatus.getStatus_type());
                    }
        }
        return fromJson;
    }
}
