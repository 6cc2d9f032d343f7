/*
 * Shows the device's alert subscriptions in an expandable list with two groups, news feeds and
 * clubs, whose groups cannot be collapsed by tapping. onCreate sets up the list and adapter, then
 * runs a device-alerts task. Its callback filters the server alerts by end date and payment
 * setting into a map keyed by alert id. From that map it builds news rows from the feed library
 * and club rows from team info fetched by a second task. The inner adapter reads alertsForNews and
 * alertsForClubs straight from the activity, so it shows whatever those callbacks have assigned so
 * far.
 */
package dk.tallazo.soccer.general.modules.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.alerts.MPXAlertDescriptor;
import dk.tallazo.android.core.alerts.MPXGetDeviceAlertsResponse;
import dk.tallazo.android.core.alerts.MPXGetDeviceAlertsTask;
import dk.tallazo.android.core.ui.SimpleAsyncFlowGenericDelegate;
import dk.tallazo.android.core.ui.UIUtils;
import dk.tallazo.feedreader.lib2.FeedLibrary;
import dk.tallazo.feedreader.lib2.framework.SortedFeedDescriptor;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.baseactivities.SoccerGeneralActivity;
import dk.tallazo.soccer.general.c2dm.AlertSettingsEntity;
import dk.tallazo.soccer.general.c2dm.AlertsPropertiesStorage;
import dk.tallazo.soccer.general.modules.clubprofile.TeamInfoAsyncTask;
import dk.tallazo.soccer.general.modules.models.TeamInfo;
import dk.tallazo.soccer.general.news.GeneralSoccerFeedLibraryConnector;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This activity will list current alarms and let the user unset the ones that
 * are not desired anymore.
 */
public class SettingsManageAlertsActivity extends SoccerGeneralActivity {

    /**
     * Reported through onAnalyticEvent each time the activity starts.
     */
    public static final String TRACKING_ID = "ManageAlerts";

    private class ManageAlertsExpandableListAdapter extends BaseExpandableListAdapter {

	private static final int NEWS_SECTION = 0;
	private static final int CLUBS_SECTION = 1;
	/**
	 * The array order must match NEWS_SECTION and CLUBS_SECTION, because group positions index it
	 * directly; labels are resolved when the adapter is built in onCreate.
	 */
	private String[] groupsLabels = new String[] { getString(R.string.newsAlertsLabel),
		getString(R.string.clubsAlertsLabel) };

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
	    View item = convertView;
	    // Reuses a recycled group row when one is given and only inflates when convertView is
	    // null.
	    if (item == null) {
		item = LayoutInflater.from(SettingsManageAlertsActivity.this).inflate(
			R.layout.settings_manage_alerts_group_item, null);
	    }
	    TextView tx = (TextView) item.findViewById(R.id.sectionName);
	    tx.setText(groupsLabels[groupPosition]);

	    return item;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
		ViewGroup parent) {
	    // Every call inflates its own row, so the toggle below is bound to a view that holds no
	    // state from an earlier child.
	    View view = LayoutInflater.from(SettingsManageAlertsActivity.this).inflate(
		    R.layout.settings_manage_alerts_child_item, null);
	    TextView tx = (TextView) view.findViewById(android.R.id.title);
	    CheckedTextView cb = (CheckedTextView) view.findViewById(android.R.id.checkbox);
	    AlertSettingsEntity alert = (AlertSettingsEntity) getChild(groupPosition, childPosition);
	    tx.setText(alert.getName());
	    // Binds the checkbox to this alert's subscription state and passes this adapter in
	    // alongside the activity.
	    AlertSettingsEntity.setupAlertToggle(alert, cb, SettingsManageAlertsActivity.this, this, 0, 0, 0, null);

	    return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
	    // Rows are not selectable; the checkbox toggle is the only interaction with a row.
	    return false;
	}

	@Override
	public int getGroupCount() {
	    return groupsLabels.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
	    // Either list is null until the alerts callback assigns it, and the news list stays null
	    // when there are no feeds, so null counts as zero children.
	    int size = 0;

	    switch (groupPosition) {
	    case NEWS_SECTION:
		size = alertsForNews != null ? alertsForNews.size() : 0;
		break;
	    case CLUBS_SECTION:
		// No break is needed as the last case; any other group position falls through with size 0.
		size = alertsForClubs != null ? alertsForClubs.size() : 0;
	    }

	    return size;
	}

	@Override
	public Object getGroup(int groupPosition) {
	    return groupsLabels[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
	    Object obj = null;

	    switch (groupPosition) {
	    case NEWS_SECTION:
		// Only called for positions below getChildrenCount, so a null list is never reached here.
		obj = alertsForNews.get(childPosition);
		break;
	    case CLUBS_SECTION:
		obj = alertsForClubs.get(childPosition);
	    }
	    return obj;
	}

	@Override
	public long getGroupId(int groupPosition) {
	    return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
	    // With two groups, group 0 child 3 gives (2*0)*100+3 = 3 and group 1 child 3 gives
	    // (2*1)*100+3 = 203.
	    return (getGroupCount() * groupPosition) * 100 + childPosition;
	}

	@Override
	public boolean hasStableIds() {
	    return false;
	}
    }

    private static final String TAG = SettingsManageAlertsActivity.class.getSimpleName();

    private ExpandableListView lv;
    private SoccerApplication sa;
    protected List<AlertSettingsEntity> alertsForNews;
    protected List<AlertSettingsEntity> alertsForClubs;

    protected String newsAlertsPrefix;

    protected String teamAlertsPrefix;

    private ExpandableListView expListView;

    private FeedLibrary feedLibrary;

    private ManageAlertsExpandableListAdapter adapter;

    @Override
    protected void onStart() {
        super.onStart();
        onAnalyticEvent(TRACKING_ID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	LogWrapper.d(TAG, "SettingsManageAlertsActivity onCreate");
	setContentView(R.layout.expandablelistview);

	// lv and expListView are both looked up from the same android.R.id.list view.
	lv = (ExpandableListView) findViewById(android.R.id.list);

	sa = (SoccerApplication) SoccerApplication.getInstance(this);

	expListView = (ExpandableListView) findViewById(android.R.id.list);
	expListView.setGroupIndicator(null);
	expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

	    // When the group is expanded this returns true and consumes the click. When it is
	    // collapsed it returns false and the default expand runs.
	    @Override
	    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Do nothing and give this precedence over other listeners
		// (prevents collapse action)
		return parent.isGroupExpanded(groupPosition);
	    }
	});

	adapter = new ManageAlertsExpandableListAdapter();
	expListView.setAdapter(adapter);

	// feedLibrary is read later in the alerts callback to list news feeds; a failure here is only
	// printed and leaves the field null.
	try {
	    feedLibrary = FeedLibrary.ensureInstance(GeneralSoccerFeedLibraryConnector.getConnector());
	} catch (Exception e) {
	    e.printStackTrace();
	}

	newsAlertsPrefix = MpxApplication.getSyncAppConstant("alerts.news_prefix");
	// teamAlertsPrefix must be non-null, since the team helpers call length() and startsWith on
	// it.
	teamAlertsPrefix = MpxApplication.getSyncAppConstant("alerts.clubId_prefix");

	MPXGetDeviceAlertsTask task = new MPXGetDeviceAlertsTask(this,
		new SimpleAsyncFlowGenericDelegate<Void, Void, MPXGetDeviceAlertsResponse>() {

		    @Override
		    public void onPostExecute(MPXGetDeviceAlertsResponse res) {
			Map<String, MPXAlertDescriptor> serverAlertsList = new HashMap<String, MPXAlertDescriptor>();
			Date now = new Date();

			// A null response or missing alert list leaves the map empty. Then every news row is
			// stored unsubscribed and the club lookup gets no ids.
			if (res != null && res.response != null && res.response.clientAlerts != null) {
				Iterator<MPXAlertDescriptor> it = res.response.clientAlerts.iterator();
				while (it.hasNext()) {
					MPXAlertDescriptor entry = it.next();

					LogWrapper.e(TAG, "alertId: " + entry.alertId + " endDate :" + entry.endDate);
					// Dated alerts are kept only when the end date is strictly after now, so one
					// that ended yesterday is dropped.
					if (entry.endDate != null) {
						if (entry.endDate.after(now)) {
							LogWrapper.d(TAG,
									"accepted alert subscription: " + entry.alertId + " ; "
											+ entry.endDate.toString());
							// If the server lists one alert id twice, the later entry replaces the
							// earlier one in the map.
							serverAlertsList.put(entry.alertId, entry);
						} else {
							LogWrapper.d(TAG,
									"rejected alert subscription: " + entry.alertId + " ; " + entry.endDate.toString());
						}
					} else {
						// Undated alerts are kept only when the server setting says alerts need no
						// payment.
						if (StandardApplication.getServerBoolean(R.bool.doesAlertsRequirePaiments)) {
							LogWrapper.d(TAG,
									"rejected alert subscription: " + entry.alertId + " ; " + "null");
						} else {
							serverAlertsList.put(entry.alertId, entry);
						}
					}
				}
			}

			List<SortedFeedDescriptor> newsFeedsList = new ArrayList<SortedFeedDescriptor>(feedLibrary
				.getFilteredFeedsMap(SettingsManageAlertsActivity.this).values());
			// Showing news first lets that group appear before the slower club lookup below
			// completes.
			alertsForNews = getAlertsForNewsFromCategoriesAndSyncWithProps(newsFeedsList, serverAlertsList);

			adapter.notifyDataSetChanged();
			UIUtils.expandAndBlockAllGroupsInExpandableListView(expListView);

			List<MPXAlertDescriptor> teamAlerts = filterAlertsForTeams(serverAlertsList);

			String[] teamIds = getTeamIds(teamAlerts);

			// The club list is replaced by an empty one before the team lookup, so club rows
			// appear only as team info arrives.
			alertsForClubs = new ArrayList<AlertSettingsEntity>(teamIds.length);

			new TeamInfoAsyncTask(SettingsManageAlertsActivity.this,
				new SimpleAsyncFlowGenericDelegate<Void, TeamInfo, Map<String, TeamInfo>>() {

				    @Override
				    public void onProgressUpdate(TeamInfo... values) {
					super.onProgressUpdate(values);
					for (TeamInfo ti : values) {
					    if (ti != null) {
						AlertSettingsEntity alert = new AlertSettingsEntity(
							String.valueOf(ti.getId()),
							AlertSettingsEntity.ALERT_TYPE_TEAM,
							ti.getName() != null ? ti.getName() : String.valueOf(ti.getId()));
						// Skips an entity already in the list, as judged by AlertSettingsEntity's
						// equality.
						if (!alertsForClubs.contains(alert))
						    alertsForClubs.add(alert);
						// The server holds this alert, so its row shows it on.
						AlertsPropertiesStorage.setSubscribeStatusForAlert(SettingsManageAlertsActivity.this, alert, true);

					    }
					}
					// Refreshes after each progress batch so club rows show up as soon as they are
					// loaded.
					adapter.notifyDataSetChanged();
				    }

				    @Override
				    public void onPostExecute(Map<String, TeamInfo> mapTeamInfo) {

					adapter.notifyDataSetChanged();
					// The club group is expanded again once all rows exist.
					UIUtils.expandAndBlockAllGroupsInExpandableListView(expListView);
				    }
				}).execute(teamIds);

		    }
		});
	task.execute();

    }

    /**
     * Strips exactly the prefix length from the start of each id. With a five-character prefix,
     * "abcde42" becomes "42". The remainder is kept as a string and is not checked.
     */
    protected String[] getTeamIds(List<MPXAlertDescriptor> teamAlerts) {
	List<String> res = new ArrayList<String>();
	int len = teamAlertsPrefix.length();
	for (MPXAlertDescriptor alert : teamAlerts) {
	    try {
		res.add(alert.alertId.substring(len));
	    } catch (NumberFormatException e) {
		LogWrapper.w(TAG, "", e);
	    }
	}
	String[] arr = new String[res.size()];
	res.toArray(arr);
	return arr;
    }

    @Override
    protected void onResume() {
	super.onResume();
	LogWrapper.d(TAG, "SettingsManageAlertsActivity onResume");
    }

    @Override
    public void onBackPressed() {
	super.onBackPressed();
    }

    /**
     * Keeps alerts whose id starts with the team prefix and skips a null key. The order follows
     * HashMap iteration, not the server's order.
     */
    protected List<MPXAlertDescriptor> filterAlertsForTeams(Map<String, MPXAlertDescriptor> serverAlertsMap) {
	List<MPXAlertDescriptor> list = new ArrayList<MPXAlertDescriptor>();
	for (String alertId : serverAlertsMap.keySet()) {
	    if (alertId != null && alertId.startsWith(teamAlertsPrefix)) {
		LogWrapper.d(TAG, "getAlertsForTeams: " + alertId);
		list.add(serverAlertsMap.get(alertId));
	    }
	}
	return list;
    }

    /**
     * Load the teams from the alerts identifiers and insert them to the
     * AlertsPropertiesStorage
     * 
     * @param subscribedAlertIdsList
     *            The alerts identifiers
     * @param mapTeamInfo
     *            Team info by team id, used for the alert labels
     * @return the list of teams that have alerts
     */
    protected List<AlertSettingsEntity> getAlertsForTeams(Map<String, MPXAlertDescriptor> subscribedAlertIdsList,
	    Map<String, TeamInfo> mapTeamInfo) {

	// Starts from the club alerts already stored and appends only subscribed ones that are
	// missing. The returned list merges both.
	List<AlertSettingsEntity> allStoredClubsAlerts = AlertsPropertiesStorage
		.getAllStoredClubsAlerts(SettingsManageAlertsActivity.this);
	int prefixLength = teamAlertsPrefix.length();

	for (String alertId : subscribedAlertIdsList.keySet()) {
	    String teamId;
	    String alertLabel;

	    if (alertId != null && alertId.startsWith(teamAlertsPrefix)) {
		LogWrapper.d(TAG, "getAlertsForTeams: " + alertId);
		teamId = alertId.substring(prefixLength);
		// Without team info for this id, the label stays the full prefixed alert id rather than
		// the bare team id.
		alertLabel = alertId;
		if (mapTeamInfo != null) {
		    TeamInfo teamInfo = mapTeamInfo.get(teamId);
		    if (teamInfo != null) {
			alertLabel = teamInfo.getName();
		    }
		}

		LogWrapper.d(TAG, "teamId: " + teamId + "alertLabel: " + alertLabel);
		AlertSettingsEntity alert = new AlertSettingsEntity(teamId, AlertSettingsEntity.ALERT_TYPE_TEAM,
			alertLabel);
		alert.setSubscribed(true);
		if (!allStoredClubsAlerts.contains(alert)) {
		    allStoredClubsAlerts.add(alert);
		    // Only newly added alerts are written to storage; ones already stored are left
		    // unchanged.
		    AlertsPropertiesStorage.setSubscribeStatusForAlert(SettingsManageAlertsActivity.this, alert, true);
		} else {
		    LogWrapper.d(TAG, "found " + alert.toString());
		}
	    }
	}
	return allStoredClubsAlerts;
    }

    private List<AlertSettingsEntity> getAlertsForNewsFromCategoriesAndSyncWithProps(
	    List<SortedFeedDescriptor> allFeedsList, Map<String, MPXAlertDescriptor> subscribedAlertIdsMap) {
	// Returns null rather than an empty list when there are no feeds; the adapter treats that as
	// zero news rows.
	List<AlertSettingsEntity> result = null;

	if (allFeedsList.size() > 0) {
	    result = new ArrayList<AlertSettingsEntity>(allFeedsList.size());
	    for (SortedFeedDescriptor newsCat : allFeedsList) {
		String alertId;
		// When the constant is set, the id is the feed URL with every occurrence of that string
		// removed. A constant "abc/" and URL "abc/7" give "7". Otherwise the feed key is used.
		if (StandardApplication.getSyncAppConstant("alerts.news.remove_from_id") != null) {
		    alertId = newsCat.getUrl().replace(
			    StandardApplication.getSyncAppConstant("alerts.news.remove_from_id"), "");
		} else {
		    alertId = newsCat.getKey();
		}

		AlertSettingsEntity alert = new AlertSettingsEntity(alertId,
			AlertSettingsEntity.ALERT_TYPE_NEWS, newsCat.getName());
		// The row is matched against the server map by the entity's key, so that key must equal
		// the server's alert id for the row to show as subscribed.
		boolean isAlertSubscribed = subscribedAlertIdsMap.containsKey(alert.getKey());
		alert.setSubscribed(isAlertSubscribed);
		// The status is stored for every feed, including unsubscribed ones, so local storage ends
		// up matching the server for all listed news feeds.
		AlertsPropertiesStorage.setSubscribeStatusForAlert(SettingsManageAlertsActivity.this, alert,
			isAlertSubscribed);

		result.add(alert);
	    }
	}
	return result;
    }
}
