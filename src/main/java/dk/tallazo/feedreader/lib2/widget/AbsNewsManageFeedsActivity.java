/*
 * Activity where the user drags feeds into a new order and taps rows to switch each feed's local
 * enabled flag. onCreate binds the TouchListView from the manage_feeds layout. Each onResume
 * reloads the feeds from the library, wraps them in a ManageFeedsListAdapter and attaches the tap
 * and drop listeners. Edits only change the descriptor objects in allFeedsList. onPause renumbers
 * their local order from their list positions and saves them through the library. Subclasses
 * supply the connector used to get the library.
 */
package dk.tallazo.feedreader.lib2.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.commonsware.cwac.tlv.TouchListView;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib2.FeedLibrary;
import dk.tallazo.feedreader.lib2.framework.SortedFeedDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base activity class for settings activity to manage which feeds the user wants to see in the list view and
 * the order in which they will be shown.
 */
public abstract class AbsNewsManageFeedsActivity extends Activity implements FeedLibrary.FeedLibraryToApplicationConnectorProvider {
	private static final String TAG = "NEWSLIB";

	protected ManageFeedsListAdapter manageFeedsListAdapter;
	protected List<SortedFeedDescriptor> allFeedsList;
	protected FeedLibrary library;
	protected TouchListView touchList;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_feeds);
		this.touchList = (TouchListView) findViewById(android.R.id.list);
	}

	private final class DropListenerForTouchList implements TouchListView.DropListener {
		public DropListenerForTouchList() {
		}

		@Override
		public void drop(final int from, final int to) {
			// Moves the item by removing it and inserting it at the target index. For A,B,C,D,
			// drop(0,2) removes A to give B,C,D, then inserts it at 2 to give B,C,A,D.
			if (from != to) {
				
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
			final ManageFeedsListAdapter adapter = (ManageFeedsListAdapter) parent.getAdapter();
            final SortedFeedDescriptor item = adapter.getItem(position);
            // Changes only the in-memory flag. It is persisted with the rest of the list in
            // onPause.
            item.setLocalEnabled(!item.isLocalEnabled());
            // Now simply update the visible checkbox.
            if (view.getTag() instanceof ManageFeedsListAdapter.ViewHolder) {
                // Only rows whose tag is the adapter's ViewHolder are updated. The checkbox is set
                // directly instead of notifying the adapter, so the list is not redrawn.
                ManageFeedsListAdapter.ViewHolder vh = (ManageFeedsListAdapter.ViewHolder) view.getTag();
                vh.check.setChecked(item.isLocalEnabled());
            }
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogWrapper.d("NEWSLIB", "onResume");
		try {
			this.library = FeedLibrary.ensureInstance(getConnector());
		} catch (final Exception ex) {
			LogWrapper.e("NEWSLIB", "", ex);
		}

		// A new mutable list is built on every resume, in the map's value order. The drop listener
		// reorders this list in place.
		allFeedsList = new ArrayList<SortedFeedDescriptor>(this.library.getAllFeedsMap(this).values());

		this.manageFeedsListAdapter = new ManageFeedsListAdapter(this, allFeedsList);
		this.touchList.setAdapter(this.manageFeedsListAdapter);

		this.touchList.setOnItemClickListener(new OnItemClickListenerForTouchList());
		this.touchList.setDropListener(new DropListenerForTouchList());
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogWrapper.d("NEWSLIB", "onPause");
		saveChangedFeedsList(this, allFeedsList);
	}

	private void saveChangedFeedsList(final AbsNewsManageFeedsActivity activity,
			final List<SortedFeedDescriptor> feedsList) {
		// Local order is taken from the current list position. After the drop example, B,C,A,D get
		// orders 0,1,2,3.
		int i = 0;
		// Change the local order to natural order for use in the listview display
		for (final SortedFeedDescriptor desc : this.allFeedsList) {
			desc.setLocalOrder(i++);
		}

		this.library.saveSettingsForFeedsList(this, allFeedsList);
	}

	@Override
	public abstract FeedLibrary.FeedLibraryToApplicationConnector getConnector();
}
