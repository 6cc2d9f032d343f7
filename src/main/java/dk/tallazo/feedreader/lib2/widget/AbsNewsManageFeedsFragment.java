/*
 * Fragment version of the feed management screen: the user drags feeds to reorder them and taps
 * rows to switch each feed's local enabled flag. The host activity must implement the connector
 * provider, which onAttach enforces. onCreateView inflates manage_feeds and keeps its
 * TouchListView. onResume then loads the library and the feeds into a mutable list, builds the
 * adapter and attaches the listeners. onPause renumbers the descriptors by list position and saves
 * them, using the library stored by onResume. Both drop and tap edits act directly on the
 * descriptors held in allFeedsList.
 */
package dk.tallazo.feedreader.lib2.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.commonsware.cwac.tlv.TouchListView;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib2.FeedLibrary;
import dk.tallazo.feedreader.lib2.framework.SortedFeedDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment class for the settings screen to manage which feeds the user wants to see in the list view and
 * the order in which they will be shown.
 */
public class AbsNewsManageFeedsFragment extends Fragment {
	private static final String TAG = AbsNewsManageFeedsFragment.class.getSimpleName();

	protected ManageFeedsListAdapter manageFeedsListAdapter;
	protected List<SortedFeedDescriptor> allFeedsList;
	protected FeedLibrary library;
	protected TouchListView touchList;
	protected FeedLibrary.FeedLibraryToApplicationConnectorProvider connectorProvider;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof FeedLibrary.FeedLibraryToApplicationConnectorProvider)) {
			throw new IllegalStateException(
					"Activity should implement FeedLibraryToApplicationConnectorProvider interface: "
							+ activity.getClass());
		}
		this.connectorProvider = (FeedLibrary.FeedLibraryToApplicationConnectorProvider) activity;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The root is inflated without a parent, so the fragment manager adds it to the container
		// itself. The TouchListView found here must exist before onResume uses it.
		final View root = LayoutInflater.from(getActivity()).inflate(R.layout.manage_feeds, null);
		this.touchList = (TouchListView) root.findViewById(android.R.id.list);
		return root;
	}

	private final class DropListenerForTouchList implements TouchListView.DropListener {
		public DropListenerForTouchList() {
		}

		@Override
		public void drop(final int from, final int to) {
			if (from != to) {

				// Removing then inserting at the target moves one item. For A,B,C,D, drop(3,1)
				// gives A,D,B,C.
				final SortedFeedDescriptor fromItem = allFeedsList.get(from);
				allFeedsList.remove(from);
				allFeedsList.add(to, fromItem);
				if (manageFeedsListAdapter != null) {
					manageFeedsListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private final class OnItemClickListenerForTouchList implements AdapterView.OnItemClickListener {

		public OnItemClickListenerForTouchList() {
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			// Any BaseAdapter works here as long as its items are SortedFeedDescriptor instances,
			// because getItem is cast to that type.
			final BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
            final SortedFeedDescriptor item = (SortedFeedDescriptor) adapter.getItem(position);
            item.setLocalEnabled(!item.isLocalEnabled());
            // Now simply update the visible checkbox.
            final Object tag = view.getTag();
            // Only a row tagged with the adapter's ViewHolder has its checkbox refreshed in place.
            // Other rows show the new state the next time they are bound.
            if (tag instanceof ManageFeedsListAdapter.ViewHolder) {
                ManageFeedsListAdapter.ViewHolder vh = (ManageFeedsListAdapter.ViewHolder) tag;
                vh.check.setChecked(item.isLocalEnabled());
            }
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Renumbering comes first so the saved local order matches what is on screen.
		saveOrderOfItemsToFeedsList(allFeedsList);
		this.library.saveSettingsForFeedsList(getActivity(), allFeedsList);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogWrapper.d(TAG, "onResume");
		try {
			this.library = FeedLibrary.ensureInstance(connectorProvider.getConnector());
			FragmentActivity context = getActivity();
			allFeedsList = new ArrayList<SortedFeedDescriptor>(this.library.getAllFeedsMap(context).values());
			manageFeedsListAdapter = new ManageFeedsListAdapter(context, allFeedsList);
			touchList.setAdapter(this.manageFeedsListAdapter);
			touchList.setOnItemClickListener(new OnItemClickListenerForTouchList());
			touchList.setDropListener(new DropListenerForTouchList());
		} catch (final Exception ex) {
			// Any exception is logged and swallowed, so a failed load leaves the list without a
			// new adapter or listeners.
			LogWrapper.e(TAG, "", ex);
		}
	}

	/**
	 * Each descriptor gets its zero-based index as local order. For A,D,B,C this gives A=0, D=1,
	 * B=2, C=3.
	 */
	private void saveOrderOfItemsToFeedsList(final List<SortedFeedDescriptor> feedsList) {
		int i = 0;
		// Change the local order to natural order for use in the listview display
		for (final SortedFeedDescriptor desc : feedsList) {
			desc.setLocalOrder(i++);
		}
	}
}
