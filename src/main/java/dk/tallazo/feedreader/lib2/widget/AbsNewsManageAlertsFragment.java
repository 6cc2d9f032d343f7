/*
 * Lists every feed known to the feed library in a support-library list fragment, one row per feed
 * inflated from the alerts list-item layout. The host activity must supply the connector provider,
 * and onAttach checks this. Each onResume uses the provider to get the library, copies the feeds
 * map values into a read-only list and installs a new adapter over that list. Any exception while
 * loading is logged rather than thrown, so the list gets no new adapter.
 */
package dk.tallazo.feedreader.lib2.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.commonsware.cwac.tlv.TouchListView;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib2.FeedLibrary;
import dk.tallazo.feedreader.lib2.framework.SortedFeedDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base list fragment for the settings screen that lists the feeds available for alerts.
 */
public class AbsNewsManageAlertsFragment extends ListFragment {
	private static final String TAG = AbsNewsManageAlertsFragment.class.getSimpleName();

	protected ListAdapter manageFeedsListAdapter;
	protected List<SortedFeedDescriptor> allFeedsList;
	protected FeedLibrary library;
	protected TouchListView touchList;
	protected FeedLibrary.FeedLibraryToApplicationConnectorProvider connectorProvider;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// Fails as soon as the fragment attaches to a host without the connector provider, instead
		// of failing later in onResume when the connector is needed.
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
		final View root = super.onCreateView(inflater, container, savedInstanceState);
		return root;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogWrapper.d(TAG, "onResume");
		try {
			this.library = FeedLibrary.ensureInstance(connectorProvider.getConnector());

			// Row order follows the iteration order of the map's values. The wrapper blocks
			// changes through this reference, so positions seen by the adapter stay fixed until
			// the next onResume replaces the list.
			allFeedsList = Collections
					.unmodifiableList(new ArrayList<SortedFeedDescriptor>(library.getAllFeedsMap(getActivity())
							.values()));

			manageFeedsListAdapter = new BaseAdapter() {
				protected LayoutInflater inflater = LayoutInflater.from(getActivity());

				@Override
				public int getCount() {
					return allFeedsList.size();
				}

				@Override
				public Object getItem(final int position) {
					return allFeedsList.get(position);
				}

				@Override
				public long getItemId(final int position) {
					// The row id is just the position, which is stable here because the backing
					// list is read-only.
					return position;
				}

				@Override
				public View getView(final int position, View convertView, final ViewGroup parent) {
					// Recycled rows are reused. New ones are inflated against the parent without
					// attaching, so the parent's layout params apply.
					if (convertView == null) {
						convertView = inflater.inflate(R.layout.settings_alerts_list_item, parent, false);
					}
					final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
					final TextView textView = (TextView) convertView.findViewById(R.id.textView);

					return convertView;
				}
			};
			setListAdapter(manageFeedsListAdapter);
		} catch (final Exception ex) {
			LogWrapper.e(TAG, "", ex);
		}
	}

}
