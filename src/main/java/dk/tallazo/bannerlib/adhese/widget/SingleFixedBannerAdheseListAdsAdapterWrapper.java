/*
 * Wraps a list adapter and inserts a single banner row at a fixed position: rows before that
 * position map to the same index in the wrapped adapter, and rows after it shift down by one. The
 * banner row's view comes from the BannerLoader instance, which is set up with this wrapper's view
 * factory and the cache. The cache is cleared each time a wrapper is built. An inner observer
 * forwards the wrapped adapter's change and invalidate events, so the list refreshes whenever the
 * wrapped data changes. The banner is given its own view type, numbered after the wrapped
 * adapter's types, so banner and data rows are never recycled into each other.
 */
package dk.tallazo.bannerlib.adhese.widget;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.bannerlib.adhese.R;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.ui.AdapterSupportsPositionFiltering;
import dk.tallazo.bannerlib.adhese.BannerCache;
import dk.tallazo.bannerlib.adhese.BannerLoader;

public class SingleFixedBannerAdheseListAdsAdapterWrapper extends
		BaseAdapter implements AdapterSupportsPositionFiltering {

	private static final String TAG = SingleFixedBannerAdheseListAdsAdapterWrapper.class
			.getSimpleName();

	private BaseAdapter wrappedAdapter;

	// TODO synchronized access to this cache
	private BannerCache cache;

	private WrapperAdapterDataSetObserver wrapperAdapterDataSetObserver;

	/**
	 * Counts constructions across all instances; it is only used in the creation log.
	 */
	private static int count = 0;

	protected final Activity activity;
	protected final BannerViewFactory bannerFactory;

	/**
	 * Index of the banner in the combined list; wrapped row i appears at i when i < bannerPosition
	 * and at i + 1 otherwise.
	 */
	protected final int bannerPosition;

	private final String place;

	protected final String bannerGuid;

	protected final String slotPostfix;

	public SingleFixedBannerAdheseListAdsAdapterWrapper(
			final Activity activity, final String place,
			final BannerViewFactory bannerFactory, BaseAdapter adapter,
			int bannerFirstOccurencePosition, final String bannerGuid) {
		super();

		// Passing a new Exception logs the stack trace of whoever created the wrapper.
		LogWrapper.d(TAG,
				"created: " + count++ + " place: " + place + " activity: "
						+ activity.hashCode(), new Exception());

		this.activity = activity;
		this.bannerFactory = bannerFactory;
		// TODO check and throw exception or filter out values of not in [0,
		// maxcount]
		this.bannerPosition = bannerFirstOccurencePosition;

		this.place = place;

		this.bannerGuid = bannerGuid;

		// TODO check and throw exception if null
		this.slotPostfix = StandardApplication
				.getServerString(R.string.adhese_adstype_inlist);

		// Clearing here drops whatever banners the cache instance holds, so each new wrapper
		// starts loading afresh.
		this.cache = BannerCache.getInstance();

		cache.clear();

		this.wrappedAdapter = adapter;
		wrapperAdapterDataSetObserver = new WrapperAdapterDataSetObserver();

		// With a null adapter, getCount returns 0, so the list asks for no rows.
		if (wrappedAdapter != null)
			wrappedAdapter.registerDataSetObserver(wrapperAdapterDataSetObserver);
	}

	/**
	 * Example: with 10 wrapped rows and bannerPosition 3, this returns 11. With bannerPosition 10
	 * the banner becomes the last row, and still 11. With bannerPosition 11 no banner fits and
	 * this returns 10. An empty wrapped list gives 0, never a lone banner, and a configured banner
	 * count of 0 or less also suppresses the banner.
	 */
	@Override
	public int getCount() {
		int count = 0;

		if (wrappedAdapter != null && wrappedAdapter.getCount() != 0) {
			// as list could be null of cache - so take count from wrapped
			// adapter; per request there is only 1 banner (data object) but
			// view count is changing regarding how many banners are needed
			count = wrappedAdapter.getCount();
			if (bannerPosition <= count
					&& StandardApplication
							.getServerInteger(R.integer.adhese_number_of_banners) > 0) {
				count++;
			}
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		LogWrapper.d(TAG, "getItem for pos: " + position);
		Object item = getItemFiltered(position);
		return item;
	}

	/**
	 * Returns null for the banner row itself, since it has no data item.
	 */
	private Object getItemFiltered(int position) {
		/** Stub banner adapter to take one banner between the entries */
		Object result = null;

		if (position < bannerPosition) {
			result = wrappedAdapter.getItem(position);
		} else if (position > bannerPosition) {
			result = wrappedAdapter.getItem(position - 1);
		}

		return result;
	}

	@Override
	public long getItemId(int position) {
		// The banner row reports id 0.
		long id = 0;

		if (position < bannerPosition) {
			id = wrappedAdapter.getItemId(position);
		} else if (position > bannerPosition) {
			id = wrappedAdapter.getItemId(position - 1);
		}

		return id;
	}

	@Override
	public int getViewTypeCount() {
		// The extra type is reserved for the banner row: with 2 wrapped types this returns 3, and
		// the banner uses type 2.
		return (wrappedAdapter != null ? wrappedAdapter.getViewTypeCount() : 1) + 1;
	}

	@Override
	public int getItemViewType(int position) {
		int posFiltered = filterPositionInternal(position);
		if (posFiltered == -1) {
			return getViewTypeCount() - 1;
		}
		return wrappedAdapter.getItemViewType(posFiltered);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogWrapper.d(TAG, "getView for pos: " + position);
		View result = getViewFiltered(position, convertView, parent);
		return result;
	}

	private View getViewFiltered(int position, View convertView,
			ViewGroup parent) {
		View result = null;

		// For wrapped rows, convertView is passed through unchanged. That is safe only because the
		// banner has its own view type, so ListView recycles views within a type.
		if (position < bannerPosition) {
			// take values from list adapter
			result = wrappedAdapter.getView(position, convertView, parent);
		} else if (position > bannerPosition) {
			// take values from list adapter
			result = wrappedAdapter.getView(position - 1, convertView, parent);
		} else {
			// The loader is configured with this wrapper's factory and cache on every bind, before
			// bindBannerToList, so each bind uses this wrapper's own factory and cache.
			BannerLoader bannerLoader = BannerLoader.getInstance();
			bannerLoader.setBannerViewFactory(bannerFactory);
			bannerLoader.setBannerCache(cache);

			BannerLoader.BindBannerResult bbr = bannerLoader.bindBannerToList(activity,
					wrappedAdapter, position, place, bannerGuid, slotPostfix,
					null);

			result = bbr.getView();

			// Falls back to an empty View so that getView never returns null to the list.
			if (result == null) {
				result = new View(activity);
			}
		}

		return result;
	}

	@Override
	public int filterPosition(int position) {
		int result;

		int posFiltered = filterPositionInternal(position);

		if (posFiltered != -1) {
			if (wrappedAdapter instanceof AdapterSupportsPositionFiltering) {
				AdapterSupportsPositionFiltering pF = (AdapterSupportsPositionFiltering) wrappedAdapter;
				result = pF.filterPosition(posFiltered);
			} else {
				result = posFiltered;
			}
		} else {
			result = -1;
		}

		return result;
	}

	/**
	 * Filtered position for indexing at wrapped adapter if ads access is
	 * provided.
	 * 
	 * @param position
	 * @return -1 if banner display is requested, the position in the wrapped
	 *         adapter else
	 */
	private int filterPositionInternal(int position) {
		// Example with bannerPosition 3: 2 stays 2, 4 becomes 3, and 3 becomes -1.
		if (position < bannerPosition) {
			// default orientation
		} else if (position > bannerPosition) {
			position = (position - 1);
		} else {
			position = -1; // indicating, that banner display is requested
		}

		return position;
	}

	/**
	 * Moves the observer from the old adapter to the new one so that events from the old adapter
	 * stop arriving. A null adapter throws NullPointerException at the register call.
	 */
	public void changeWrappedAdapter(BaseAdapter adapter) {
		if (wrappedAdapter != null) {
			wrappedAdapter
					.unregisterDataSetObserver(wrapperAdapterDataSetObserver);
			wrappedAdapter = null;
		}

		wrappedAdapter = adapter;
		wrappedAdapter.registerDataSetObserver(wrapperAdapterDataSetObserver);

		notifyDataSetChanged();
	}

	public BaseAdapter getWrappedAdapter() {
		return wrappedAdapter;
	}

	/**
	 * Empties the cache shared with the loader, so the next bind of the banner row has to fetch
	 * the ad again.
	 */
	public void clearCache() {
		cache.clear();
	}

	/**
	 * Relays the wrapped adapter's events to this wrapper's own observers, since the list only
	 * watches the wrapper.
	 */
	private final class WrapperAdapterDataSetObserver extends DataSetObserver {
		public WrapperAdapterDataSetObserver() {
			super();
		}

		@Override
		public void onChanged() {
			super.onChanged();
			SingleFixedBannerAdheseListAdsAdapterWrapper.this
					.notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
			SingleFixedBannerAdheseListAdsAdapterWrapper.this
					.notifyDataSetInvalidated();
		}
	}
}
