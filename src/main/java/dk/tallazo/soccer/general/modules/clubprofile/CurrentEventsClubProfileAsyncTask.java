/*
 * Finds one team's most recent finished match and adds its results, status and incidents.
 * backgroundTask fetches the current-events feed with the caller's map. It keeps finished events
 * where the id from "participandId" is the home or away team, sorts them newest first, and stores
 * the first one in two static maps: one keyed by event id and one keyed by both participant ids.
 * Comma-joined ids built from those maps feed three follow-up requests, and the stored event is
 * returned. The maps are static and cleared on every run, so all instances share and overwrite
 * them.
 */
package dk.tallazo.soccer.general.modules.clubprofile;

import android.app.Activity;
import android.text.format.DateFormat;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.modules.livelist.CurrentEventsResponseProcessor;
import dk.tallazo.soccer.general.modules.livelist.EventIncidentsResponseProcessor;
import dk.tallazo.soccer.general.modules.livelist.EventResultsResponseProcessor;
import dk.tallazo.soccer.general.modules.livelist.EventStatusesResponseProcessor;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;
import dk.tallazo.soccer.general.modules.models.CurrentEvents;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CurrentEventsClubProfileAsyncTask  extends ExtAsyncTask<Map<String, ?>, Void, SoccerEvent>  {

	private static final String TAG = CurrentEventsClubProfileAsyncTask.class.getSimpleName();
	
	public static final String YYYY_MM_DD_T00_00_00 = "yyyy-MM-dd'T'00:00:00";
	
	private static final String URL_TEMPLATE_CLUB_CUR_EV = "url.template.club_cur_ev";
	
	/**
	 * After a run this holds at most one event, the selected match, keyed by its event id.
	 */
	private static final Map<String, SoccerEvent> eventsById =  new HashMap<String, SoccerEvent>();
	
	/**
	 * Maps both participant ids of the selected match to that match, for processors that match
	 * responses by participant.
	 */
	private static final Map<String, SoccerEvent> eventsByEpId =  new HashMap<String, SoccerEvent>(); 

	private RequestTemplate rq;
	
	private Activity act;
	
	public static List<SoccerEvent> getLiveNow(){
		// Returns a new list, so callers can iterate without touching the static map; the list is
		// empty when the last run found no match.
		return new LinkedList<SoccerEvent>(eventsById.values());
	}
	
	
	public CurrentEventsClubProfileAsyncTask(Activity loginActivity,
			AsyncFlowGenericDelegate<Map<String, ?>, Void, SoccerEvent> delegate) {
		super(loginActivity, delegate);
		
		getDefaultMap();
		act = loginActivity;
		
	}
	
	/**
	 * Builds a request map with Days set to 1 and StartDate set to a day at midnight; the
	 * constructor discards the result.
	 */
	public Map<String,String> getDefaultMap(){
		HashMap<String,String> mp = new HashMap<String,String>();
		mp.put("Days", "1");
		Date time = null;
		Calendar cal = Calendar.getInstance();
		
		// enetpulse starts one week back
		if(RequestFactoryWithSelector.getInstance_2().isDataSourceNamed("enetpulse")){
			// Moves the calendar back one week, so StartDate falls seven days before today.
			cal.set(Calendar.WEEK_OF_YEAR, cal.get(Calendar.WEEK_OF_YEAR)-1);
			time  = cal.getTime();
		}else{
			time  = Calendar.getInstance().getTime();
			
		}
		
		mp.put("StartDate", DateFormat.format(YYYY_MM_DD_T00_00_00, time).toString());
		
		return mp;
	}

	
	@Override
	protected SoccerEvent backgroundTask(Map<String, ?>... params)
			throws Exception {
		
		// The first map must carry "participandId" with a value whose toString parses as an
		// integer, otherwise valueOf throws and the task fails.
		Integer trueId = Integer.valueOf(params[0].get("participandId").toString());
		
		rq = RequestFactoryWithSelector.getInstance_2().getRequest(URL_TEMPLATE_CLUB_CUR_EV);
		
		if (rq != null) {

			// The whole caller map, participandId included, is sent as request parameters, with
			// its values cast to strings.
			CurrentEvents ce = rq.execute((Map<String, String>) params[0], new CurrentEventsResponseProcessor());

			// Both maps are emptied before refilling, so a run with no qualifying match leaves
			// them empty and the task returns null.
			eventsByEpId.clear();
			
			eventsById.clear();
			
			List<SoccerEvent> lse = new ArrayList<SoccerEvent>();
			
			for (SoccerEvent event : ce.datalist) {
				
				// Compares intValue results because == on two Integer objects would test identity,
				// not value.
				if( event.getHomeId().intValue() == trueId.intValue() || event.getAwayId().intValue() == trueId.intValue()){
					if("finished".equals(event.getStatus_type())){
						
						LogWrapper.d(TAG, event.getHomeId().intValue() +" == "+trueId.intValue());
						LogWrapper.d(TAG, event.getAwayId().intValue() +" == "+trueId.intValue());
						
						lse.add(event);
					}
				}
				
			}
			
			// newest first
			Collections.sort(lse, new Comparator<SoccerEvent>() {

				@Override
				public int compare(SoccerEvent object1, SoccerEvent object2) {
					// Negating the date comparison puts later start dates first; matches starting
					// on day 3 and day 5 end up ordered day 5, then day 3.
					return -(object1.getStartDateInLocalTZAsDate()).compareTo(object2.getStartDateInLocalTZAsDate());
				}
			});
			
			if(lse.size()>0){
				
				SoccerEvent event = lse.get(0);
				
				eventsById.put(event.getId().toString(), event);
				
				eventsByEpId.put(event.getEpHomeId().toString(), event);
				eventsByEpId.put(event.getEpAwayId().toString(), event);
				
			}
			
			Set<String> ids = eventsById.keySet();

			StringBuilder sb = new StringBuilder();
			StringBuilder eventParticipant = new StringBuilder();

			for (String id : ids) {
				// Each id is prefixed with a comma, and the leading comma is cut below; a single
				// stored event 7 gives ",7", then "7".
				sb.append(',').append(id);
				SoccerEvent event = eventsById.get(id);
				// Participant ids are added away first, then home; an event with away 11 and home
				// 12 yields "11,12" after the cut.
				eventParticipant.append(',').append(event.getEpAwayId())
						.append(',').append(event.getEpHomeId());
			}

			String paramEventIds = "";
			if (sb.length() > 0) {
				paramEventIds = sb.substring(1);
			}

			String paramEpIds = "";
			if (eventParticipant.length() > 0) {
				paramEpIds = eventParticipant.substring(1);
			}

			rq = null;

			rq = RequestFactoryWithSelector.getInstance_2().getRequest("url.template.event_results");

			if (rq != null) {

				HashMap<String, String> mp = new HashMap<String, String>();

				// The follow-up requests are skipped when no match was stored, because sb is empty
				// then.
				if (sb.length() > 0) {

					if (RequestFactoryWithSelector.getInstance_2().isDataSourceNamed("enetpulse")) {
						mp.put("Eventparticipants", paramEpIds);
					} else {
						mp.put("events", paramEventIds);
					}

					// The value execute returns is not kept; only the processor, which is given
					// the participant map, sees the response.
					rq.execute(mp, new EventResultsResponseProcessor(eventsByEpId));
				}
			}

			rq = null;

			rq = RequestFactoryWithSelector.getInstance_2().getRequest("url.template.event_status");

			if (rq != null) {

				HashMap<String, String> mp = new HashMap<String, String>();

				if (ce != null && sb.length() > 0) {
					mp.put("events", paramEventIds);

					// Status lookup is keyed by event id for every data source.
					rq.execute(mp, new EventStatusesResponseProcessor(eventsById));
				}
			}

			rq = null;

			rq = RequestFactoryWithSelector.getInstance_2().getRequest("url.template.event_incident");

			if (rq != null) {

				HashMap<String, String> mp = new HashMap<String, String>();

				if (ce != null && sb.length() > 0) {

					if (RequestFactoryWithSelector.getInstance_2().isDataSourceNamed("enetpulse")) {
						// The enetpulse source takes participant ids under this key; other sources
						// take event ids.
						mp.put("EventsParticipants", paramEpIds);
					} else {
						mp.put("events", paramEventIds);
					}
					rq.execute(mp, new EventIncidentsResponseProcessor(
							eventsById));
				}
			}

			final Collection<SoccerEvent> values = eventsById.values();

			if (values != null && values.size() > 0) {

				ArrayList<SoccerEvent> seList = new ArrayList<SoccerEvent>(
						values);
				
				LogWrapper.d(TAG, "bgTask: "+seList.get(0).toString());

				// eventsById holds at most one entry at this point, so this is the selected match.
				return seList.get(0);

			}
		}
		
		LogWrapper.d(TAG, "bgTask: null");
		
		return null;

	}

}
