/*
 * A compound view that inflates its own layout holding an incidents list and a progress bar, then
 * on each update shows an event's incidents and played time. Every constructor calls init, so the
 * child views exist before update runs. update builds a fresh IncidentAdapter on each call, points
 * the list at an empty-state view for when there are no incidents, and sets the bar from the
 * played time.
 */
package dk.tallazo.soccer.general.modules.livelist.matchdetails;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.adapters.IncidentAdapter;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;

public class EventIncidentsListView extends FrameLayout {

    private static final String TAG = EventIncidentsListView.class.getSimpleName();
    private ListView incidentsList;
    private ProgressBar matchProgress;
    private BaseAdapter incidentsAdapter;

    public EventIncidentsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public EventIncidentsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EventIncidentsListView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.md_incidents_list_layout, this);

        matchProgress = (ProgressBar) findViewById(R.id.matchProgress);

        this.incidentsList = (ListView) this.findViewById(R.id.matchEvents);
    }

    public void update(SoccerEvent event) {
        // The context is cast to Activity, so this view must be created with an Activity context
        // or the cast throws ClassCastException.
        this.incidentsAdapter = new IncidentAdapter((Activity) getContext(), event.getIncidentsAsList(), event);
        incidentsList.setAdapter(incidentsAdapter);

        View emptyEvents = this.findViewById(R.id.matchEventsEmpty);
        // The list shows matchEventsEmpty instead of rows while the adapter has no items.
        incidentsList.setEmptyView(emptyEvents);

        updateProgress(event);
    }

    private void updateProgress(SoccerEvent event) {
        // The played time is cast to int before setProgress, dropping any fractional part.
        matchProgress.setProgress((int) SoccerEvent.getEventPlayedTimeWithoutBreakConstrained(event));
    }
}
