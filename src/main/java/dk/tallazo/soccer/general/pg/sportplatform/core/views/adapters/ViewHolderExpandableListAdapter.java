/*
 * Expandable list adapter that binds rows through view holders. For each newly inflated group or
 * child row it clones a prototype holder, lets the clone find the row's sub-views once through
 * assign, and stores it on the row under TAG_KEY. Recycled rows skip inflating and cloning; they
 * only get updateWith with the item at their position.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import dk.tallazo.android.core.LogWrapper;

import java.util.List;

public class ViewHolderExpandableListAdapter<G, C> extends GenericBaseExpandableListAdapter<G, C>  {

	protected int groupLayoutId			= android.R.layout.test_list_item;
	protected int childrenLayoutId		= android.R.layout.test_list_item;

	/**
	 * Leaves both prototype holders null, so they must be set before the first row is built, since
	 * building a row clones the prototype.
	 */
	public ViewHolderExpandableListAdapter(Context c, List<G> groups, List<List<C>> children, int groupLayoutId, int childrenLayoutId) {
		super(c, groups, children);
		this.groupLayoutId = groupLayoutId;
		this.childrenLayoutId = childrenLayoutId;
	}

	protected IClonableViewHolder<G> groupViewHolder;
	protected IClonableViewHolder<C> childrenViewHolder;

	public ViewHolderExpandableListAdapter(Context c, List<G> groups, List<List<C>> children, int groupLayoutId, int childrenLayoutId,
			IClonableViewHolder<G> groupViewHolder, IClonableViewHolder<C> childrenViewHolder) {
		this(c, groups, children, groupLayoutId, childrenLayoutId);
		this.groupViewHolder = groupViewHolder;
		this.childrenViewHolder = childrenViewHolder;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(groupLayoutId, parent, false);
			IClonableViewHolder<G> vh = null;
			try {
				vh = groupViewHolder.clone();
			} catch (CloneNotSupportedException e) {
				LogWrapper.d(LOG_TAG, "", e);
			}
			// When cloning failed, the row goes back bare and untagged, and every later reuse of
			// that row finds no holder and stays unbound.
			if (vh == null)
			{
				return convertView;
			}
			vh.assign(convertView);
			// The holder is stored under a key so the row's plain tag stays free for other uses.
			convertView.setTag(TAG_KEY, vh);
		}
		IClonableViewHolder<G> vh = (IClonableViewHolder<G>) convertView.getTag(TAG_KEY);
		if (vh != null ) {
			vh.updateWith(getGroup(groupPosition));
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(childrenLayoutId, parent, false);
			IClonableViewHolder<C> vh = null;
			try {
				vh = childrenViewHolder.clone();
			} catch (CloneNotSupportedException e) {
				LogWrapper.d(LOG_TAG, "", e);
			}
			if (vh == null)
			{
				return convertView;
			}
			vh.assign(convertView);
			convertView.setTag(TAG_KEY, vh);
		}
		IClonableViewHolder<C> vh = (IClonableViewHolder<C>) convertView.getTag(TAG_KEY);
		if (vh != null ) {
			vh.updateWith(getChild(groupPosition, childPosition));
		}

		return convertView;
	}

	/**
	 * A fresh clone per row keeps each row's sub-view references apart from every other row's.
	 */
	public static interface IClonableViewHolder<T> extends Cloneable {
		public void assign(View v);
		public void updateWith(T item);
		public IClonableViewHolder<T> clone() throws CloneNotSupportedException;
	};
}
