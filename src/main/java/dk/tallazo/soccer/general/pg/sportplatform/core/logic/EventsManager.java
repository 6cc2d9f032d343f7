/*
 * Fetches sport events from the live data service and enriches them with incidents, odds, results,
 * statuses and properties. Most list methods call liveDataWS and then loadRelatedDataToEvents.
 * That method drops events that lack a home or away id, joins the remaining ids into
 * comma-separated strings, fetches each kind of related data on a small thread pool and merges the
 * lists into the events through the fillEventsWith methods. getEventFull does the same for one
 * event and also adds comments. Caught failures go to handleException, and the caller then gets an
 * empty list or null.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.logic;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.logic.BaseManager;
import dk.tallazo.soccer.general.logic.ManagerHolder;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Comment;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Event;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Incident;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.LiveScreenItem;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Odd;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Property;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Result;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Status;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.vo.LastResults;
import dk.tallazo.soccer.general.pg.sportplatform.core.ws.ILiveDataWS;
import dk.tallazo.soccer.general.pg.sportplatform.core.ws.LiveDataWSMPXConfiguration;
import dk.tallazo.soccer.general.pg.sportplatform.core.ws.impl.TjeckScoresLiveDataWS;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class EventsManager extends BaseManager {
	
	/**
	 * Each manager instance builds its own client, and every direct service call in this class
	 * uses it, including the calls made on pool threads.
	 */
	ILiveDataWS liveDataWS = new TjeckScoresLiveDataWS();
	
	public EventsManager() {
	}
	
	public List<Event> getTopEvents(){
		
		try {
			
			List<Event> list = liveDataWS.getTopEvents();
			// Only a non-empty list is enriched; an empty list is returned as it is.
			if(list.size()>0){
				loadRelatedDataToEvents(list);
			}
			return list;
			
		} catch(Exception e){
			handleException(e);
		}
		
		return Collections.emptyList();
	}
	
	public List<Event> getNearestEventsForParticipants(String epIds, boolean future){
		
		try {
			
			List<Event> list = liveDataWS.getNearestEventsForParticipants(epIds, future);
			
			if(list.size()>0){
				loadRelatedDataToEvents(list);
			}
			return list;

		} catch(Exception e){
			handleException(e);
		}
		
		return Collections.emptyList();
	}

	
	/**
	 * Lighter than getEvents: after dropping events without a home or away id, it attaches only
	 * results, fetched by the joined participant ids, and skips incidents, odds, statuses and
	 * properties.
	 */
	public List<Event> getEventsLight(String ids){
		
		try {
			
			List<Event> list = liveDataWS.getEvents(0, ids,null,null, null, null,false);
			
			if(list.size()>0){
				validateEvents(list);
				String epIdsCSV = "";
				for( Event e : list ){
					// Participant id strings are appended as they are, so "1,2" and "3,4" give
					// "1,2,3,4," before the trailing comma is cut on the next step.
					epIdsCSV += e.getEventParticipantsIds() +",";
				}
				epIdsCSV = epIdsCSV.substring(0,epIdsCSV.length()-1);
				List<Result> listRes = ManagerHolder.getInstance_2().getResultsManager().getResults(epIdsCSV);
				fillEventsWithResults(list,listRes);
				
				return list;
			}
			return list;
			
		} catch(Exception e){
			handleException(e);
		}
		
		return Collections.emptyList();
	}
	
	public List<Event> getEvents(String ids){
		
		try {
			
			List<Event> list = liveDataWS.getEvents(0, ids,null,null, null, null,false);
			
			if(list.size()>0){
				loadRelatedDataToEvents(list);
			}
			return list;
			
		} catch(Exception e){
			handleException(e);
		}
		
		return Collections.emptyList();
	} 

	
	
	
	/**
	 * startDate and endDate must be in the server date format; startDate is re-emitted in the
	 * server time format for the request.
	 */
	public List<Event> getAllTennisEventsDuringPeriod( int sportID , int tournamentID ,
								String startDate , String endDate , boolean isPast ){
			try {
				
				String formatToServer = StandardApplication.getServerString(R.string.toServerDateFormat);
				SimpleDateFormat sdfFormatToServer = new SimpleDateFormat(formatToServer);
				String formatstringToServer = StandardApplication.getServerString(R.string.toServerTimeFormat);
				SimpleDateFormat sdSetfFormatToServer = new SimpleDateFormat(formatstringToServer);
				String startTime = sdSetfFormatToServer.format(sdfFormatToServer.parse(startDate));
					
				// Integer division by one day in milliseconds gives whole days, so dates three
				// days apart give 3, which becomes 5 after the next line.
				long days = (sdfFormatToServer.parse(endDate).getTime()-sdfFormatToServer.parse(startDate).getTime())/(24*60*60*1000);
				days+=2;// whole days in the period plus two
				List<Event> events = liveDataWS.getEvents(sportID, null, null, startTime, (int)days, String.valueOf(tournamentID), false);
				events = filterEvents( events , isPast );
				return fillEvents(events,sportID);
			} catch(Exception e){
				handleException(e);
			}
			
			return Collections.emptyList();	
	}
	
	public List<Event> getAllEventsForSport( int sportID ){
		return getAllEventsForSport( sportID , 0);
	}
	
	/**
	 * days is used only to build the start date string, and the request always spans 1; the
	 * one-argument overload passes 0.
	 */
	public List<Event> getAllEventsForSport( int sportID , int days ){
		
		try {  
			
			List<Event> list = liveDataWS.getEvents(sportID, null, null, LiveDataWSMPXConfiguration.getDateStringInServerFormat(days), 1, null, false);
			
			if(list.size()>0){
				loadRelatedDataToEvents(list);
			}
			return list;
			
		} catch(Exception e){
			handleException(e);
		}
		
		return Collections.emptyList();	
	} 

	/**
	 * Looks ahead from now over shiftFuture days, or, when past is true, over shiftPast days from
	 * an offset of 1 - shiftPast; for example, shiftPast 7 passes -6 to
	 * getDateStringInServerFormat.
	 */
	public List<Event> getAllEventsDuringPeriod( int sportID , int tournamentID ,
										boolean past ,int shiftPast,int shiftFuture ){
		try {
			int days = shiftFuture;
			String startDate = LiveDataWSMPXConfiguration.getNowDateStringInServerFormat();
			if(past){
				days = shiftPast;
				startDate = LiveDataWSMPXConfiguration.getDateStringInServerFormat(days*(-1)+1);
			}
			List<Event> events = liveDataWS.getEvents(sportID, null, null, startDate, days, String.valueOf(tournamentID), false);
			events = filterEvents( events , past );
			return fillEvents(events,sportID);
		} catch(Exception e){
			handleException(e);
		}
		
		return Collections.emptyList();	
	}
	
	private List<Event> fillEvents(List<Event> events,int sportID){
		return ((events.size()>0)?loadRelatedDataToEvents(events):events);
	}
	
	/**
	 * Builds a new list and leaves the input untouched. Past mode keeps only finished events;
	 * otherwise only coming or live events are kept, and an empty input gives an empty result.
	 */
	private List<Event> filterEvents(List<Event> events,boolean pastEvents){
		List<Event> retEvents = new ArrayList<Event>();
		if(pastEvents){
			for(Event event :events){
				if(event.isFinished()){
					retEvents.add(event);
				}
			}
		} else {
			for(Event event :events){
				if(event.isComming()||event.isLive()){
					retEvents.add(event);
				}
			}
		}
		return retEvents;
	}
	
	
	/**
	 * Only NoConnectionException, IOException and TallazoException become an empty list; unchecked
	 * exceptions reach the caller.
	 */
	public List<LiveScreenItem> getLiveScreenItems(){
		
		try {
			return liveDataWS.getLiveScreenItems();
		} catch(NoConnectionException e){
			handleException(e);
		} catch (IOException e) {
			handleException(e);
		} catch (TallazoException e) {
			handleException(e);
		}
		
		return Collections.emptyList();
	}
	

	/**
	 * Blocks the calling thread until the awaited fetches are done, and returns the same list it
	 * was given, shrunk by validateEvents and filled in place.
	 */
	private List<Event> loadRelatedDataToEvents(List<Event> events) {
		
		final long start = System.currentTimeMillis();
		
		final String fepIds;
		final String fIds;
		
		// This must run before the ids are joined, so that dropped events add no ids to the
		// requests.
		validateEvents(events);
		
		String epIds = "";
		String ids = "";
		for( Event e : events ){
			epIds += e.getEventParticipantsIds() +",";
			ids += e.getId() +",";
		}
		
		ids = ids.substring(0, ids.length()-1);
		epIds = epIds.substring(0, epIds.length()-1);
		
		// The strings are copied into finals because epIds and ids are reassigned above, and the
		// anonymous Callables can only capture final values.
		fepIds = epIds; 
		fIds = ids;
		
		
		// Four threads serve five tasks, so one fetch waits for a free thread; the pool is created
		// for each call.
		ExecutorService es = Executors.newFixedThreadPool(4);
		List<Future<?>> futures = new ArrayList<Future<?>>();
		
		
		futures.add(es.submit(new Callable<List<Incident>>() {
            @Override
            public List<Incident> call() throws Exception {
            	LogWrapper.i("async", "start Incident");
                return ManagerHolder.getInstance_2().getIncidentsManager().getIncidintsByParticipants(fepIds);
            }
        }));
		futures.add(es.submit(new Callable<List<Odd>>() {
            @Override
            public List<Odd> call() throws Exception {
            	LogWrapper.i("async", "start Odd");
                return ManagerHolder.getInstance_2().getOddsManager().getOdds(fIds,false);
            }
        }));
		futures.add(es.submit(new Callable<List<Result>>() {
            @Override
            public List<Result> call() throws Exception {
            	LogWrapper.i("async", "start Result");
                return ManagerHolder.getInstance_2().getResultsManager().getResults(fepIds);
            }
        }));
		futures.add(es.submit(new Callable<List<Status>>() {
            @Override
            public List<Status> call() throws Exception {
            	LogWrapper.i("async", "start Status");
            	// This goes through getEventsStatuses, which turns a service failure into an empty
            	// list instead of failing the task.
            	return getEventsStatuses(fIds);
            }
        }));
		futures.add(es.submit(new Callable<List<Property>>() {
            @Override
            public List<Property> call() throws Exception {
            	LogWrapper.i("async", "start Property");
                return liveDataWS.getProperties("event",fIds);
            }
        }));
		
		try {
			// Futures are awaited in submission order, so a slow incident fetch delays merging of
			// the rest. Each list is recognised by the class of its first element; an empty list
			// has no type and is skipped, leaving that kind of data unset.
			for(Future<?> future : futures) {
	        	List<?> list = (List<?>) future.get();
	        	if(list.size()>0){
	        		Object o = list.get(0);
	        		LogWrapper.i("async", "finished "+o.getClass().getSimpleName());
	        		
        			if(o instanceof Incident){
        				fillEventsWithIncidents(events, (List<Incident>) list);
        				
        			} else if (o instanceof Result){
        				fillEventsWithResults(events, (List<Result>) list);		
        				
        			} else if (o instanceof Property){
        				fillEventsWithProperties(events, (List<Property>) list);     				
        				
        			} else if (o instanceof Odd){
        				fillEventsWithOdds(events, (List<Odd>) list);
        				
        			} else if (o instanceof Status){
        				fillEventsWithStatuses(events, (List<Status>) list);
        				
        			}
	        	}
		    }
        } catch (InterruptedException e) {
			e.printStackTrace();
        } catch (ExecutionException e) {
			e.printStackTrace();
		}
		
		// shutdown accepts no new tasks, but lets the queued ones finish.
		es.shutdown();
		
		LogWrapper.i("async", "finished in "+(System.currentTimeMillis() - start)+" ms" );
		
		return events;
	}
	
	/**
	 * A failure is passed to handleException and yields an empty list rather than an exception.
	 */
	private List<Status> getEventsStatuses(String fIds){
		
		try {
			return liveDataWS.getStatuses(fIds);
		} catch(Exception e){
			handleException(e);
		}
		
		return Collections.emptyList();
	}
	
	/**
	 * Removes, in place, each event missing a home or away id, so the caller's list shrinks.
	 */
	private void validateEvents(List<Event> list) {
		List<Event> toDel = new ArrayList<Event>();
		for( Event e : list ){
			if(e.getHomeId()==null || e.getAwayId() == null) toDel.add(e);
		}
		list.removeAll(toDel);
	}

	/**
	 * A null from getEvent is returned without further calls. If merging throws, handleException
	 * runs and the partly filled event is still returned.
	 */
	public Event getEventFull( final int eId ){

		try {
			
			Event event = liveDataWS.getEvent(eId);
			
			if(event!=null){		
				ExecutorService es = Executors.newFixedThreadPool(4);
				List<Future<?>> futures = new ArrayList<Future<?>>();
				
				// This is the final reference the Callables read participant ids from.
				final Event eventCopy = event;
				
				futures.add(es.submit(new Callable<List<Incident>>() {
		            @Override
		            public List<Incident> call() throws Exception {
		            	LogWrapper.i("async", "start Incident");
		                return ManagerHolder.getInstance_2().getIncidentsManager().getIncidintsByParticipants(eventCopy.getEventParticipantsIds());
		            }
		        }));
				futures.add(es.submit(new Callable<List<Odd>>() {
		            @Override
		            public List<Odd> call() throws Exception {
		            	LogWrapper.i("async", "start Odd");
		                return ManagerHolder.getInstance_2().getOddsManager().getOdds(eId+"",false);
		            }
		        }));
				futures.add(es.submit(new Callable<List<Result>>() {
		            @Override
		            public List<Result> call() throws Exception {
		            	LogWrapper.i("async", "start Property");
		                return ManagerHolder.getInstance_2().getResultsManager().getResults(eventCopy.getEventParticipantsIds());
		            }
		        }));
				futures.add(es.submit(new Callable<List<Property>>() {
		            @Override
		            public List<Property> call() throws Exception {
		            	LogWrapper.i("async", "start Property");
		                return liveDataWS.getProperties("event",eId+"");
		            }
		        }));
				futures.add(es.submit(new Callable<List<Comment>>() {
		            @Override
		            public List<Comment> call() throws Exception {
		            	LogWrapper.i("async", "start Comment");
		                return liveDataWS.getComments(eId);
		            }
		        }));
				futures.add(es.submit(new Callable<List<Status>>() {
		            @Override
		            public List<Status> call() throws Exception {
		            	LogWrapper.i("async", "start Result");
		            	return getEventsStatuses(eId+"");
		            }
		        }));
				
				// Incidents, results and odds are offered one at a time, and the event's tryToAdd
				// methods decide what to keep; properties and comments replace the event's lists.
				try{
					for(Future<?> future : futures) {
				        List<?> list = (List<?>) future.get();
				        if(list.size()>0){
			        		Object o = list.get(0);
			        		LogWrapper.i("async", "finished "+o.getClass().getSimpleName());
			        		
		        			if(o instanceof Incident){
		        				
		        				for(Incident in : (List<Incident>) list ){
		        					event.tryToAddIncident(in);
		        				}
		        				
		        			} else if (o instanceof Result){
		        				
		        				for(Result in : (List<Result>) list ){
		        					event.tryToAddResult(in);
		        				}
		        				
		        			} else if (o instanceof Property){
		        				
		        				event.setProperties((List<Property>) list);
		        				
		        			} else if (o instanceof Odd){
		        				
		        				for(Odd in : (List<Odd>) list ){
		        					if(event.tryToAddOdd(in));
		        				}
		        				
		        			} else if (o instanceof Comment){

	        					event.setComments((List<Comment>) list);
		        				
		        			} else if (o instanceof Status){				
		        				// Only the first status's type is applied, since the request names
		        				// this single event id.
		        				event.setStatus_type(((Status)o).getStatus_type());		        				
		        			}
				        }
		            }
				}  catch (Exception e) {
				    handleException(e);
				}
				
				es.shutdown();
			}
			
			
			return event;
			
		} catch(Exception e){
			handleException(e);
		}
		
		return null;	
	}
	
	public List<LastResults> getLastResults(int eventId, int fetchSize){
		
		try {
			List<LastResults> value = liveDataWS.getLastMatchesForEvent(eventId,fetchSize) ;
			return value;
		} catch(NoConnectionException e){
			handleException(e);
		} catch (IOException e) {
			handleException(e);
		} catch (TallazoException e) {
			handleException(e);
		}
		
		return Collections.emptyList();
	}
	

	/**
	 * Appends each property to every event whose id equals its objectFK, compared as int values.
	 * Nothing is cleared first, so a second call adds the properties again.
	 */
	public void fillEventsWithProperties(List<Event> list, List<Property> listprop ){

		for( Event ev : list ){
			for( Property in : listprop){
				if(ev.getId().intValue() == in.getObjectFK().intValue()){
					ev.getProperties().add(in);
				}
			}
		}
	}
	
	/**
	 * Offers every incident to every event and lets tryToAddIncident decide; a null event or
	 * incident is passed over. The work grows with incidents times events.
	 */
	public void fillEventsWithIncidents(List<Event> list, List<Incident> listinc ){
		boolean logic = false;
		for( Incident in : listinc){
			for( Event ev : list ){
				if((ev != null) && (in != null)){
					logic = ev.tryToAddIncident(in);
					if(logic){
					}
				}
			}
		}
	}
	
	/**
	 * Every odd is offered to every event, and tryToAddOdd decides whether the event keeps it.
	 */
	public void fillEventsWithOdds(List<Event> list, List<Odd> listodd ){
		for( Odd in : listodd){
			for( Event ev : list ){
				if(ev.tryToAddOdd(in)){
				}
			}
		}
	}
	
	/**
	 * Gives the status type to the first event whose id matches; break stops there, so a later
	 * event with the same id is not updated.
	 */
	private void fillEventsWithStatuses(List<Event> list, List<Status> liststat ){

		for(Status st : liststat){
			for( Event ev : list ){ 
				if(ev.getId()== st.getId()){
					ev.setStatus_type(st.getStatus_type());
					break;
				}
			}
		}
	}
	
	/**
	 * Every result is offered to every event, and tryToAddResult decides whether the event keeps
	 * it.
	 */
	public void fillEventsWithResults(List<Event> list, List<Result> listres ){
		
		for(Result r : listres){
			for( Event ev : list ){ 
				if(ev.tryToAddResult(r)){ 
				}
			}
		}
	}
}
