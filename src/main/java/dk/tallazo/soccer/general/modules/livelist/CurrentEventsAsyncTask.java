/*
 * Loads the day's current events and adds bets, results, incidents and statuses to them, recording
 * each refresh in shared preferences. backgroundTask stores a start time, fetches the events, and
 * refills the static maps keyed by event id and by participant id. It then runs a synchronous bets
 * request and three follow-up requests whose comma-joined parameters come from those maps.
 * updateSharedPreferences stores the end time both after a completed run and when the
 * current-events template is missing. getStartTime and getEndTime read these timestamps and depend
 * on sp, which only backgroundTask sets.
 */
package dk.tallazo.soccer.general.modules.livelist;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.modules.livelist.matchdetails.BetsAndOddsData;
import dk.tallazo.soccer.general.modules.livelist.matchdetails.BetsAndOddsForEventAsyncTask;
import dk.tallazo.soccer.general.modules.models.Bets;
import dk.tallazo.soccer.general.modules.models.CurrentEvents;
import dk.tallazo.soccer.general.modules.models.EventResults;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CurrentEventsAsyncTask extends ExtAsyncTask<Map<String, ?>, Void, CurrentEvents> {

	public static final String LAST_UPDATE_START = "last_update_start";
	public static final String LAST_UPDATE_END = "last_update_end";
	
	/**
	 * Name of the preferences file holding the start and end timestamps; its keys are
	 * LAST_UPDATE_START or LAST_UPDATE_END followed by strDate.
	 */
	public static final String LAST_REFRESH = "last_refresh"+CurrentEventsAsyncTask.class.getSimpleName();

	private static final String TAG = CurrentEventsAsyncTask.class.getSimpleName();
	
	public static final String YYYY_MM_DD_T00_00_00 = "yyyy-MM-dd'T'00:00:00";

	/**
	 * Static, so every instance and getLiveNow share the latest refresh; the map also serves as
	 * the lock for refilling it.
	 */
	private static final Map<String, SoccerEvent> eventsById =  new HashMap<String, SoccerEvent>();
	 
	private static final Map<String, SoccerEvent> eventsByEpId =  new HashMap<String, SoccerEvent>(); 
	
	private Object strDate = "";
	
	private Calendar calendar;
	private SharedPreferences sp;
	private Activity act;
	/**
	 * Set true in backgroundTask; updateSharedPreferences writes only when it is true.
	 */
	private boolean refreshValue;


	public static List<SoccerEvent> getLiveNow(){
		// The lists' UI thread copies the map while a refresh may be refilling it.
		synchronized (eventsById) {
			return new LinkedList<SoccerEvent>(eventsById.values());
		}
	}
	
	
	public CurrentEventsAsyncTask(Activity loginActivity,
			AsyncFlowGenericDelegate<Map<String, ?>, Void, CurrentEvents> delegate) {
		super(loginActivity, delegate);
		getDefaultMap();
		act = loginActivity;
		refreshValue = false;
	}
	
	/**
	 * Returns Days set to 1 and StartDate set to today's date with the time fixed at midnight; the
	 * constructor discards the result.
	 */
	public Map<String,String> getDefaultMap(){
		HashMap<String,String> mp = new HashMap<String,String>();
		mp.put("Days", "1");
		
		Date time = null;
		calendar = Calendar.getInstance();
		time  = calendar.getTime();
		
		mp.put("StartDate", DateFormat.format(YYYY_MM_DD_T00_00_00, time).toString());
		return mp;
	}

	
	@Override
	protected CurrentEvents backgroundTask(Map<String, ?>... params) throws Exception {
		
		// sp is created on the first run and kept for later getStartTime and getEndTime calls.
		if(sp == null){
			sp = activity.getSharedPreferences(LAST_REFRESH, 0);
		}
		
		calendar = Calendar.getInstance();
		refreshValue = true;
		// record when the request started
		SharedPreferences.Editor ed = sp.edit();
		// Stored before the request, so if the request throws, the start time stays newer than the
		// last stored end time.
		ed.putLong(LAST_UPDATE_START+strDate, Calendar.getInstance().getTimeInMillis());
		ed.commit();
		
		RequestTemplate rq = RequestFactoryWithSelector.getInstance_2().getRequest("url.template.current_events");
		
		if(rq != null){
			LogWrapper.d(TAG, "rq not null");
		}
		if (rq != null) {
			
			CurrentEvents ce = rq.execute((Map<String, String>) params[0], new CurrentEventsResponseProcessor());
			
			CurrentEvents events = ce;
			
			StringBuilder eventsIdsList = new StringBuilder("");
			
			// Clearing and refilling inside one lock means getLiveNow never copies a half-built
			// map.
			synchronized (eventsById) {
				eventsByEpId.clear();
				eventsById.clear();
			
				for (SoccerEvent event : ce.datalist) {
					// Each id gets a trailing comma that is deleted below; ids 5 and 8 give "5,8,"
					// and then "5,8".
					eventsIdsList.append(event.getId().toString()+",");
					eventsById.put(event.getId().toString(), event);
					eventsByEpId.put(event.getEpAwayId().toString(), event);
					eventsByEpId.put(event.getEpHomeId().toString(), event);
				}
			}
			
			if(eventsIdsList.length()>0){
				eventsIdsList.deleteCharAt(eventsIdsList.length()-1);	
			}
			
			if(eventsIdsList.length()>0){
				
	            BetsAndOddsForEventAsyncTask task = new BetsAndOddsForEventAsyncTask(act, new AsyncFlowGenericDelegateImplementation());
	            Map<String, String> map = task.getDefaultMap();
	            
	            map.put("Event", eventsIdsList.toString());
	            map.put("live", "false");
	            // executLogic returns the bets directly, so the no-op delegate below never carries
	            // any data.
	            BetsAndOddsData bets = task.executLogic(map);
				
	            // attach each bet to its event
	            for(SoccerEvent se : events.datalist){
	            	if(se.getBets() == null){
	            		se.setBets(new LinkedList<Bets>());
	            	}
	            	for(Bets b : bets.getDatalist()){
	            		// A bet joins the event whose id equals its eventId; with bets for events
	            		// 5, 5 and 8, event 5 gets two bets.
	            		if(se.getId().intValue() == b.getEventId()){
	            			se.getBets().add(b);
	            		}
	            	}
					
	            	// Removing matched bets shrinks the list for later events; in the example,
	            	// only the bet for 8 remains when event 8 is scanned.
	            	bets.getDatalist().removeAll(se.getBets());
				}
			}
			
			Set<String> ids = eventsById.keySet();

			StringBuilder sb = new StringBuilder();
			StringBuilder eventParticipant = new StringBuilder();

			for (String id : ids) {
				// Leading-comma join: ids 5 and 8 give ",5,8", which is cut to "5,8"; participants
				// are added away first, then home.
				sb.append(',').append(id);
				SoccerEvent event = eventsById.get(id);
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

			rq = RequestFactoryWithSelector.getInstance_2().getRequest("url.template.event_results");

			if (rq != null) {

				HashMap<String, String> mp = new HashMap<String, String>();

				if (sb.length() > 0) {

					// Results are matched by participant id through eventsByEpId; only the parameter
					// differs between the data sources.
					if (RequestFactoryWithSelector.getInstance_2().isDataSourceNamed("enetpulse")) {
						mp.put("Eventparticipants", paramEpIds);

						EventResults er = rq.execute(mp, new EventResultsResponseProcessor(eventsByEpId));
					} else {
						mp.put("events", paramEventIds);

						EventResults er = rq.execute(mp, new EventResultsResponseProcessor(eventsByEpId));
					}

				}
			}
			
			rq = RequestFactoryWithSelector.getInstance_2().getRequest("url.template.event_incident");

			if (rq != null) {

				HashMap<String, String> mp = new HashMap<String, String>();

				if (ce != null && sb.length() > 0) {

					if (RequestFactoryWithSelector.getInstance_2().isDataSourceNamed("enetpulse")) {
						mp.put("EventsParticipants", paramEpIds);
					} else {
						mp.put("events", paramEventIds);
					}

					// Incidents are matched through the participant map, whichever data source
					// supplies them.
					rq.execute(mp, new EventIncidentsResponseProcessor(eventsByEpId));
				}

			}

			rq = RequestFactoryWithSelector.getInstance_2().getRequest("url.template.event_status");

			if (rq != null) {

				HashMap<String, String> mp = new HashMap<String, String>();

				if (ce != null && sb.length() > 0) {

					mp.put("events", paramEventIds);

					// Statuses are matched by event id.
					rq.execute(mp, new EventStatusesResponseProcessor(eventsById));

				}

			}

			// Stores the end time, so the start and end times bracket a completed refresh.
			updateSharedPreferences();
			
			return ce;
		}

		// The end time is also stored when the current-events template is missing, even though no
		// request was made.
		updateSharedPreferences();
		
		
		return null;
	}
	public long getEndTime(){
		// Defaults to one minute (60000 ms) when no end time is stored; sp must already have been
		// set by a run.
		return	getEndTime(1000*60);
	}
	public long getStartTime(){
		return	getStartTime(1000*60);
	}
	public long getStartTime(long o){
		// Reads the stored timestamp, or returns o when none is stored.
		return	sp.getLong(LAST_UPDATE_START+strDate, o);
	}
	public long getEndTime(long o){
		return	sp.getLong(LAST_UPDATE_END+strDate, o);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	private void updateSharedPreferences() {
		if (refreshValue) {
			final SharedPreferences.Editor ed = sp.edit();
			ed.putLong(LAST_UPDATE_END + strDate, Calendar.getInstance()
					.getTimeInMillis());
			ed.commit();
		}
	}

	/**
	 * Exists only to satisfy the bets task constructor; every callback is empty.
	 */
	private final class AsyncFlowGenericDelegateImplementation
			implements
			AsyncFlowGenericDelegate<Map<String, ?>, Void, BetsAndOddsData> {


		@Override
		public void onException(Exception ex) {

		}

		@Override
		public void onPreExecute() {

		}

		@Override
		public void onPostExecute() {

		}

		@Override
		public void onCanceled() {

		}


		@Override
		public void onProgressUpdate(Void... progressParams) {

		}


		@Override
		public void onPostExecute(BetsAndOddsData res) {
			
		}

	}

}
