/*
 * Feeds a two-page ViewPager for one club, whose id is the participant id of the activity's ttr
 * record. instantiateItem inflates a page the first time its position is asked for, starts that
 * page's async loads and caches the view in parentViews; later calls re-add the cached view. The
 * club page is filled by two independent tasks (team info and current events) as their results
 * arrive; the players page gets the squad and groups it in showPlayers. Nothing is saved across
 * adapter instances.
 */
package dk.tallazo.soccer.general.adapters;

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

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.ui.SimpleAsyncFlowGenericDelegate;
import dk.tallazo.android.core.ui.UIUtils;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.ClubProfileActivity;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.modules.clubprofile.CurrentEventsClubProfileAsyncTask;
import dk.tallazo.soccer.general.modules.clubprofile.TeamInfoAsyncTask;
import dk.tallazo.soccer.general.modules.clubprofile.TeamParticipantsAsyncTask;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;
import dk.tallazo.soccer.general.modules.models.TeamInfo;
import dk.tallazo.soccer.general.modules.models.TeamParticipant;
import dk.tallazo.soccer.general.modules.models.TeamParticipants;
import dk.tallazo.soccer.general.modules.models.TournamentTableRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The two pages of the club profile for the activity's table record: the club (its facts and its
 * latest finished match) and its players grouped by position. A page loads its data when it is
 * first created and keeps its view afterwards.
 */
public class ClubProfileViewPagerAdapter extends PagerAdapter {

	private static final String TAG = ClubProfileViewPagerAdapter.class.getSimpleName();
	private static final int CLUB_PAGE = 0;
	private static final int PLAYERS_PAGE = 1;

	private final ClubProfileActivity act;
	/**
	 * One slot per page, indexed by CLUB_PAGE and PLAYERS_PAGE; getCount returns a constant, so
	 * calling it during field initialization gives 2. A slot stays filled for the adapter's life.
	 */
	private final View[] parentViews = new View[getCount()];

	public ClubProfileViewPagerAdapter(ClubProfileActivity act) {
		this.act = act;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Only the first call for a position inflates and loads; a page the pager dropped and asks
		// for again gets its cached view with whatever data has arrived, and no new request is
		// made.
		if (parentViews[position] == null) {
			// The team id travels as text; loadPlayers parses it back with Long.valueOf, which
			// works because it comes from an Integer's toString.
			String teamId = act.ttr.getParticipantId().toString();
			if (position == CLUB_PAGE) {
				parentViews[position] = LayoutInflater.from(act).inflate(R.layout.club_profile_info, null);
				loadClub(parentViews[position], teamId);
			} else {
				parentViews[position] = LayoutInflater.from(act).inflate(R.layout.expandablelistview, null);
				loadPlayers((ExpandableListView) parentViews[position].findViewById(android.R.id.list), teamId);
			}
		}
		((ViewPager) container).addView(parentViews[position], 0);
		// The page view itself is the key object, which isViewFromObject compares by identity.
		return parentViews[position];
	}

	/**
	 * Removing the view from the pager is needed before instantiateItem adds the same cached view
	 * again, since a view can have only one parent; the cache entry itself is kept.
	 */
	@Override
	public void destroyItem(View container, int position, Object view) {
		((ViewPager) container).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * Null means no page state is saved, so a recreated adapter inflates and loads both pages
	 * afresh.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	/**
	 * Starts both club requests at once; they don't depend on each other, so either may finish
	 * first, and each fills only its own part of the page.
	 */
	private void loadClub(final View page, final String teamId) {
		new TeamInfoAsyncTask(act, new SimpleAsyncFlowGenericDelegate<Void, TeamInfo, Map<String, TeamInfo>>() {
			@Override
			public void onPostExecute(Map<String, TeamInfo> result) {
				// The result maps team ids to their info; a null map or no entry for this team
				// leaves the page as inflated.
				TeamInfo ti = result == null ? null : result.get(teamId);
				if (ti != null) {
					showClub(page, ti);
				}
			}
		}).execute(teamId);

		CurrentEventsClubProfileAsyncTask eventsTask = new CurrentEventsClubProfileAsyncTask(act,
				new SimpleAsyncFlowGenericDelegate<Map<String, ?>, Void, SoccerEvent>() {
					@Override
					public void onPostExecute(SoccerEvent event) {
						if (event != null) {
							// The latest match goes into the page's own list; no event leaves that
							// list empty.
							showLatestMatch((ListView) page.findViewById(android.R.id.list), event);
						}
					}
				});
		// The task's default parameters, with this team's id added, form the events request.
		Map<String, String> params = eventsTask.getDefaultMap();
		params.put("participandId", teamId);
		eventsTask.execute(params);
	}

	private void showClub(View page, TeamInfo ti) {
		((TextView) page.findViewById(R.id.name)).setText(ti.getName());
		((TextView) page.findViewById(R.id.countryName)).setText(act.getString(R.string.nationality_, ti.getCountryName()));
		((TextView) page.findViewById(R.id.foundationDate)).setText(act.getString(R.string.founded_) + ti.getFoundationDate());
		((TextView) page.findViewById(R.id.stadium)).setText(act.getString(R.string.stadium_) + ti.getStadium());
		((TextView) page.findViewById(R.id.capacity)).setText(act.getString(R.string.capacity_) + ti.getCapacity());
		((TextView) page.findViewById(R.id.coach)).setText(act.getString(R.string.coach_) + ti.getCoach());
		((TextView) page.findViewById(R.id.indexRank)).setText(act.getString(R.string.rank_) + ti.getIndexRank());

		// The flag is loaded only when a country image template is configured and the team has a
		// country id; the template's id placeholder is filled with that country id.
		RequestTemplate rq = RequestFactoryWithSelector.getInstance_2().getRequest("soccer.url.template.country_image");
		if (rq != null && ti.getCountryId() != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", ti.getCountryId().toString());
			try {
				SoccerApplication.loadImage((ImageView) page.findViewById(R.id.teamCountry), rq.getURIString(params));
			} catch (TallazoException e) {
				// A URL that can't be built is only logged; the image view keeps what the layout
				// gave it.
				LogWrapper.e(TAG, "can't get url for image");
			}
		}
	}

	private void showLatestMatch(ListView list, SoccerEvent event) {
		// A one-row list holding just this event, so a tap on position 0 reaches it through the
		// adapter.
		final TwoTeamsCursorAdapter adapter = new TwoTeamsCursorAdapter(act, 0, Collections.singletonList(event));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SoccerEvent ev = adapter.getItem(position);
				Bundle bundle = new Bundle();
				// The id is narrowed to int before being stored as a long; the whole event goes
				// along as well.
				bundle.putLong("soccerEventId", ev.getId().intValue());
				bundle.putSerializable("EXTRA_KEY_EVENT", ev);
				StandardApplication.getInstance(act).startActivityById(act, R.id.matchDetails, bundle);
			}
		});
	}

	private void loadPlayers(final ExpandableListView list, String teamId) {
		// A null result, or one without a data list, leaves the players list empty.
		new TeamParticipantsAsyncTask(act, new SimpleAsyncFlowGenericDelegate<Long, Void, TeamParticipants>() {
			@Override
			public void onPostExecute(TeamParticipants result) {
				if (result != null && result.getDatalist() != null) {
					showPlayers(list, result.getDatalist());
				}
			}
		}).execute(Long.valueOf(teamId));
	}

	/**
	 * Groups the squad by position key. The keys are the server's position keys, so each group sits
	 * where the PlayersAdapter orders it; without them, the keys met in the squad, in that order.
	 */
	private void showPlayers(ExpandableListView list, List<TeamParticipant> squad) {
		// The server's keys come as one string split on semicolons, e.g. "gkp;def;mid;fwd" gives
		// four groups in that order.
		String keysFromServer = SoccerApplication.getSyncAppConstant(PlayersAdapter.MPX_CONST_TEAM_PARTICIPANTS_POS_KEYS);
		List<String> keys = new ArrayList<String>();
		if (keysFromServer != null && keysFromServer.length() > 0) {
			Collections.addAll(keys, keysFromServer.split(";"));
		} else {
			// Keys in order of first appearance; a player with a null position key adds none, and
			// contains skips repeats.
			for (TeamParticipant tp : squad) {
				if (tp.getPos() != null && !keys.contains(tp.getPos())) {
					keys.add(tp.getPos());
				}
			}
		}
		TeamParticipant[][] children = new TeamParticipant[keys.size()][];
		// Each key collects the players whose pos matches it ignoring case: with keys [gkp, def] a
		// player with pos "GKP" lands in group 0. A key no player has gives an empty group; a
		// player whose pos matches no key, or is null, is in no group.
		for (int i = 0; i < children.length; i++) {
			List<TeamParticipant> group = new ArrayList<TeamParticipant>();
			for (TeamParticipant tp : squad) {
				if (keys.get(i).equalsIgnoreCase(tp.getPos())) {
					group.add(tp);
				}
			}
			children[i] = group.toArray(new TeamParticipant[group.size()]);
		}
		String[] paramKeys = keys.toArray(new String[keys.size()]);

		final PlayersAdapter adapter = new PlayersAdapter(act, paramKeys, paramKeys, children);
		list.setAdapter(adapter);
		// Done after setAdapter, since the groups to expand come from the adapter.
		UIUtils.expandAllGroupsInExpandableListView(list);
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				TeamParticipant tp = (TeamParticipant) adapter.getChild(groupPosition, childPosition);
				// When the adapter has no player at that position, false lets the list handle the
				// click as usual.
				if (tp == null) {
					return false;
				}
				// The player profile gets both the player and the activity's table record, each
				// under its class's simple name.
				Bundle b = new Bundle();
				b.putSerializable(TeamParticipant.class.getSimpleName(), tp);
				b.putSerializable(TournamentTableRecord.class.getSimpleName(), act.ttr);
				StandardApplication.getInstance(act).startActivityById(act, R.id.playerProfileActivity, b);
				return true;
			}
		});
	}
}
