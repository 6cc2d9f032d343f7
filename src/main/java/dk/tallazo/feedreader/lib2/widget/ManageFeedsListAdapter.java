/*
 * Builds the manage-feeds list rows from a list of SortedFeedDescriptor, one row per feed. getView
 * reuses recycled rows through a ViewHolder kept as the row's tag, so the child views are looked
 * up only when a row is first inflated.
 */
package dk.tallazo.feedreader.lib2.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib2.framework.SortedFeedDescriptor;

import java.util.List;

/**
 * Rows of the manage-feeds list: the feed's name, a check for its local enabled state and the
 * grabber by which the TouchListView drags the row.
 */
public class ManageFeedsListAdapter extends ArrayAdapter<SortedFeedDescriptor> {

	public ManageFeedsListAdapter(Context context, List<SortedFeedDescriptor> feeds) {
		super(context, R.layout.settings_item, feeds);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means there is no row to recycle, so one is inflated and its title
		// and check views are cached in its tag; otherwise the tag set here still holds them.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.settings_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.check = (CheckedTextView) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SortedFeedDescriptor feed = getItem(position);
		holder.title.setText(feed.getName());
		// Set on every call, since a recycled row still shows the previous feed's state.
		holder.check.setChecked(feed.isLocalEnabled());
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		CheckedTextView check;
	}
}
