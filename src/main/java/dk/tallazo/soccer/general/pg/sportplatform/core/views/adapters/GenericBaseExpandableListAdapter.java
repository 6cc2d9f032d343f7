/*
 * Implements the counting, lookup and id parts of BaseExpandableListAdapter over the caller's
 * lists. It leaves getGroupView and getChildView to subclasses, which use inflater and can keep
 * view holders under TAG_KEY. Ids are plain positions and hasStableIds returns false, so the list
 * does not try to keep rows by id across data changes.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseExpandableListAdapter;

import dk.tallazo.soccer.general.R;

import java.util.List;

/**
 * Expandable adapter over a list of groups and, per group, a list of children. Both lists are kept
 * by reference: callers change them and call notifyDataSetChanged. A group with no children list
 * yet has no children. Subclasses make the views.
 */
public abstract class GenericBaseExpandableListAdapter<G, C> extends BaseExpandableListAdapter {

	protected static final String LOG_TAG = GenericBaseExpandableListAdapter.class.getSimpleName();

	/**
	 * Key of a row's view holder in View.setTag(int, Object).
	 */
	protected static final int TAG_KEY = R.id.expandable_list_adapter_tag;

	protected LayoutInflater inflater;
	protected List<G> groups;
	protected List<List<C>> children;

	public GenericBaseExpandableListAdapter(Context c, List<G> groups, List<List<C>> children) {
		this.inflater = LayoutInflater.from(c);
		this.groups = groups;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// children may be shorter than groups. A group at or past its size counts 0 children: with
		// 3 groups and 2 child lists, group 2 has none.
		return groupPosition < children.size() ? children.get(groupPosition).size() : 0;
	}

	@Override
	public G getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public C getChild(int groupPosition, int childPosition) {
		// Called only for children that were counted, so groupPosition is below children.size()
		// here.
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
