/*
 * Shows a feed's items in a pull-to-refresh list that loads page by page through a LoaderManager
 * loader. onAttach takes the activity and application connectors from the host activity.
 * onCreateView builds a ListFragment-compatible layout and wires load-more to doLoadMore.
 * onActivityCreated resolves the library and feed parser, sets an adapter from the feed's view
 * model, clears the feed's stored items and starts the first load of defaultCount items from 0.
 * Loads that finish refresh the adapter and report errors. Item clicks are mapped through
 * filterPosition and forwarded to the activity connector.
 */
package dk.tallazo.feedreader.lib2.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.ui.AdapterSupportsPositionFiltering;
import dk.tallazo.android.core.ui.PullToRefresh;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib2.FeedLibrary;
import dk.tallazo.feedreader.lib2.framework.AFeedAsyncTaskLoader;
import dk.tallazo.feedreader.lib2.model.FeedDescriptor;
import dk.tallazo.feedreader.lib2.model.FeedParser;
import dk.tallazo.feedreader.lib2.viewmodels.ViewModel;

abstract public class AbsNewsGenericListFragment<T> extends SherlockListFragment
		implements LoaderManager.LoaderCallbacks<T> {
	private static final String TAG = AbsNewsListFragment.class.getSimpleName();
	/**
	 * Number of items requested per load.
	 */
	protected static final int defaultCount = 10;
	private static final String LOADER_PARAM_FROM = "from";
	private static final String LOADER_PARAM_COUNT = "count";

	// View ids that the support ListFragment looks up in its own layout
	private static final int INTERNAL_EMPTY_ID = 0x00ff0001;
	private static final int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;
	private static final int INTERNAL_LIST_CONTAINER_ID = 0x00ff0003;

	protected FeedParser<T> feedParser;
	protected FeedLibrary library = null;
	protected FeedLibrary.FeedLibraryToApplicationConnectorProvider applicationConnector;
	protected BaseAdapter adapter;
	/**
	 * Start offset of the most recent load-more request.
	 */
	protected int from = 0;
	protected NewsListFragmentToActivityConnector activityConnector;


	/**
	 * Created in ListFragment_onCreateView, which onCreateView calls before it sets the refresh
	 * listener.
	 */
	protected PullToRefresh pullRefreshList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Either connector stays null if the activity lacks that interface. onActivityCreated uses
		// both without checks, so a missing one ends in the exception caught there, and no load
		// starts.
		if (activity instanceof NewsListFragmentToActivityConnector) {
			LogWrapper.d(TAG, "onAttach: " + this.getClass().getSimpleName() + " activityConnector");
			activityConnector = (NewsListFragmentToActivityConnector) activity;
		} else {
			LogWrapper.d(TAG, "onAttach: no activityConnector");
		}
		if (activity instanceof FeedLibrary.FeedLibraryToApplicationConnectorProvider) {
			applicationConnector = (FeedLibrary.FeedLibraryToApplicationConnectorProvider) activity;
		}
	}

	public AbsNewsGenericListFragment() {
		LogWrapper.d(TAG, "AbsNewsGenericListFragment() ");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		LogWrapper.d(TAG, "onCreate:");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogWrapper.d(TAG, "onCreateView:");
		View listLayout = ListFragment_onCreateView(inflater, container, savedInstanceState);

		ListView listView = (ListView) listLayout.findViewById(android.R.id.list);

		listView.setVerticalFadingEdgeEnabled(false);

		// onRefresh does nothing; only the load-more gesture starts a load here.
		pullRefreshList.setOnRefreshListener(new PullToRefresh.OnRefreshListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				AbsNewsGenericListFragment.this.doLoadMore();
			}
		});

		return listLayout;
	}

	/**
	 * Builds by hand the hierarchy that the support ListFragment expects: a hidden progress
	 * container, and a list container holding the empty-text view and the pull-to-refresh list.
	 * The internal ids let setListShown and setEmptyText find these views.
	 */
	public View ListFragment_onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Context context = getActivity();

		FrameLayout root = new FrameLayout(context);

		// ------------------------------------------------------------------

		LinearLayout pframe = new LinearLayout(context);
		pframe.setId(INTERNAL_PROGRESS_CONTAINER_ID);
		pframe.setOrientation(LinearLayout.VERTICAL);
		pframe.setVisibility(View.GONE);
		pframe.setGravity(Gravity.CENTER);

		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		pframe.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		root.addView(pframe, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		// ------------------------------------------------------------------

		FrameLayout lframe = new FrameLayout(context);
		lframe.setId(INTERNAL_LIST_CONTAINER_ID);

		TextView tv = new TextView(context);
		tv.setId(INTERNAL_EMPTY_ID);
		tv.setGravity(Gravity.CENTER);
		lframe.addView(tv,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));

		this.pullRefreshList = new PullToRefresh(context, false, true);
		pullRefreshList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogWrapper.d(TAG, "pullRefreshList : onTouch::");
				// Returning false leaves the touch unconsumed, so the list still scrolls and
				// clicks.
				return false;
			}
		});
		// Clicks go through onListItemClick, so position filtering and forwarding apply to this
		// list too.
		pullRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogWrapper.d(TAG, "pullRefreshList : onItemClick:");
				AbsNewsGenericListFragment.this.onListItemClick((ListView) parent, view, position, id);
			}
		});

		ListView lv = this.pullRefreshList.getListView();
		// The inner list needs android.R.id.list so that onCreateView and getListView can find it.
		lv.setId(android.R.id.list);
		lv.setDrawSelectorOnTop(false);
		lv.setBackgroundResource(R.drawable.news_list_background);

		lframe.addView(this.pullRefreshList,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));

		// ------------------------------------------------------------------

		root.addView(lframe, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		return root;
	}

	@Override
	public void setListShown(boolean shown) {
		super.setListShown(shown);
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogWrapper.d(TAG, "onActivityCreated:");
		super.onActivityCreated(savedInstanceState);
		try {
			library = FeedLibrary.ensureInstance(applicationConnector.getConnector());
			feedParser = library.getFeedParserById(activityConnector.getSelectedFeedId());
			if (library == null) {
				LogWrapper.d(TAG, "library is null");
			}

			else if (feedParser == null) {
				LogWrapper.d(TAG, "feedParser is null");
			}

			// Make the list's cache color hint transparent
			getListView().setCacheColorHint(getResources().getColor(android.R.color.transparent));

			// Here is where we tell the ListFragment to
			// build the options menu
			setHasOptionsMenu(true);

			// The progress view stays up until the first load reaches applyDataToList, which calls
			// setListShown(true).
			setListShown(false);
			setEmptyText(StandardApplication.getServerString(R.string.news_list_empty));
			this.initListWithAdapter();
			setListShown(false);

			Bundle emptyArgs = new Bundle();
			emptyArgs.putInt(LOADER_PARAM_COUNT, defaultCount);
			emptyArgs.putInt(LOADER_PARAM_FROM, 0);
			LoaderManager.enableDebugLogging(true);
			// The list loads from the first page on, so the items an earlier list of this feed stored go
			library.getStorage(null).cleanFeed(feedParser.getFeedDescriptor().getId());
			// Uses the class hash as the loader id. doLoadLast and doLoadMore restart this same
			// id, so each request replaces the current loader.
			getLoaderManager().initLoader(AbsNewsGenericListFragment.class.hashCode(), emptyArgs, this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the view model named by the feed descriptor and passes null for the items. After each
	 * load the fragment only calls notifyDataSetChanged on this adapter.
	 */
	public void initListWithAdapter() {
		FeedDescriptor d = this.feedParser.getFeedDescriptor();
		ViewModel vm = library.getViewModel(d.getViewModel());
		this.adapter = vm.provideShortListAdapter(getActivity(), feedParser.getFeedDescriptor(), null);
		this.pullRefreshList.setAdapter(adapter);
	}

	public void doLoadLast() {
		Bundle emptyArgs = new Bundle();
		emptyArgs.putInt(LOADER_PARAM_COUNT, defaultCount);
		emptyArgs.putInt(LOADER_PARAM_FROM, 0);
		// Restarting with offset 0 reloads the first page.
		getLoaderManager().restartLoader(AbsNewsGenericListFragment.class.hashCode(), emptyArgs, this);
	}

	public void doLoadMore() {
		// The next page starts after what storage already holds. For example, 20 stored items give
		// a request for 10 items from offset 20.
		from = library.getStorage(null).getItemsCount(feedParser.getFeedDescriptor().getId());
		Bundle emptyArgs = new Bundle();
		emptyArgs.putInt(LOADER_PARAM_COUNT, defaultCount);
		emptyArgs.putInt(LOADER_PARAM_FROM, from);

		getLoaderManager().restartLoader(AbsNewsGenericListFragment.class.hashCode(), emptyArgs, this);
	}

	@Override
	public Loader<T> onCreateLoader(int id, Bundle args) {
		AFeedAsyncTaskLoader<T> data = null;
		if (this.feedParser != null) {

			int count = defaultCount;
			int from = 0;

			if (args != null) {
				count = args.getInt(LOADER_PARAM_COUNT, defaultCount);
				from = args.getInt(LOADER_PARAM_FROM, 0);
			}

			LogWrapper.d(TAG, "created Loader");

			data = createAsyncFeedLoader(getActivity(), this.feedParser, count, from);
		}

		return data;

	}

	abstract protected AFeedAsyncTaskLoader<T> createAsyncFeedLoader(Activity activity, FeedParser<T> feedParser,
			int count, int from);

	@Override
	public void onLoadFinished(Loader<T> loader, T data) {
		// Results that arrive after the fragment is detached are dropped.
		if (!this.isDetached()) {
			LogWrapper.i(TAG, "onLoadFinished()");

			// The cast holds because onCreateLoader only creates loaders through
			// createAsyncFeedLoader.
			AFeedAsyncTaskLoader<T> asyncLdr = (AFeedAsyncTaskLoader<T>) loader;
			FeedDescriptor feed = asyncLdr.getFeed();

			// Ends the pull or load-more indicator before the data is applied.
			this.pullRefreshList.onRefreshComplete();

			LogWrapper.i(TAG, "pre applyDataToList");
			this.applyDataToList(feed, data, asyncLdr.getException());
		}

	}

	protected void applyDataToList(FeedDescriptor feed, T data, Exception e) {
		LogWrapper.i(TAG, "applyDataToList()");

		// With no adapter, the result is ignored and the list stays hidden.
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
			// On failure, the empty text shows the raw message, and a toast shows a localized text
			// naming the exception class followed by the message.
			if (e != null) {

				String error = e.getMessage();
				String errorMsg = "Error reading feed: " + error;
				this.setEmptyText(errorMsg);
				String class1 = e.getClass().getSimpleName();
				errorMsg = String.format("%s. %s", getString(R.string.error_loading_election_news, class1), error);

				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
				LogWrapper.e(TAG, errorMsg, e);

			}
			this.setListShown(true);
			// Show decoration only if there are any items
			this.pullRefreshList.showDecoration(!this.adapter.isEmpty());
		}

	}

	@Override
	public void onLoaderReset(Loader<T> loader) {
		LogWrapper.d(TAG, "onLoaderReset:");

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The hook runs only when a connector exists and it supplies one; otherwise a warning is
		// logged.
		if (this.activityConnector != null) {
			if (this.activityConnector.getOnCreateOptionsMenuHook() != null) {
				this.activityConnector.getOnCreateOptionsMenuHook().onCreateOptionsMenu(menu, inflater);
			} else {
				LogWrapper.w(TAG, "getOnCreateOptionsMenuHook() returns null, from: "
						+ this.activityConnector.getClass().getName());
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		LogWrapper.w(TAG, "onListItemClick ");
		super.onListItemClick(l, v, position, id);
		if (this.activityConnector != null) {
			if (this.activityConnector.getOnItemClickListener() != null) {
				// With a filtering adapter, the row becomes an item index. With the soccer
				// adapter, row 1 gives -1 and is ignored, and row 5 gives item 3.
				int realPosition = position;
				if (this.adapter instanceof AdapterSupportsPositionFiltering) {
					AdapterSupportsPositionFiltering adapterSupportsPositionFiltering = (AdapterSupportsPositionFiltering) this.adapter;
					realPosition = adapterSupportsPositionFiltering.filterPosition(position);
					LogWrapper.w(TAG, "filterPosition !! ");
				}
				if (realPosition != -1)
					this.activityConnector.getOnItemClickListener().onItemClick(l, v, realPosition, id);
			} else {
				LogWrapper.w(TAG, "getOnItemClickListener() returns null, from: "
						+ this.activityConnector.getClass().getName());
			}
		}
	}

	/**
	 * This and the remaining lifecycle overrides only call super and log.
	 */
	@Override
	public void onStart() {
		super.onStart();
		LogWrapper.d(TAG, "onStart:");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogWrapper.d(TAG, "onResume:");
	}

	@Override
	public void onPause() {
		super.onPause();
		LogWrapper.d(TAG, "onPause:");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogWrapper.d(TAG, "onStop:");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogWrapper.d(TAG, "onDestroyView:");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogWrapper.d(TAG, "onDestroy:");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogWrapper.d(TAG, "onDetach:");
	}
}
