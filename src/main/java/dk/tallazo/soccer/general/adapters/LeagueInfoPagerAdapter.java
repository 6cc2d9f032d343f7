/*
 * Supplies the four pages of a league screen to a ViewPager: an expandable table of records (index
 * 0), match results (1), upcoming matches (2) and a top-scorer list (3). instantiateItem inflates
 * each page once and caches it in parentViews, then starts an async task whose delegate fills that
 * page's list when data arrives. The results and schedule pages share requestMatchesFromToday,
 * which keeps a per-tab day in requestedDates, clamps or moves it, and builds the request
 * parameters. Their delegate records the success day, installs the list adapter and then rewrites
 * requestedDates from the first returned event, which also drives the three date labels in the
 * page header.
 */
package dk.tallazo.soccer.general.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.ui.SimpleAsyncFlowGenericDelegate;
import dk.tallazo.android.core.ui.UIUtils;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.LeagueCenterMainViewPagerActivity;
import dk.tallazo.soccer.general.modules.livelist.CurrentEventsTournamentResultOnlyAsyncTask;
import dk.tallazo.soccer.general.modules.livelist.CurrentEventsTournamentScheduleAsyncTask;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;
import dk.tallazo.soccer.general.modules.livelist.TopScoresAsyncTask;
import dk.tallazo.soccer.general.modules.livelist.TournamentTableRecordsAsyncTask;
import dk.tallazo.soccer.general.modules.models.CurrentEvents;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;
import dk.tallazo.soccer.general.modules.models.TeamParticipant;
import dk.tallazo.soccer.general.modules.models.TopScore;
import dk.tallazo.soccer.general.modules.models.TopScores;
import dk.tallazo.soccer.general.modules.models.Tournament;
import dk.tallazo.soccer.general.modules.models.TournamentTableRecord;
import dk.tallazo.soccer.general.modules.models.TournamentTableRecords;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeagueInfoPagerAdapter extends PagerAdapter {
	public static final String TAG = LeagueInfoPagerAdapter.class.getSimpleName();
	/**
	 * Page count returned by getCount; it also sizes every per-tab array below, so indexes 0 to 3
	 * address the same page across all of them.
	 */
	private static final int TABS_COUNT = 4;
	/**
	 * Index of the results page; the literal 1 used further down for the same page must stay equal
	 * to it.
	 */
	private static final int RESULTS_TAB_ID = 1;
	/**
	 * Index of the schedule page; the literal 2 used further down must stay equal to it.
	 */
	private static final int SCHEDULE_TAB_ID = 2;
	/**
	 * Hosting activity, used as the context for inflating views and running tasks, and as the
	 * holder of act.t, whose id goes into every request.
	 */
	private LeagueCenterMainViewPagerActivity act = null;
	// stores references to the tab views
	public View[] parentViews = new View[getCount()];
	// store adapter references if needed (e.g when click on list)
	protected ListAdapter[] listAdapters = new ListAdapter[getCount()];
	// store date of last successful data retrieval
	protected Date [] successDates = new Date[getCount()];
	// store date of last request to load data
	public Date [] requestedDates = new Date[getCount()];
	private TextView t;

	public LeagueInfoPagerAdapter(LeagueCenterMainViewPagerActivity act) {
		this.act = act;
	}

	/**
	 * Only detaches the view from the pager; its reference stays in parentViews, so a later
	 * instantiateItem re-attaches it instead of inflating and reloading the once-only pages.
	 */
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public int getCount() {
		return TABS_COUNT;
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public Object instantiateItem(View container, int tabIndex) {
		// Read on every call, but only the table and top-score branches use it; the dated pages
		// build their own parameters in requestMatchesFromToday.
		String tournamentId = act.t.getId().toString();
		
		// Midnight of the current day, shown in the dated pages' header until a response replaces
		// it.
		Date today = getNearCurrentDate(0);

		switch (tabIndex) {
		case 0:
			// The table is inflated and fetched only on first creation; later calls just re-attach
			// the cached view with its filled list.
			if (parentViews[tabIndex] == null) {
				View ll = LayoutInflater.from(act).inflate(R.layout.league_list_expandable,null);
				parentViews[tabIndex]=ll;
				ListView lv = (ListView)parentViews[tabIndex].findViewById(android.R.id.list);
				TournamentTableRecordsAsyncTask ttr = new TournamentTableRecordsAsyncTask(this.act,
						new SimpleAsyncFlowGenericDelegate<Map<String, ?>, Void, TournamentTableRecords>() {
							@Override
							public void onPostExecute(TournamentTableRecords results) {
								// Either a missing view or a null result leaves the page as
								// inflated, with no adapter set.
								if(parentViews[tabIndex]==null || results==null) {
									return;
								}
								ExpandableListView f = (ExpandableListView) parentViews[tabIndex]
								        .findViewById(android.R.id.list);
								LeagueTableAdapterExpandable tta = new LeagueTableAdapterExpandable(
										LeagueInfoPagerAdapter.this.act, 
										results.getDatalist());
						 
								f.setAdapter(tta);
								// All groups start expanded, so every record is visible without
								// tapping.
								UIUtils.expandAllGroupsInExpandableListView(f);
								f.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
									
									@Override
									public boolean onGroupClick(ExpandableListView parent, View v,
											int groupPosition, long id) {
										// Returning true for an expanded group consumes the click,
										// so groups cannot be collapsed; a collapsed group returns
										// false and the list expands it normally.
										return parent.isGroupExpanded(groupPosition);
									}
								});
								f.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
									
									@Override
									public boolean onChildClick(final ExpandableListView parent, View v,
											int groupPosition, int childPosition, long id) {
										TournamentTableRecord o=(TournamentTableRecord)parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
										Bundle b = new Bundle();
										// The record is stamped with the id of act.t before being
										// bundled, and both it and act.t travel under their class
										// simple names.
										o.setTournament_id(act.t.getId());
										b.putSerializable(
												TournamentTableRecord.class
														.getSimpleName(), o);
										b.putSerializable(
												Tournament.class.getSimpleName(),
												act.t);
										// Opens the activity registered under clubProfileActivity
										// through the application's id-based launcher; returning
										// true marks the click as handled.
										StandardApplication
												.getInstance(act)
												.startActivityById(
														act,
														R.id.clubProfileActivity,
														b);

										return true;
									}
								});
							}
						});
				// The task receives a single-entry map keyed Tournament holding the id string.
				HashMap<String, String> mp=new HashMap<String,String>();
				mp.put("Tournament",tournamentId);
				ttr.execute(mp);
			}
			break;
		case RESULTS_TAB_ID:
			// Results and schedule pages inflate the same layout; the view is created once, but a
			// request is sent on every instantiation.
			if (parentViews[tabIndex] == null) {
				View ll = LayoutInflater.from(act).inflate(
						R.layout.results_n_shedule_list, null);
				parentViews[tabIndex] = ll;
				ListView lvb = (ListView) parentViews[tabIndex]
						.findViewById(android.R.id.list);
				// The layout's empty view shows while the list has no adapter or no rows.
				lvb.setEmptyView(parentViews[tabIndex]
						.findViewById(android.R.id.empty));
			}
			// Direction -1 asks for the day before the requested results date, after
			// requestMatchesFromToday has initialised or clamped it.
			requestMatchesFromToday(tabIndex, -1);
			// The header starts on today and is rewritten by getDateFromResults once the request
			// returns.
			updateDate(parentViews[tabIndex], today);
			break;
		case SCHEDULE_TAB_ID:
			if (parentViews[tabIndex] == null) {
				View ll = LayoutInflater.from(act).inflate(
						R.layout.results_n_shedule_list, null);
				parentViews[tabIndex] = ll;
				ListView lvb = (ListView) parentViews[tabIndex]
						.findViewById(android.R.id.list);
				lvb.setEmptyView(parentViews[tabIndex]
						.findViewById(android.R.id.empty));
			}
			// Direction 1 asks the schedule for the day after its requested date, after it has
			// been initialised or clamped.
			requestMatchesFromToday(tabIndex, 1);
			updateDate(parentViews[tabIndex], today);
			break;
		case 3:
			// Like the table, top scorers are fetched only when the page is first inflated.
			if (parentViews[tabIndex] == null) {
				View ll = LayoutInflater.from(act).inflate(		
						R.layout.top_score_list, null);

				parentViews[tabIndex] = ll;
				TopScoresAsyncTask tsat = new TopScoresAsyncTask(act,
						new dk.tallazo.android.core.ui.SimpleAsyncFlowGenericDelegate<Map<String,?>,Void,TopScores>() {
							@Override
							public void onPostExecute(TopScores result) {
								// A null result or a null list both leave the page without an
								// adapter.
								if(result!=null)
								if(result.getDatalist()!=null){
									ListView lva = (ListView) parentViews[tabIndex]
									        .findViewById(android.R.id.list);
									final TopScoreCursorAdapter ad = new TopScoreCursorAdapter(act, 
											0, result.getDatalist());
									
									lva.setAdapter(ad);
									listAdapters[tabIndex]= new CursorAdapter(act, null) {
										
										@Override
										public void bindView(View view, Context context, Cursor cursor) {
										}
										
										@Override
										public View newView(Context context, Cursor cursor, ViewGroup parent) {
											return null;
										}
									};
									lva.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent, View view,
												int position, long id) {
											// The tapped item is bundled with act.t and opens the
											// activity registered under playerProfileActivity.
											TopScore item = ad.getItem(position);
				
											Bundle b = new Bundle();
											b.putSerializable(TeamParticipant.class.getSimpleName(), item);
											b.putSerializable(Tournament.class.getSimpleName(), act.t);
											StandardApplication.getInstance(act)
											.startActivityById(act,R.id.playerProfileActivity,b);						
										}
									});
								}
							}
						});
				HashMap<String, String> mp = new HashMap<String,String>();
				mp.put("Tournament", tournamentId);	 			    			
				tsat.execute(mp);
			}
			break;
		}
		((ViewPager) container).addView(parentViews[tabIndex], 0);
		return parentViews[tabIndex];
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Keys are the page views themselves, so reference equality is enough.
		return view == (View) object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager saves nothing; cached views and requestedDates live only
		// as long as this adapter.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
	
	/** Requests matches for the results or schedule tab, moving the requested
	 * date one day in the given direction where allowed.
	 * @param tabId
	 */
	public void requestMatchesFromToday(int tabId, int direction){	
		// Midnight today, used for the clamps and the schedule's first date.
		Date today = getNearCurrentDate(0);
		// initialize requested date of current day (midnight)
		if (requestedDates[tabId] == null) {
			// First call for a tab: results start from tomorrow's midnight and schedule from
			// today's; no clamping or moving happens on this call.
			if(tabId==RESULTS_TAB_ID){
				requestedDates[tabId]=getNearCurrentDate(1);
			} else if(tabId==SCHEDULE_TAB_ID){
				requestedDates[tabId] = today;
			}
		} else {
				// ensure date does not drift to the future if tab is unselcted
				if (tabId == RESULTS_TAB_ID) {
					// Results never start after tomorrow midnight; a later date is pulled back to
					// it.
					if (requestedDates[tabId].compareTo(getNearCurrentDate(1)) > 0) {
						requestedDates[tabId] = getNearCurrentDate(1);
					}
					// Results do not move forward once the requested day is today or later, and
					// the call returns without sending a request.
					if (direction > 0 && requestedDates[tabId].compareTo(getNearCurrentDate(0)) >= 0)
						return;
				}
				// ensure date does not drift to the past if tab is unselcted
				if (tabId == SCHEDULE_TAB_ID) {
					// Schedule never starts before today midnight; an earlier date is pulled up to
					// it.
					if (requestedDates[tabId].compareTo(getNearCurrentDate(0)) < 0) {
						requestedDates[tabId] = getNearCurrentDate(0);
					}
					// Schedule cannot move back to or past today; the call returns without sending
					// a request.
					if (direction < 0 && requestedDates[tabId].compareTo(getNearCurrentDate(0)) <= 0)
					return;
				}

				// move for ward
				if (direction > 0) {
					/**
					 * when selecting the schedule for the first time, the
					 * request date is set to 'today' However in the case the
					 * 'today' tab is the current date, its adapter will be
					 * empty (No schedule events for today!) That why the 2nd
					 * condition to make sure that what was requested in the 2nd
					 * tab is actually today.
					 */
					if (listAdapters[tabId] != null && listAdapters[tabId].getCount() > 0 
							|| tabId == SCHEDULE_TAB_ID	&& requestedDates[tabId].compareTo(today) == 0) {
						// Reached only when the page already shows rows, or when the schedule
						// still sits exactly on today; otherwise a forward call keeps the date and
						// resends the same day.
						Date next;
						if (requestedDates[tabId] != null) {
							Calendar cal = Calendar.getInstance();
							cal.setTime(requestedDates[tabId]);
							// Adds 24 hours, e.g. Mon 00:00 becomes Tue 00:00.
							cal.add(Calendar.HOUR_OF_DAY, 24);
							next = cal.getTime();
						} else
							next = today;
						requestedDates[tabId] = next;
					}
					// move back
				}
				 else if (direction < 0) {
					// Back moves change the date only on the results page and only from tomorrow
					// midnight, e.g. the initial tomorrow becomes today; from any other day the
					// date stays and the request itself asks backward through Days -1.
					if (tabId == RESULTS_TAB_ID 
							&& requestedDates[tabId].compareTo(getNearCurrentDate(1)) == 0) {
						Date next;
						if (requestedDates[tabId] != null) {
							Calendar cal = Calendar.getInstance();
							cal.setTime(requestedDates[tabId]);
							cal.add(Calendar.HOUR_OF_DAY, -24);
							next = cal.getTime();
						} else
							next = today;
						requestedDates[tabId] = next;
					}
				}
		}
		// The id key depends on the data source: one named enetpulse takes it under Tournaments,
		// any other under tourId.
		HashMap<String, String> paramsMap = new HashMap<String,String>();
		if (RequestFactoryWithSelector.getInstance_2().isDataSourceNamed(
				"enetpulse")) {
			paramsMap.put("Tournaments",act.t.getId().toString());
			
		} else{
			paramsMap.put("tourId",act.t.getId().toString());
		}

		
		paramsMap.put("Advance", "true");
		// The start of the window is the requested day formatted with the fixed pattern; Days
		// below sets the span relative to it.
		paramsMap.put("StartDate",DateFormat.format("yyyy-MM-ddT00:00:00",
						requestedDates[tabId]).toString());
		// A negative direction requests -1 day and a positive one 1 day; both data-source branches
		// set the same value.
		if(direction<0){ // backward
			paramsMap.put("Days", "-1");
		}else if(direction>0){// forward
			if (RequestFactoryWithSelector.getInstance_2().isDataSourceNamed(
					"enetpulse")) {
				paramsMap.put("Days","1");
			}
			else{
				paramsMap.put("Days", "1");
			}
		}
		else{ // refresh
			//result
			if(tabId==1){
				if (RequestFactoryWithSelector.getInstance_2().isDataSourceNamed(
						"enetpulse")) {
					paramsMap.put("Advance", "true");
				}
				paramsMap.put("Days","-1");
			}
			//schedule
			else if(tabId==2){
				if (RequestFactoryWithSelector.getInstance_2().isDataSourceNamed("enetpulse")) {
					paramsMap.put("Days","1");
				}
				else{
					paramsMap.put("Days", "1");
				}
			}
		}
		// Results and schedule use different task classes but the same delegate, built from the
		// tab, the direction and the date requested now.
		if(tabId==1){
			CurrentEventsTournamentResultOnlyAsyncTask tao = new CurrentEventsTournamentResultOnlyAsyncTask(
							act,
							new CurrentEventsTournamentAsycTaskDelegateImpl(tabId,direction,requestedDates[tabId]));
		tao.execute(paramsMap);
		}
		else if(tabId==2){
			CurrentEventsTournamentScheduleAsyncTask tao = new CurrentEventsTournamentScheduleAsyncTask(
							act,
							new CurrentEventsTournamentAsycTaskDelegateImpl(tabId,direction, requestedDates[tabId]));
			tao.execute(paramsMap);
		}
	}
	
	/**
	 * Midnight of today shifted by dayOffset days, e.g. 0 gives today 00:00 and 1 gives tomorrow
	 * 00:00; the shift is added as dayOffset*24 hours.
	 */
	public static Date getNearCurrentDate(int dayOffset) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.HOUR_OF_DAY, dayOffset * 24);
		return calendar.getTime();
	}

	/**
	 * Delegate for the dated pages; it remembers which tab and direction produced the request and
	 * the day that was asked for.
	 */
	private class CurrentEventsTournamentAsycTaskDelegateImpl extends SimpleAsyncFlowGenericDelegate<Map<String,?>,Void,CurrentEvents> {
		protected final int tabId;
		protected final int direction;
		private final Date startDate;

		public CurrentEventsTournamentAsycTaskDelegateImpl(int tabId, int direction, Date startDate) {
			this.tabId = tabId;
			this.direction = direction;
			// The requested date is truncated to midnight into a new Date, so successDates gets a
			// midnight value independent of later changes to requestedDates.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(startDate);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			this.startDate = calendar.getTime();
		}
		
		/** override this method if data conversion is needed
		 * 
		 * @param date
		 * @param results
		 */
		public void onSuccess(Date date, List<SoccerEvent> results) {
			// Records the day this response was requested for, not the first event's day.
			successDates[tabId] = date;
			LogWrapper.d(TAG, "requestedDates[" + tabId + "] = "
					+ requestedDates[tabId] + " successDates[" + tabId
					+ "] = " + successDates[tabId]);
			ListView lvb = (ListView) parentViews[tabId]
					.findViewById(android.R.id.list);
			// The adapter is also stored in listAdapters, where a later forward move checks its
			// row count before advancing the date.
			final TwoTeamsCursorAdapter bd = new TwoTeamsCursorAdapter(
					act, 0, results);
			listAdapters[tabId] = bd;
			lvb.setAdapter(bd);
			lvb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The tapped event goes to the activity registered under matchDetails, both by
					// its id and as a serialized object.
					SoccerEvent ev = bd.getItem(position);

					Bundle bundle=new Bundle();

					bundle.putLong("soccerEventId", ev.getId().intValue());
					bundle.putSerializable("EXTRA_KEY_EVENT", ev);
					
					StandardApplication
							.getInstance(act)
							.startActivityById(
									act,
									R.id.matchDetails,
									bundle);
				}
			});
			// Runs last, after the list is shown, and may overwrite requestedDates for this tab.
			getDateFromResults(tabId,results, direction);
		}

		@Override
		public void onPostExecute(
				CurrentEvents res) {
			// A null response leaves the list, the header and all dates unchanged.
			if (res != null)
				onSuccess(startDate, res.datalist);
		}
	}

	/**
	 * Takes the first event's local start time as the new requested date and shows it in the
	 * header; this value keeps the event's time of day, so later equality checks against midnight
	 * dates in requestMatchesFromToday do not match it. With no events the header falls back to
	 * today while requestedDates keeps its value.
	 */
	protected void getDateFromResults(int tabId,List<SoccerEvent> results, int direction) {
		if (results != null && results.size() > 0) {
			SoccerEvent soccerEvent = results.get(0);
			Date date = soccerEvent.getStartDateInLocalTZAsDate();
			requestedDates[tabId] = date;
			updateDate(parentViews[tabId], requestedDates[tabId]);
		} else {
			updateDate(parentViews[tabId], getNearCurrentDate(0));
		}
	}

	/**
	 * Fills three header labels: the day itself with its full weekday name and the days before and
	 * after in short form, e.g. a Tuesday shows Monday and Wednesday beside it; a null date
	 * changes nothing.
	 */
	protected void updateDate(View view, Date dt) {
		if (dt != null) {
			TextView past = (TextView)view.findViewById(R.id.datePast);
			TextView current = (TextView)view.findViewById(R.id.dateCurrent); 
			TextView future = (TextView)view.findViewById(R.id.dateFuture);
			
			SimpleDateFormat sdfShort = new SimpleDateFormat("EEE d,MMM");
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE d,MMM");
			
			Calendar c = Calendar.getInstance();
			c.setTime(dt);
			current.setText(sdf.format(c.getTime()));
			
			// Steps back 24 hours for the past label, then forward 48 to land one day after dt.
			c.add(Calendar.HOUR_OF_DAY, -24);
			past.setText(sdfShort.format(c.getTime()));
			c.add(Calendar.HOUR_OF_DAY, 24*2);
			future.setText(sdfShort.format(c.getTime()));
		}

	}

}
