/*
 * Feeds an expandable list with soccer events grouped by tournament. Subclasses supply the events
 * through getEvents, and generateData sorts them with the comparator and splits them into the
 * parallel lists leagues and soccerEvents, so group index i means the same tournament in both.
 * notifyDataSetChanged first reloads leagueIds (checked tournaments and their order) from the
 * database, then rebuilds the groups, so the comparator and subclasses see current settings. Group
 * rows show a flag and tournament name; child rows show time or a status icon, teams, score and
 * progress, and a click opens match details using positions stored as view tags.
 */
package dk.tallazo.soccer.general.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.c2dm.AlertSettingsEntity;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;
import dk.tallazo.soccer.general.modules.livelist.matchdetails.BetsAndOddsView;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public abstract class LivelistAdapter extends BaseExpandableListAdapter {
	private static final String TAG = LivelistAdapter.class.getSimpleName();
	protected final ArrayList<SoccerEvent> leagues;
	protected final ArrayList<ArrayList<SoccerEvent>> soccerEvents;
	protected final Activity ctx;
	private final ImageLoader il;
	private final SimpleDateFormat sdfOut;
	/**
	 * Maps tournament id strings to their orderMy value, only for rows whose checked column is
	 * above 0; it is refilled only by notifyDataSetChanged.
	 */
	protected HashMap<String, Integer> leagueIds;
	public static final String SOCCER_URL_COUNTRY_IMAGE = "soccer.url.template.country_image";
	RequestTemplate rq;

	public LivelistAdapter(Activity ctx) {
		// Must exist before generateData runs, because the comparator and subclass getEvents read
		// it; at construction it is still empty, so the first ordering falls back to tournament
		// names.
		leagueIds = new HashMap<String, Integer>();
		this.ctx = ctx;
		leagues = new ArrayList<SoccerEvent>();
		soccerEvents = new ArrayList<ArrayList<SoccerEvent>>();
		il = SoccerApplication.getInstance(ctx)
				.getImageLoader();
		// "H:mm" gives times such as 9:05 or 21:30, with no leading zero on the hour.
		sdfOut = new SimpleDateFormat("H:mm");
		generateData();
		rq = RequestFactoryWithSelector.getInstance_2().getRequest(
				SOCCER_URL_COUNTRY_IMAGE);
	}

	/**
	 * Groups rely on the sort placing each tournament's events next to each other: a new group
	 * starts each time the tournament id differs from the one before. Example: sorted ids A, A, B
	 * yield leagues [A1, B1] and soccerEvents [[A1, A2], [B1]].
	 */
	private void generateData() {
		List<SoccerEvent> events = getEvents();
		Collections.sort(events, comparator);
		ArrayList<SoccerEvent> currentEvents = null;
		String lastId = null;
		this.leagues.clear();
		this.soccerEvents.clear();
		for (SoccerEvent event : events) {
			if (!event.getTournamentID().toString().equals(lastId)) {
				lastId = event.getTournamentID().toString();
				leagues.add(event);
				currentEvents = new ArrayList<SoccerEvent>();
				soccerEvents.add(currentEvents);
			}
			// lastId starts null, so the first event always opens a group and every event lands in
			// one.
			if (currentEvents != null)
				currentEvents.add(event);
		}
	}

	/**
	 * Loads the checked tournaments ordered by orderMy, keyed by id string so they match
	 * getTournamentID().toString(). The map is rebuilt before generateData because the comparator
	 * and LivelistMyLeaguesAdapter's filter both read it.
	 */
	@Override
	public void notifyDataSetChanged() {
		SQLiteDatabase db = ((SoccerApplication) SoccerApplication
				.getInstance(ctx)).getDataHelper().getDatabase();
		Cursor cursor = db
				.query(false, "tournaments",
						new String[] { "_id", "orderMy" },
						"checked > ?", new String[] { "0" },
						null, null, "orderMy ASC", null);
		LogWrapper.d(TAG, "cursor: [" + cursor.getCount() + "]");
		leagueIds.clear();
		while (cursor.moveToNext()) {
			leagueIds.put(cursor.getString(0), cursor.getInt(1));
		}
		cursor.close();
		db.close();
		generateData();
		LogWrapper.d(TAG, "notifyDataSetChanged: [" + leagues.size() + "]");
		// Called last so the list redraws from the rebuilt groups.
		super.notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return soccerEvents.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is cut to its int value and then widened to long.
		return soccerEvents.get(groupPosition).get(childPosition).getId().intValue();
	}

	/**
	 * Reuses convertView through ChildViewHolder; because recycled rows move between positions,
	 * every field and visibility is reset on each bind.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.live_list_row_child_2, null);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.progress);
			// The elapsed time set at the end of this method is drawn against a maximum of 105.
			holder.progress.setMax(105);
			holder.startAlert = (CheckedTextView) convertView
					.findViewById(R.id.startAlert);
			holder.betNow = (BetsAndOddsView) convertView
					.findViewById(R.id.betNow);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.teamA = (TextView) convertView.findViewById(R.id.teamA);
			holder.status_image = (ImageView) convertView
					.findViewById(R.id.status_image);
			holder.teamB = (TextView) convertView.findViewById(R.id.teamB);
			holder.teamACount = (TextView) convertView
					.findViewById(R.id.teamACount);
			holder.teamBCount = (TextView) convertView
					.findViewById(R.id.teamBCount);
			convertView.setTag(holder);
			// Attached once per inflated view; the listener reads positions from the view's tags
			// rather than captured variables, so it stays correct after the view is reused.
			convertView.setOnClickListener(onCellClick);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		// Set on every bind, new or reused, so a click opens the event the row currently shows.
		convertView.setTag(R.id.tag1, groupPosition);

		convertView.setTag(R.id.tag2, childPosition);
		SoccerEvent se = (SoccerEvent) getChild(groupPosition, childPosition);
		Date dt = se.getStartDateInLocalTZAsDate();
		holder.time.setText(dt != null ? sdfOut.format(dt) : "");
		String status_type = se.getStatus_type();
		// Each branch sets time, status image, alert and bet visibility explicitly so nothing
		// leaks from the previous event. "finished" shows the whistle, "notstarted" shows time,
		// alert toggle and betting, any other status shows the goal icon and alert toggle, and a
		// null status shows only the time.
		if (status_type != null) {
			if (status_type.equals("finished")) {
				holder.status_image.setImageResource(R.drawable.ic_livecell_whistle);
				holder.time.setVisibility(View.GONE);
				holder.status_image.setVisibility(View.VISIBLE);
				holder.startAlert.setVisibility(View.GONE);
				holder.betNow.setVisibility(View.GONE);
			} else if (status_type.equals("notstarted")) {
				holder.time.setVisibility(View.VISIBLE);
				holder.status_image.setVisibility(View.GONE);

				holder.startAlert.setVisibility(View.VISIBLE);
				// The alert is keyed by the event id as a string with the match alert type; this
				// adapter is passed so the toggle can work with the list.
				AlertSettingsEntity alert = new AlertSettingsEntity(se
						.getId().toString(), AlertSettingsEntity.ALERT_TYPE_MATCH, se.getName());
				AlertSettingsEntity.setupAlertToggle(alert, holder.startAlert,
						ctx, this, R.string.stop_alert,
						R.string.start_alert, 0, null);
				holder.betNow.setVisibility(View.VISIBLE);
				holder.betNow.update(se, ctx);

			} else {
				holder.status_image.setImageResource(R.drawable.ic_content_goal);
				holder.time.setVisibility(View.GONE);
				holder.status_image.setVisibility(View.VISIBLE);
				holder.startAlert.setVisibility(View.VISIBLE);
				AlertSettingsEntity alert = new AlertSettingsEntity(se
						.getId().toString(), AlertSettingsEntity.ALERT_TYPE_MATCH, se.getName());
				AlertSettingsEntity.setupAlertToggle(alert, holder.startAlert,
						ctx, this, R.string.stop_alert,
						R.string.start_alert, 0, null);

				holder.betNow.setVisibility(View.GONE);

			}
		} else {
			holder.time.setVisibility(View.VISIBLE);
			holder.status_image.setVisibility(View.GONE);
			holder.startAlert.setVisibility(View.GONE);
			holder.betNow.setVisibility(View.GONE);
		}
		holder.teamA.setText(se.getHomeName());
		holder.teamB.setText(se.getAwayName());
		holder.teamACount.setText(String.valueOf(se.getScoreHome()));
		holder.teamBCount.setText(String.valueOf(se.getScoreAway()));
		// Cast to int because ProgressBar takes an int progress.
		long elapsedTime = SoccerEvent.getEventElapsedTimeWithBreakConstrained(se);
		holder.progress.setProgress((int) elapsedTime);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return soccerEvents.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return leagues.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return leagues.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// All groups share id 0; hasStableIds returns false, so the list does not rely on these
		// ids.
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.live_list_row, null);

			holder = new GroupViewHolder();
			holder.tx = (TextView) convertView.findViewById(R.id.countryName);
			holder.flag = (ImageView) convertView.findViewById(R.id.flag);

			convertView.setTag(holder);

		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		SoccerEvent se = (SoccerEvent) getGroup(groupPosition);
		// The template's "id" parameter is filled with the country id to build the flag URL.
		HashMap<String, String> mp = new HashMap<String, String>();
		mp.put("id", se.getCountryID().toString());
		try {
			ImageLoader.BindResult br = il.bind(holder.flag, rq.getURIString(mp),
					new ImageLoader.Callback() {

						@Override
						public void onImageError(ImageView view,
								String url,
								Throwable error) {
							view.setImageResource(R.drawable.team_logo_stub);
						}

						@Override
						public void onImageLoaded(ImageView view, String url) {
							// do nothing
						}
					});
			// An immediate ERROR result shows the stub at once; failures reported later are
			// handled by onImageError.
			if (br == ImageLoader.BindResult.ERROR) {
				holder.flag.setImageResource(R.drawable.team_logo_stub);
			}
		} catch (TallazoException e) {
			LogWrapper.e(TAG, "can't get url for image");
		}
		holder.tx.setText(se.getTournament());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Called from the base constructor, before a subclass's own instance fields are initialised,
	 * and again on each notifyDataSetChanged; the returned list is sorted in place.
	 */
	abstract List<SoccerEvent> getEvents();

	static class ChildViewHolder {
		ProgressBar progress = null;
		CheckedTextView startAlert = null;
		BetsAndOddsView betNow = null;
		TextView time = null;
		TextView teamA = null;
		ImageView status_image = null;
		TextView teamB = null;
		TextView teamACount = null;
		TextView teamBCount = null;
		TextView eventText = null;
		ImageView eventPic = null;

	}

	static class GroupViewHolder {
		TextView tx = null;
		ImageView flag = null;
	}

	// Same tournament: by start time; otherwise the user's ordered leagues
	// come first, then the rest by tournament name.
	Comparator<SoccerEvent> comparator = new Comparator<SoccerEvent>() {
		// Same tournament orders by start time, and a missing date on either side counts as equal.
		// Checked tournaments go by ascending orderMy, e.g. orderMy 2 before 5, and any checked
		// tournament sorts before an unchecked one.
		@Override
		public int compare(SoccerEvent lhs, SoccerEvent rhs) {
			String tournamentId1 = lhs.getTournamentID().toString();
			String tournamentId2 = rhs.getTournamentID().toString();
			if (tournamentId1.equals(tournamentId2)) {
				if (lhs.getStartDateInLocalTZAsDate() != null
						&& rhs.getStartDateInLocalTZAsDate() != null) {
					return lhs.getStartDateInLocalTZAsDate().compareTo(
							rhs.getStartDateInLocalTZAsDate());
				} else
					return 0;
			} else if (leagueIds.containsKey(tournamentId1)
					&& leagueIds.containsKey(tournamentId2)) {
				return leagueIds.get(tournamentId1).compareTo(
						leagueIds.get(tournamentId2));
			} else if (leagueIds.containsKey(tournamentId1)) {
				return -1;
			} else if (leagueIds.containsKey(tournamentId2)) {
				return 1;
			} else if (lhs.getTournament().equals(rhs.getTournament())) {
				return lhs.getTournamentID().compareTo(rhs.getTournamentID());
			} else {
				return lhs.getTournament().compareTo(rhs.getTournament());
			}
		}
	};

	/**
	 * Passes the clicked event as a Serializable under "EXTRA_KEY_EVENT" to the activity
	 * registered for matchDetails; overridePendingTransition(0, 0) turns off the transition
	 * animation.
	 */
	View.OnClickListener onCellClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle eventDetailsbundle = new Bundle();
			SoccerEvent event = (SoccerEvent) getChild(
					(Integer) v.getTag(R.id.tag1),
					(Integer) v.getTag(R.id.tag2));
			eventDetailsbundle.putSerializable("EXTRA_KEY_EVENT", event);
			StandardApplication.getInstance(ctx).startActivityById(
					ctx,
					R.id.matchDetails, eventDetailsbundle);
			ctx.overridePendingTransition(0, 0);

		}
	};

	/**
	 * Equality and hash use only tournamentId, which must be non-null for either to work.
	 */
	static class League {
		String tournamentId;
		String tournamentName;
		Integer countryId;

		@Override
		public boolean equals(Object o) {
			return o instanceof League ? tournamentId
					.equals(((League) o).tournamentId) : false;
		}

		@Override
		public int hashCode() {
			return tournamentId.hashCode();
		}
	};

}
