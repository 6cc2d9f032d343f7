/*
 * Parses a results response with Gson, where each result names one participant id. It finds the
 * event stored under that id and stores the result as the away or the home result. A null map is
 * rejected at construction, so the lookup loop never sees one. The parsed object is returned even
 * when no event matched.
 */
package dk.tallazo.soccer.general.modules.livelist;

import com.google.gson.Gson;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;
import dk.tallazo.soccer.general.modules.models.EventResult;
import dk.tallazo.soccer.general.modules.models.EventResults;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;

import java.util.Map;

public class EventResultsResponseProcessor implements ResponseProcessor<EventResults> {

    private static final String TAG = EventResultsResponseProcessor.class.getSimpleName();


    final Map<String, SoccerEvent> events;

    public EventResultsResponseProcessor(Map<String, SoccerEvent> events) {
        if( events == null ) {
            throw new IllegalArgumentException("Map<String, SoccerEvent> events can't be null");
        }
        this.events = events;
    }

    @Override
    public EventResults processResponse(String response) throws TallazoException {
        LogWrapper.d(TAG, "EventResultsResponseProcessor = [" + response + "]");
        Gson gson = new Gson();
        EventResults fromJson = gson.fromJson(response, EventResults.class);
        // A null response object or a null or empty datalist skips matching; null entries and
        // entries without a participant id are skipped one by one.
        if( fromJson != null && fromJson.getDatalist() != null && !fromJson.getDatalist().isEmpty() ) {

            for (EventResult eventResult : fromJson.getDatalist()) {

                if( eventResult != null && eventResult.getEpId() != null) {
                    SoccerEvent event = events.get(eventResult.getEpId().toString());    // events are keyed by participant id
                    if (event != null) {
                        // For an event with away id 11 and home id 12, a result for 11 becomes the
                        // away result and a result for 12 the home result. Any other match,
                        // including when the away id is null, is stored as home.
                        if (event.getEpAwayId() != null && event.getEpAwayId().equals(eventResult.getEpId())) {
                            event.setResultAway(eventResult);
                        } else {
                            event.setResultHome(eventResult);
                        }

                    }
                }

           }
        }
        return fromJson;
    }
}
