/*
 * Lists the incidents of a match, latest minute first, one row each with an icon and a caption
 * placed on the home or away side. Every list handed in passes through cloneSubstitutionIncidents
 * and then addAndSortIncidents, so a substitution shows as an in row followed by an out row;
 * setIncidents repeats that path and notifies the view. The optional SoccerEvent is only used to
 * decide the side when the data source is named enetpulse.
 */
package dk.tallazo.soccer.general.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;
import dk.tallazo.soccer.general.modules.models.EventIncident;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IncidentAdapter extends BaseAdapter {
	private static final String TAG = IncidentAdapter.class.getSimpleName();
	final Context ctx;
	List<EventIncident> incidents;
	/**
	 * Null when built with the two-argument constructor, which sends every row down the
	 * participant sign test in getView.
	 */
	private SoccerEvent event;

	public IncidentAdapter(Context ctx, List<EventIncident> incidents) {
		this.ctx = ctx;
		addAndSortIncidents(cloneSubstitutionIncidents(incidents));
	}
	
	public IncidentAdapter(Context ctx, List<EventIncident> incidents, SoccerEvent event) {
		this.ctx = ctx;
		addAndSortIncidents(cloneSubstitutionIncidents(incidents));
		// The event is stored after sorting, which does not read it.
		this.event = event;
	}
	// adds an extra "substitution off" incident (type 32) for each substitution (type 20)
	private List<EventIncident> cloneSubstitutionIncidents(
			List<EventIncident> incidents) {
		List<EventIncident> rv = new ArrayList<EventIncident>(incidents.size());
		for (EventIncident incident : incidents) {
			rv.add(incident);
			if(incident.getIncident_typeFK().intValue() == EventIncident.INCIDENTTYPE_SUBSTITUTION_IN) {
				EventIncident clonedIncident;
				try {
					// The clone's name is replaced by the sub person and its type switched to out;
					// if cloning throws, the failure is logged and only the original row remains.
					clonedIncident = (EventIncident)incident.clone();
					clonedIncident.setName(clonedIncident.getC_SubPerson());
					clonedIncident.setIncident_typeFK(EventIncident.INCIDENTTYPE_SUBSTITUTION_OUT);
					rv.add(clonedIncident);
				} catch (CloneNotSupportedException e) {
					LogWrapper.e(TAG, "", e);
				}
			}
		}
		return rv;
	}
	private void addAndSortIncidents(List<EventIncident> incidents) {
		this.incidents = incidents;
		// This sorts the given list in place, descending by elapsed, e.g. 90, 45, 12. The sort is
		// stable, so a type-20 incident and its type-32 clone stay adjacent in that order.
		// setIncidents, like the constructors, adds the clones before passing lists here.
		Collections.sort(this.incidents, new Comparator<EventIncident>() {

			@Override
			public int compare(EventIncident object1, EventIncident object2) {
				return object2.getElapsed().compareTo(object1.getElapsed());
			}

		});
		LogWrapper.d(TAG, "incidentsSize: [" + incidents.size() + "]");
	}

	public void setIncidents(List<EventIncident> incidents) {
		this.addAndSortIncidents(cloneSubstitutionIncidents(incidents));
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return incidents.size();
	}

	@Override
	public Object getItem(int position) {
		return incidents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The incident id is narrowed to int before widening to long, so the row id equals the
		// id's int value.
		return incidents.get(position).getId().intValue();
	}
	
	static class ViewHolder {
		TextView home;
		TextView away;
		ImageView incidentIcon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A recycled view is reused only when it carries a ViewHolder tag; otherwise the row
		// layout is inflated and its three views are cached in a new holder.
		if(convertView != null && convertView.getTag() instanceof ViewHolder) {
			vh = (ViewHolder)convertView.getTag();
		} else {
			LayoutInflater li = LayoutInflater.from(ctx);
			convertView = li.inflate(R.layout.event_incident_row, null);
			vh = new ViewHolder();
			vh.incidentIcon  = (ImageView)convertView.findViewById(R.id.IncidentIcon);
			vh.home  = (TextView)convertView.findViewById(R.id.IncidentNameHome);
			vh.away  = (TextView)convertView.findViewById(R.id.IncidentNameAway);
			convertView.setTag(vh);
		}
		
		EventIncident entry = (EventIncident) getItem(position);
		LogWrapper.d(TAG, "bindView: incident = " + entry.toString());
		// Types outside the switch keep imageId 0 and an empty caption, so such a row shows only
		// the minute.
		int imageId = 0;
		String caption = "";
		switch(entry.getIncident_typeFK()) {
		case EventIncident.INCIDENTTYPE_GOAL:
		case EventIncident.INCIDENTTYPE_PENALTYGOAL:
		case EventIncident.INCIDENTTYPE_OWNGOAL:	
		case EventIncident.INCIDENTTYPE_GOAL2:
			imageId = R.drawable.ic_pitch_goal;
			caption = entry.getName();
			break;
		case EventIncident.INCIDENTTYPE_SUBSTITUTION_IN:
			imageId = R.drawable.switch_pitch_in;
			caption = entry.getName();
			break;
		case EventIncident.INCIDENTTYPE_SUBSTITUTION_OUT:
			imageId = R.drawable.switch_pitch_out;
			caption = entry.getName();
			break;
		case EventIncident.INCIDENTTYPE_YELLOWCARD:
			imageId = R.drawable.ic_pitch_yellow_card;
			caption  = entry.getName();
			break;
		case EventIncident.INCIDENTTYPE_REDCARD:
			imageId = R.drawable.ic_pitch_red_card;
			caption  = entry.getName();
			break;
		case EventIncident.INCIDENTTYPE_SECONDYELLOWCARD: //yellowred card
			imageId = R.drawable.yellowred_card;
			caption  = entry.getName();
			break;
		}
		// A null name on a known type falls back to the server string for unknown, then the minute
		// is prefixed: elapsed 45 and name X give "45' X".
		if(caption == null) {
			caption = StandardApplication.getServerString((R.string.ukendt));
		}
		caption = entry.getElapsed().toString() + "' " + caption;
		vh.incidentIcon.setImageResource(imageId);
		// For the enetpulse source with an event, the row goes to the away column when the
		// incident's participant id, compared as text, equals the event's away id, and otherwise
		// to home. Without both, a negative participant id such as -3 means away and zero or more
		// means home. The other column is always cleared so recycled rows do not keep old text.
		if(RequestFactoryWithSelector.getInstance_2().isDataSourceNamed("enetpulse") && event != null) {
			if(event.getEpAwayId().toString().equals(entry.getEvent_participantsFK().toString())) {
				vh.away.setText(caption);
				vh.home.setText("");
			} else {
				vh.away.setText("");
				vh.home.setText(caption);
			}			
		} else {
			if(entry.getEvent_participantsFK().intValue() < 0) {
				vh.away.setText(caption); 
				vh.home.setText("");
			} else {
				vh.away.setText("");
				vh.home.setText(caption);
			}
		}
		return convertView;
	}

}
