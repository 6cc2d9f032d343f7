/*
 * Keeps only events whose status type is "finished" and replaces the datalist of the given object
 * with that list. Each kept event is also put into the shared eventsById and eventsByEpId maps,
 * under its event id and under both participant ids.
 */
package dk.tallazo.soccer.general.modules.livelist;

import android.app.Activity;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.soccer.general.modules.models.CurrentEvents;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CurrentEventsTournamentResultOnlyAsyncTask extends CurrentEventsTournamentAsyncTask {

    public CurrentEventsTournamentResultOnlyAsyncTask(Activity activity,
                                                      AsyncFlowGenericDelegate<Map<String, ?>, Void, CurrentEvents> delegate) {
        super(activity, delegate);
    }

    @Override
    public CurrentEvents filterList(CurrentEvents ce) {
        ArrayList<SoccerEvent> arrayList = new ArrayList<SoccerEvent>();
        if (ce != null) {
            List<SoccerEvent> datalist = ce.getDatalist();

            for (SoccerEvent event : datalist) {
                // The comparison is called on the event's status, so an event with a null status
                // type throws NullPointerException.
                if (event.getStatus_type().equals("finished")) {
                    arrayList.add(event);
                    eventsById.put(event.getId().toString(), event);
                    eventsByEpId.put(event.getEpAwayId().toString(), event);
                    eventsByEpId.put(event.getEpHomeId().toString(), event);


                }
            }
            // The same CurrentEvents object is changed and returned, so the caller's reference
            // sees the shorter list.
            ce.setDatalist(arrayList);
            return ce;

        }

        // A null input comes back as null.
        return ce;
    }


}
