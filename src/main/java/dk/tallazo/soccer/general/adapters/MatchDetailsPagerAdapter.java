/*
 * Builds the five pages of a match-details ViewPager for one SoccerEvent: head-to-head, lineup,
 * league table, top scorers and match statistics. instantiateItem inflates each page's view into
 * the parentViews cache. For the table, top-scorer and statistics pages it also starts an async
 * load whose onPostExecute fills the list and sets lists[pageIdx] to true. Once a page is flagged,
 * later instantiations re-add the cached view without loading again. updateVS and updateLineup
 * push fresh data into page helpers that exist only after those pages were instantiated.
 * updateUpdate writes the last and next refresh times, read from the "settings" preferences, into
 * a page's footer.
 */
package dk.tallazo.soccer.general.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;

import dk.tallazo.android.core.LogR;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.ui.SimpleAsyncFlowGenericDelegate;
import dk.tallazo.android.core.ui.UIUtils;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.EventDetailsBundle;
import dk.tallazo.soccer.general.app.EventDetailsLineup;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;
import dk.tallazo.soccer.general.modules.livelist.TopScoresAsyncTask;
import dk.tallazo.soccer.general.modules.livelist.TournamentTableRecordsAsyncTask;
import dk.tallazo.soccer.general.modules.livelist.matchdetails.EventDetailsVS;
import dk.tallazo.soccer.general.modules.livelist.matchdetails.ScoreBoardView;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;
import dk.tallazo.soccer.general.modules.models.TeamParticipant;
import dk.tallazo.soccer.general.modules.models.TopScore;
import dk.tallazo.soccer.general.modules.models.TopScores;
import dk.tallazo.soccer.general.modules.models.TournamentTableRecord;
import dk.tallazo.soccer.general.modules.models.TournamentTableRecords;
import dk.tallazo.soccer.general.modules.soccereventstaticstic.StatisticForEventAsyncFlow;
import dk.tallazo.soccer.general.modules.soccereventstaticstic.StatisticsForEventItem;
import dk.tallazo.soccer.general.modules.soccereventstaticstic.StatisticsForEventItemDatalist;
import dk.tallazo.soccer.general.modules.soccereventstaticstic.StatisticsItemsForAdapter;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The pager asks this adapter for views by page index; those views outlive destroyItem because
 * they stay in parentViews.
 */
public class MatchDetailsPagerAdapter extends PagerAdapter {
	/**
	 * Used only by updateUpdate to reach the pager and its current page id.
	 */
	private final BackLinkToPagerActivityDelegate pagerActivityLink;
	/**
	 * Header view of the statistics list, inflated once and reused each time the statistics page
	 * is built.
	 */
	protected View inflate;
	private static final String LOG_TAG = MatchDetailsPagerAdapter.class
			.getSimpleName();

	IncidentAdapter incidentsAdapter = null;

	/**
	 * Page indices, which also index parentViews and lists; the TOTAL constant sets the page
	 * count.
	 */
	public static final int EVENT_DETAILS_VS = 0;
	public static final int EVENT_DETAILS_LINEUP = 1;
	public static final int EVENT_DETAILS_TABLE = 2;
	public static final int EVENT_DETAILS_TOPSCORER = 3;
	public static final int EVENT_DETAILS_STATS = 4;
	public static final int EVENT_DETAILS_TOTAL_NUMBER_OF_TABS = 5;

	/**
	 * Returned by getCount and used in the constructor to size lists and parentViews, so it must
	 * equal the number of page constants.
	 */
	private int NUM_AWESOME_VIEWS = EVENT_DETAILS_TOTAL_NUMBER_OF_TABS;

	Activity activity;
	private String TAG = MatchDetailsPagerAdapter.class.getSimpleName();

	/**
	 * Per-page view cache; destroyItem removes a view from the pager but leaves it here for reuse.
	 */
	public View[] parentViews;

	/**
	 * The application.
	 */
	private SoccerApplication application;

	/**
	 * The image loader.
	 */
	private ImageLoader imageLoader;

	private SoccerEvent thisEvent;
	/**
	 * These stay null until their pages are instantiated, and updateVS/updateLineup do nothing
	 * while they are null.
	 */
	private EventDetailsVS eventDetailsVS = null;
	private EventDetailsLineup eventDetailsLineup = null;

	private SharedPreferences sharedPrefs;

	/**
	 * Pattern "H:mm" gives an unpadded hour, so 9:05 prints as "9:05" and 14:05 as "14:05".
	 */
	private SimpleDateFormat dateFormat;

	/**
	 * A null entry means the page has not finished loading; async callbacks set true, and
	 * instantiateItem then skips rebuilding.
	 */
	public Boolean[] lists;

	/**
	 * Instantiates a new match details pager adapter.
	 *
	 * @param activity
	 *            the activity
	 */
	public MatchDetailsPagerAdapter(Activity activity,
			BackLinkToPagerActivityDelegate pagerActivityLink, SoccerEvent event) {
		super();
		this.activity = activity;
		this.pagerActivityLink = pagerActivityLink;
		this.thisEvent = event;
		incidentsAdapter = new IncidentAdapter(activity,
				new ArrayList(0), event);

		// Initialize the application and image loader.
		this.application = (SoccerApplication) SoccerApplication.getInstance(activity);
		this.imageLoader = application.getImageLoader();

		// getCount reads NUM_AWESOME_VIEWS, whose field initializer has already run, so both
		// arrays get one slot per page.
		lists = new Boolean[getCount()];
		parentViews = new View[getCount()];
		// The same private "settings" file holds the update timestamps and refresh_rate read
		// below.
		sharedPrefs = activity.getSharedPreferences(
				"settings", Context.MODE_PRIVATE);

		dateFormat = new SimpleDateFormat("H:mm");
	}

	public int getCount() {
		return NUM_AWESOME_VIEWS;
	}

	/**
	 * Returns the stored "last_update_start" millis, or defaultTime when the key has never been
	 * written.
	 */
	public long getStartTime(long defaultTime) {
		return sharedPrefs.getLong("last_update_start",
				defaultTime);
	}

	/**
	 * Returns the stored "last_update_end" millis, or defaultTime when unset; updateUpdate passes
	 * the current time as the default.
	 */
	public long getEndTime(long defaultTime) {
		return sharedPrefs.getLong("last_update_end",
				defaultTime);
	}

	/**
	 * Fills a list page's league header: it loads the country flag into LeagueHeaderFlag, then
	 * writes the tournament name.
	 */
	private void updateFlag(View v) {
		RequestTemplate rq;
		// The flag URL comes from a named template with "id" set to the event's country id; with
		// no template, the image step is skipped.
		rq = RequestFactoryWithSelector.getInstance_2().getRequest(
				"soccer.url.template.country_image");
		HashMap<String, String> mp = new HashMap<String, String>();
		mp.put("id", thisEvent.getCountryID().toString());

		if (rq != null) {
			try {
				ImageLoader imageLoader = application.getImageLoader();
				ImageView iv = (ImageView) v
						.findViewById(R.id.LeagueHeaderFlag);

				if (iv != null) {
					ImageLoader.BindResult br = imageLoader.bind(iv,
							rq.getURIString(mp),
							new ImageLoader.Callback() {
								@Override
								public void onImageLoaded(ImageView view,
										String url) {
									// Empty.
								}

								@Override
								public void onImageError(ImageView view,
										String url, Throwable error) {
									// On a late load failure the stub logo replaces the flag
									// image.
									view.setImageResource(R.drawable.team_logo_stub);
								}
							});

					// Covers a bind that fails immediately, so the stub shows there as well.
					if (br == ImageLoader.BindResult.ERROR) {
						iv.setImageResource(R.drawable.team_logo_stub);
					}
				} else {
					LogWrapper.e(TAG,
							"(ImageView)v.findViewById(R.id.LeagueHeaderFlag) == null",
							new Exception());
				}


			} catch (TallazoException e) {
			}
		}

		// Runs even when no template or image view exists, so the league name is always attempted.
		TextView tName = (TextView) v.findViewById(R.id.LeagueHeaderName);
		tName.setText(thisEvent.getTournament());
	}

	/**
	 * Update the EventDetailsVS View
	 *
	 * @param eventBundle
	 */
	public void updateVS(EventDetailsBundle eventBundle) {
		// Ignores the bundle until the VS page has been built and the bundle carries an event.
		if (eventBundle != null && eventDetailsVS != null
				&& eventBundle.soccerEvent != null) {
			eventDetailsVS.updateView(eventBundle.soccerEvent);
		}
	}

	/**
	 * Update the EventDetailsLineup View
	 *
	 * @param eventBundle
	 */
	public void updateLineup(EventDetailsBundle eventBundle) {
		// Passes the bundle's event data to the lineup helper, which exists only once the lineup
		// page has been instantiated.
		if (eventBundle != null && eventDetailsLineup != null) {
			eventDetailsLineup.fillLineup(eventBundle.eventDataBundle);
		}
	}

	@Override
	public Object instantiateItem(View viewContainer, int pageIdx) {
		View v;
		LogWrapper.d(TAG, "ViewNumber:" + pageIdx);
		String tournamentId = thisEvent.getTournamentID().toString();
		LogWrapper.d(TAG, tournamentId);
		// Pages already flagged in lists only get their cached view re-added. VS and lineup are
		// never flagged, so their helpers are recreated on the same cached view on every call.
		if (lists[pageIdx] == null) {
			switch (pageIdx) {
			case EVENT_DETAILS_LINEUP:
				// The view is inflated once and tagged with its layout id. Later calls reuse it.
				if (parentViews[pageIdx] == null) {
					parentViews[pageIdx] = LayoutInflater.from(this.activity)
							.inflate(R.layout.lineup, null);
					parentViews[pageIdx].setTag(R.layout.lineup);
				}
				// Replacing the helper means updateLineup always targets the one bound to the
				// current view.
				eventDetailsLineup = new EventDetailsLineup(activity,
						parentViews[pageIdx], thisEvent);
				break;
			case EVENT_DETAILS_VS:
				if (parentViews[pageIdx] == null) {
					parentViews[pageIdx] = LayoutInflater.from(this.activity)
							.inflate(R.layout.event_details_vs, null);
					parentViews[pageIdx].setTag(R.layout.event_details_vs);
				}

				eventDetailsVS = new EventDetailsVS(parentViews[pageIdx],
						thisEvent, this.activity);
				break;
			case EVENT_DETAILS_TABLE: {
				// Unlike the other pages, the table inflates a new view on every call until its
				// load succeeds, overwriting the cached one.
				v = LayoutInflater.from(this.activity).inflate(
						R.layout.list_leaguetable, null);
				parentViews[pageIdx] = v;
				updateFlag(parentViews[pageIdx]);

				final ExpandableListView listView = (ExpandableListView) parentViews[pageIdx]
						.findViewById(android.R.id.list);
				listView
						.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

							@Override
							public boolean onChildClick(
									ExpandableListView parent, View v,
									int groupPosition, int childPosition,
									long id) {
								// A tapped row opens the club profile with the record stored under
								// its class simple name.
								TournamentTableRecord record = (TournamentTableRecord) parent
										.getExpandableListAdapter().getChild(
												groupPosition, childPosition);
								Bundle bundle = new Bundle();
								bundle.putSerializable(TournamentTableRecord.class
										.getSimpleName(), record);
								SoccerApplication.getInstance(activity)
										.startActivityById(activity,
												R.id.clubProfileActivity,
												bundle);
								return true;
							}
						});

				TournamentTableRecordsAsyncTask ttr = new TournamentTableRecordsAsyncTask(
						activity,
						new SimpleAsyncFlowGenericDelegate<Map<String, ?>, Void, TournamentTableRecords>() {
							public void onPostExecute(
									TournamentTableRecords results) {

								// The load fills whatever view is cached for this page when it
								// finishes; it expands and blocks every group, then marks the page
								// loaded.
								if (parentViews[pageIdx] != null
										&& results != null) {

									ExpandableListView list = (ExpandableListView) parentViews[pageIdx]
											.findViewById(android.R.id.list);

									LeagueTableAdapterExpandable adapter = new LeagueTableAdapterExpandable(
											activity, results.getDatalist());
									list.setAdapter(adapter);
									UIUtils.expandAndBlockAllGroupsInExpandableListView(list);
									lists[pageIdx] = true;

								}

							}
						});
				// Both list loads are keyed by the single parameter "Tournament" set to the
				// event's tournament id.
				HashMap<String, String> mp = new HashMap<String, String>();
				mp.put("Tournament", tournamentId);

				ttr.execute(mp);

				break;
			}
			case EVENT_DETAILS_TOPSCORER: {
				if (parentViews[pageIdx] == null) {
					parentViews[pageIdx] = LayoutInflater.from(this.activity)
							.inflate(R.layout.list_topscorer, null);
					parentViews[pageIdx].setTag(R.layout.list_topscorer);
				}
				// The top-scorer view is inflated only once, but its header and data reload until
				// a result arrives.
				updateFlag(parentViews[pageIdx]);

				TopScoresAsyncTask tsat = new TopScoresAsyncTask(activity,
						new SimpleAsyncFlowGenericDelegate<Map<String, ?>, Void, TopScores>() {
							public void onPostExecute(TopScores result) {
								// A null result leaves the list empty and lists unset, so the next
								// instantiation retries.
								if (result != null) {
									ListView lva = (ListView) parentViews[pageIdx]
											.findViewById(android.R.id.list);
									final TopScoreCursorAdapter ad = new TopScoreCursorAdapter(
											activity,
											0, result.getDatalist());
									lva.setAdapter(ad);
									lists[pageIdx] = true;

									lva.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											TopScore topScore = ad
													.getItem(position);
											Bundle bundle = new Bundle();
											// The tournament id is stamped on the scorer first.
											// The same object is stored under both the
											// TeamParticipant and TopScore keys, next to the
											// event, for the player profile.
											topScore.setTournament_id(thisEvent
													.getTournamentID());
											bundle.putSerializable(
													TeamParticipant.class
															.getSimpleName(),
													topScore);
											bundle.putSerializable(
													TopScore.class
															.getSimpleName(),
													topScore);
											bundle.putSerializable(
													SoccerEvent.class
															.getSimpleName(),
													thisEvent);
											SoccerApplication
													.getInstance(activity)
													.startActivityById(
															activity,
															R.id.playerProfileActivity,
															bundle);
										}
									});

								}
							}
						});
				HashMap<String, String> mp = new HashMap<String, String>();
				mp.put("Tournament", tournamentId);

				tsat.execute(mp);

				break;
			}
			case EVENT_DETAILS_STATS:
				if (parentViews[pageIdx] == null) {
					parentViews[pageIdx] = LayoutInflater.from(this.activity)
							.inflate(R.layout.match_statistic, null);
					parentViews[pageIdx].setTag(R.layout.match_statistic);
				}
				// Statistics are fetched again on each instantiation until a result marks the page
				// loaded.
				createStatisticsPage(pageIdx, thisEvent);
				break;
			default:
				break;
			}
		}
		((ViewPager) viewContainer).addView(parentViews[pageIdx], 0);
		return parentViews[pageIdx];
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	/**
	 * Writes the footer times into the pager child at the current page id, or into pageIdx's
	 * cached view when no such child exists.
	 */
	public void updateUpdate(int pageIdx) {
		View childAt = pagerActivityLink.getPager().getChildAt(pagerActivityLink.getCurrentPageId());
		if (childAt == null) {
			childAt = parentViews[pageIdx];
		}
		TextView lastUp = (TextView) childAt.findViewById(R.id.last_update);
		TextView nextUp = (TextView) childAt.findViewById(R.id.next_update);

		Calendar cal = Calendar.getInstance();
		// With no stored end time, "last update" shows the current time.
		cal.setTimeInMillis(getEndTime(cal.getTimeInMillis()));
		if (lastUp != null) {
			lastUp.setText(MessageFormat.format(
					activity.getString(R.string.last_update_),
					dateFormat.format(cal.getTime())));
		}
		// Next update = last update + refresh_rate minutes (default 1); e.g. end 14:05 with
		// refresh_rate 5 shows 14:05 and 14:10.
		cal.add(Calendar.MILLISECOND, 60000 * sharedPrefs.getInt(
				"refresh_rate", 1));
		if (nextUp != null) {
			nextUp.setText(MessageFormat.format(
					activity.getString(R.string.next_update_),
					dateFormat.format(cal.getTime())));
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches by reference because instantiateItem returns the page view itself.
		return view == ((View) object);
	}

	@Override
	public void finishUpdate(View view) {
		// Empty.
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		// Empty.
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, and restoreState ignores whatever it is given.
		return null;
	}

	@Override
	public void startUpdate(View view) {
		// Empty.
	}

	/**
	 * Score board at the top of the statistics page, refreshed with the event each time the page
	 * is built.
	 */
	private ScoreBoardView statsScreenScoreBoard;

	/**
	 * Attaches the possession header and score board, then fetches per-team statistics for the
	 * event and builds one list row per statistic.
	 */
	private void createStatisticsPage(final int pageIdx, SoccerEvent thisEvent) {
		final View root = this.parentViews[pageIdx];
		ListView lst = (ListView) root.findViewById(R.id.listWithStats);
		// Removing the header before adding it keeps repeated builds from attaching the shared
		// header view twice.
		if (inflate != null && lst != null) {
			lst.removeHeaderView(inflate);
		}

		if (inflate == null) {
			inflate = LayoutInflater.from(this.activity).inflate(
					R.layout.layout_statistic_item_top, null);
		}
		if (lst != null) {
			lst.addHeaderView(inflate);
		}
		statsScreenScoreBoard = (ScoreBoardView) root
				.findViewById(R.id.topScore);
		statsScreenScoreBoard.update(thisEvent);
		StatisticForEventAsyncFlow getStatisticsForEvent = new StatisticForEventAsyncFlow(
				activity,
				new SimpleAsyncFlowGenericDelegate<Long, Void, StatisticsForEventItemDatalist>() {

					@Override
					public void onPostExecute(
							StatisticsForEventItemDatalist result) {
						if (result != null && result.datalist != null) {
							// Keyed by localized label; each entry holds one statistic's home and
							// away values.
							Map<String, StatisticsItemsForAdapter> itemsByName = new HashMap<String, StatisticsItemsForAdapter>();
							String cornerString = activity
									.getString(R.string.stats_corner);
							String counterString = activity
									.getString(R.string.stats_counter);
							String blockedShotsString = activity
									.getString(R.string.stats_blocked_shots);
							String crossesString = activity
									.getString(R.string.stats_crosses);
							String foulcommitString = activity
									.getString(R.string.stats_foulcommit);
							String offsideString = activity
									.getString(R.string.stats_offside);
							String possessionString = activity
									.getString(R.string.stats_possession);
							String redCardsString = activity
									.getString(R.string.stats_red_cards);
							String shotoffString = activity
									.getString(R.string.stats_shotoff);
							String shotonString = activity
									.getString(R.string.stats_shoton);
							String throwinString = activity
									.getString(R.string.stats_throwin);
							String yellowCardsString = activity
									.getString(R.string.stats_yellow_cards);
							if (result.datalist != null) {
								ListView lst = (ListView) parentViews[pageIdx]
										.findViewById(R.id.listWithStats);
								// Collects possession separately; it is shown in the header, not
								// as a list row.
								StatisticsItemsForAdapter megaItem = new StatisticsItemsForAdapter();
								for (StatisticsForEventItem val : result.datalist) {
									if (megaItem != null) {
										// A row counts as home only when its participant id equals
										// the event's home id; any other participant is treated as
										// away.
										if (val.getParticipantId()
												.intValue() == thisEvent
												.getHomeId().intValue()) {
											if (val.getPossession() != null) {
												megaItem.setValueHome(val
														.getPossession());
											}
										} else {
											if (val.getPossession() != null) {
												megaItem.setValueAway(val
														.getPossession());
											}
										}
									}
									// Each statistic follows one pattern. Fetch or create the
									// entry, set the matching side when the value is non-null, and
									// store it only if a name was set. For example, home corners 5
									// with away corners null gives a stored entry with home 5 and
									// no away value.
									StatisticsItemsForAdapter item = itemsByName
											.get(cornerString);
									if (item == null) {
										item = new StatisticsItemsForAdapter();
									}
									if (val.getParticipantId().intValue() == thisEvent
											.getHomeId().intValue()) {
										if (val.getCorner() != null) {
											item.setName(cornerString);
											item.setValueHome(val.getCorner());
										}
									} else {
										if (val.getCorner() != null) {
											item.setName(cornerString);
											item.setValueAway(val.getCorner());
										}
									}
									if (item.getName() != null) {
										itemsByName.put(cornerString, item);
									}

									item = itemsByName.get(yellowCardsString);

									if (item == null) {
										item = new StatisticsItemsForAdapter();
									}
									if (val.getParticipantId().intValue() == thisEvent
											.getHomeId().intValue()) {
										if (val.getYellow_cards() != null) {
											item.setName(yellowCardsString);
											item.setValueHome(val
													.getYellow_cards());
										}
									} else {
										if (val.getYellow_cards() != null) {
											item.setName(yellowCardsString);
											item.setValueAway(val
													.getYellow_cards());
										}
									}
									if (item.getName() != null) {
										itemsByName
												.put(yellowCardsString, item);
									}

									item = itemsByName.get(shotonString);
									if (item == null) {
										item = new StatisticsItemsForAdapter();
									}
									if (val.getParticipantId().intValue() == thisEvent
											.getHomeId().intValue()) {
										if (val.getShoton() != null) {
											item.setName(shotonString);
											item.setValueHome(val.getShoton());
										}
									} else {
										if (val.getShoton() != null) {
											item.setName(shotonString);
											item.setValueAway(val.getShoton());
										}
									}
									if (item.getName() != null) {
										itemsByName.put(shotonString, item);
									}

									item = itemsByName.get(redCardsString);
									if (item == null) {
										item = new StatisticsItemsForAdapter();
									}
									if (val.getParticipantId().intValue() == thisEvent
											.getHomeId().intValue()) {
										if (val.getRed_cards() != null) {
											item.setName(redCardsString);
											item.setValueHome(val.getRed_cards());
										}
									} else {
										if (val.getRed_cards() != null) {
											item.setName(redCardsString);
											item.setValueAway(val.getRed_cards());
										}
									}
									if (item.getName() != null) {
										itemsByName.put(redCardsString, item);
									}

									item = itemsByName.get(offsideString);
									if (item == null) {
										item = new StatisticsItemsForAdapter();
									}
									if (val.getParticipantId().intValue() == thisEvent
											.getHomeId().intValue()) {
										if (val.getOffside() != null) {
											item.setName(offsideString);
											item.setValueHome(val.getOffside());
										}
									} else {
										if (val.getOffside() != null) {
											item.setName(offsideString);
											item.setValueAway(val.getOffside());
										}
									}
									if (item.getName() != null) {
										itemsByName.put(offsideString, item);
									}

								}
								TextView txt = (TextView) inflate
										.findViewById(R.id.possessionAway);

								Integer valueAway = megaItem.getValueAway();
								// Possession prints as a percentage only when positive; e.g. 58
								// becomes "58%", while 0 or null leaves the field blank.
								if (valueAway != null && valueAway > 0) {
									txt.setText(valueAway + "%");
								} else {
									txt.setText("");
								}

								txt = (TextView) inflate
										.findViewById(R.id.possessionHome);

								valueAway = megaItem.getValueHome();
								if (valueAway != null && valueAway > 0) {
									txt.setText(valueAway + "%");
								} else {
									txt.setText("");
								}

								// Marking the page loaded here stops instantiateItem from fetching
								// statistics again.
								lists[pageIdx] = true;
								Collection<StatisticsItemsForAdapter> values = itemsByName
										.values();
								// Largest home or away value over all entries; e.g. corners 7/3
								// and yellow cards 2/4 give 7, which the adapter receives as the
								// shared maximum.
								int maxItemVal = 0;
								for (StatisticsItemsForAdapter item : values) {
									LogR.d("statisticTagForMatchDetails",
											item.toString());
									if (item.getName() != null) {
										int away = item.getValueAway();
										int home = item.getValueHome();
										if (maxItemVal < away) {
											maxItemVal = away;
										}
										if (maxItemVal < home) {
											maxItemVal = home;
										}
									}
								}
								StatisticAdapter statisticAdapter = new StatisticAdapter(
										activity, 0, new ArrayList<StatisticsItemsForAdapter>(
												values));
								// Keeps the maximum at least 1 when every value is 0.
								if (maxItemVal == 0) {
									maxItemVal = 1;
								}
								statisticAdapter
										.setMaxOfAllStatistics(maxItemVal);
								lst.setAdapter(statisticAdapter);

							}
						}
					}
				});

		// The statistics request is keyed by the event id as a Long.
		getStatisticsForEvent.execute(Long.valueOf(thisEvent.getId().longValue()));

	}

}
