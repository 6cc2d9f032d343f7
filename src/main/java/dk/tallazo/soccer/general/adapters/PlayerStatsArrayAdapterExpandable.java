/*
 * Adapts a list of PlayerInfo entries to an expandable list: each entry is a group titled by its
 * name, and its PlayerStats are the children, shown as name and value rows. Row views are inflated
 * only when the list offers none to reuse.
 */
package dk.tallazo.soccer.general.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.modules.playerprofile.PlayerInfo;
import dk.tallazo.soccer.general.modules.playerprofile.PlayerStats;

import java.util.List;

/**
 * Player profile stats: one group per season entry of the player info, its stats as children. The
 * list is read live, so entries and stats added later show after notifyDataSetChanged.
 */
public class PlayerStatsArrayAdapterExpandable extends BaseExpandableListAdapter {

	private final Activity activity;
	private final List<PlayerInfo> items;

	public PlayerStatsArrayAdapterExpandable(Activity activity, List<PlayerInfo> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A season whose stats have not arrived yet has no children.
		List<PlayerStats> stats = items.get(groupPosition).getPlayerstats();
		return stats == null ? 0 : stats.size();
	}

	@Override
	public PlayerInfo getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public PlayerStats getChild(int groupPosition, int childPosition) {
		// Assumes the stats are present: the list asks only for children that getChildrenCount
		// counted, which is 0 when they are null.
		return items.get(groupPosition).getPlayerstats().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions, so they can't be stable: after the list changes, the same id can
	 * name a different entry.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Stats rows are for display only and take no taps.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the layout parameters on the row's root are not
			// applied against the list.
			convertView = LayoutInflater.from(activity).inflate(R.layout.club_profile_group_row, null);
		}
		((TextView) convertView.findViewById(R.id.playerCat)).setText(getGroup(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.club_profile_player_row, null);
		}
		PlayerStats stats = getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.participantName)).setText(stats.getName());
		((TextView) convertView.findViewById(R.id.participantRank)).setText(stats.getValue());
		return convertView;
	}
}
