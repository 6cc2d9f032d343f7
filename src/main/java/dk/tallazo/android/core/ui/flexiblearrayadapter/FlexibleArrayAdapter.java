package dk.tallazo.android.core.ui.flexiblearrayadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import dk.tallazo.android.adapters.AdapterDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * This is a more flexible alternative to using the ArrayAdpater. It is;
 * <ul>
 * <li>
 * caching resources based on ViewId and View position, when the resource provider supports it
 * </li>
 * <li>
 * flexible with different layout and number of UI elements for each view being displayed.
 * </li>
 * <li>
 * flexible with several click listeners for each view type
 * </li>
 * </ul>
 * <strong>Usage description:</strong>
 * <p>
 * Create a generic FlexibleArrayAdapter with a {@link FlexibleArrayAdapterResourceProvider},
 * that creates a fitting {@link ResourceWrapper} for each view displayed. The adapter holds the elements
 * and the corresponding layout id, with the views to update.
 * </p> 
 * <p> 
 * Furthermore you can add click listeners to views by supplying the adapter a list of view ids
 * (setClickListeningViewIds(ItemClickListener, int...)), onto which an ItemClickListener would then
 * reflect a click, and get the item clicked.
 * </p>
 * <p>
 * To use different layouts, views to update or click listeners per item, override
 * getItemLayoutId(int), getViewsToUpdate(int), getClickListeningViewIdList(int) and getItemClickListener(int).
 * </p>
 *
 */
public class FlexibleArrayAdapter<T> extends ArrayAdapter<T> implements AdapterDelegate {

	protected int itemLayoutId;
	protected int[] viewsToUpdate;
	protected List<T> objectList;

	protected List<Integer> clickListeningViewIdList;
	protected ItemClickListener itemClickListener;

	protected LayoutInflater layoutInflater;

	protected HashSet<Integer> viewsToIgnorePreCache = new HashSet<Integer>();
	protected FlexibleArrayAdapterResourceProvider resourceProvider;

	protected boolean doPreCache;
	/**
	 * One static single-thread executor is shared by all adapters. Pre-cache runs from different
	 * adapters therefore run one after another, never in parallel.
	 */
	protected static final Executor executor = Executors.newSingleThreadExecutor();

	/**
	 * The adapter constructor. The adapter has a list of items, that matches a layout and a number of views to be display,and a resource provider tied to this.
	 * @param ctx An android context.
	 * @param objectList The objects being displayed.
	 * @param itemLayoutId The layout id for displaying the a particular element.
	 * @param viewsToUpdate The views on the itemLayoutId for displaying data for the element.
	 * @param resourceProvider A resource provider for the element(s).
	 * @param doPreCache Pre-cache the resources for every position in background .
	 */
	public FlexibleArrayAdapter(Context ctx, List<T> objectList, int itemLayoutId, int[] viewsToUpdate, FlexibleArrayAdapterResourceProvider resourceProvider, boolean doPreCache) {
		// Passing objectList makes ArrayAdapter's add, insert, remove and clear change this same
		// list. getView is overridden, so ArrayAdapter's own view creation is not used.
		super(ctx, itemLayoutId, android.R.layout.simple_list_item_1, objectList);
		this.objectList = objectList;
		this.itemLayoutId = itemLayoutId;
		this.viewsToUpdate = viewsToUpdate;
		this.resourceProvider = resourceProvider;
		this.layoutInflater = LayoutInflater.from(ctx);
		this.doPreCache = doPreCache;

		// Pre-caching requires a provider that declares the marker interface. A provider without
		// it fails here rather than later on the background thread.
		if(doPreCache && !(resourceProvider instanceof FlexibleArrayAdapterResourceProviderWithPreCache)) {
			throw new IllegalArgumentException(
					"The resource provider supplied should implement FlexibleArrayAdapterResourceProviderWithPreCache and support pre-caching correspondingly");
		}

	}

	/**
	 * Wraps the abstract list constructor.
	 * 
	 * @see {@link dk.tallazo.android.core.ui.flexiblearrayadapter.FlexibleArrayAdapter#FlexibleArrayAdapter(Context, List, int, int[] , FlexibleArrayAdapterResourceProvider )}
	 */
	public FlexibleArrayAdapter(Context ctx, T[] objects, int itemLayoutId, int[] viewsToUpdate, FlexibleArrayAdapterResourceProvider resourceProvider) {
		this(ctx, objects, itemLayoutId, viewsToUpdate, resourceProvider, false);
	}

	/**
	 * Wraps the abstract list constructor.
	 * 
	 * @see {@link dk.tallazo.android.core.ui.flexiblearrayadapter.FlexibleArrayAdapter#FlexibleArrayAdapter(Context, List, int, int[] , FlexibleArrayAdapterResourceProvider )}
	 */
	public FlexibleArrayAdapter(Context ctx, T[] objects, int itemLayoutId, int[] viewsToUpdate, FlexibleArrayAdapterResourceProvider resourceProvider, boolean doPreCache) {
		// The array is copied because Arrays.asList is fixed-size, and ArrayAdapter's add and
		// remove would throw UnsupportedOperationException on it.
		this(ctx, new ArrayList<T>(Arrays.asList(objects)), itemLayoutId, viewsToUpdate, resourceProvider, doPreCache);
	}

	public FlexibleArrayAdapter(Context ctx, List<T> objects, int itemLayoutId, int[] viewsToUpdate, FlexibleArrayAdapterResourceProvider resourceProvider) {
		this(ctx, objects, itemLayoutId, viewsToUpdate, resourceProvider, false);
	}

	@Override
	public View getView(final int position, View itemView, ViewGroup parent) {
		// Start pre-caching in background on the first call
		if (doPreCache) {
			synchronized (this) {
				// The flag is checked again and cleared inside the lock, so two concurrent first
				// calls cannot both start pre-caching.
				if (doPreCache) {
					doPreCache = false;
					startPreCache();
				}
			}
		}

		final int[] viewsToUpdate = getViewsToUpdate(position);
		final List<Integer> clickListeningViewIdList = getClickListeningViewIdList(position);
		final ItemClickListener itemClickListener = getItemClickListener(position);

		
		final ViewHolder holder;
		// recallView returns null for any id not remembered at inflation. A recycled view from
		// another layout is therefore not reused, and a new view is inflated instead.
		final int layoutId = getItemLayoutId(position);
		if (itemView == null || ((ViewHolder) itemView.getTag()).layoutId != layoutId) {
			// The view is inflated without a parent, so the layout params on the item layout's
			// root are not applied.
			itemView = layoutInflater.inflate(layoutId, null);
			holder = new ViewHolder();
			holder.layoutId = layoutId;
			for (int viewId : viewsToUpdate) {
				View view = itemView.findViewById(viewId);
				holder.rememberView(viewId, view);
			}
			// Remember the click listening views (if any) on init
			if (clickListeningViewIdList != null && clickListeningViewIdList.size() > 0 && itemClickListener != null) {
				for (Integer clickListeningId : clickListeningViewIdList) {
					View view = itemView.findViewById(clickListeningId);
					holder.rememberView(clickListeningId, view);
				}
			}
			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}

		// Using resource caching
		for (int viewId : viewsToUpdate) {
			View view = holder.recallView(viewId);
			// A provider that returns null makes this throw.
			ResourceWrapper rw = getResourceForViewIdAndPosition(position, viewId);
			rw.fillView(view); // fillView is now called on recycled views.
		}


		// Bind the click listeners to the remembered views for this position
		if (clickListeningViewIdList != null && clickListeningViewIdList.size() > 0 && itemClickListener != null) {
			for (Integer clickListeningId : clickListeningViewIdList) {
				View view = holder.recallView(clickListeningId);
				if (view == null) {
					view = itemView.findViewById(clickListeningId);
					holder.rememberView(clickListeningId, view);
				}
				final View finalView = view;
				// A new listener is bound on every call, replacing the one from the position this
				// recycled view showed before. Clicks therefore report the current position.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						itemClickListener.onItemElementClicked(finalView.getId(), position, objectList.get(position)); 
					}
				});
			}
		}
		return itemView;
	}

	/** The items come with the constructor, so no first load is still to come. */
	@Override
	public boolean isFrstRun() {
		return false;
	}

	@Override
	public void add(T object) {
		// The object is usually not in the list yet, so indexOf gives -1 and the whole cache is
		// cleared. If an equal object is already present, only positions from its first index on
		// are cleared.
		synchronized (objectList) {
			int index = objectList.indexOf(object);
			clearProviderCache(index);
			super.add(object);
		}
	}

	@Override
	public void clear() {
		synchronized (objectList) {
			clearProviderCache(0);
			super.clear();
		}
	}


	@Override
	public void insert(T object, int index) {
		// Entries from index on are dropped because the items there shift up by one.
		synchronized (objectList) {
			clearProviderCache(index);
			super.insert(object, index);
		}
	}

	@Override
	public void remove(T object) {
		// Later items shift down, so the cache is cleared from the removed index on. An absent
		// object gives -1, which clears everything.
		synchronized (objectList) {
			int index = objectList.indexOf(object);
			clearProviderCache(index);
			super.remove(object);
		}
	}


	/**
	 * Sets a click event handler for specific views on the item. 
	 * 
	 * @param clickListeningViewIds A list of viewIds, for listening on position click
	 */
	public void setClickListeningViewIds(ItemClickListener itemClickListener, int... clickListeningViewIds) {
		this.itemClickListener = itemClickListener;
		if (clickListeningViewIdList == null) {
			// The existing list is cleared and reused. A list handed in earlier through
			// setClickListeningViewIdList is emptied as well.
			clickListeningViewIdList = new ArrayList<Integer>(clickListeningViewIds.length);
		} else {
			clickListeningViewIdList.clear();
		}
		for (int viewId : clickListeningViewIds) {
			clickListeningViewIdList.add(viewId);
		}
	}

	/**
	 * @see {@link FlexibleArrayAdapter#setClickListeningViewIds(ItemClickListener, int...)}
	 * 
	 * @param clickListeningViewIds A list of viewIds, for listening on position click
	 */
	public void setClickListeningViewIdList(ItemClickListener itemClickListener, List<Integer> clickListeningViewIds) {
		this.itemClickListener = itemClickListener;
		// The caller's list itself is stored, so later changes to it affect the views bound
		// afterwards.
		this.clickListeningViewIdList = clickListeningViewIds;
	}

	/**
	 * Sets a list of viewIds to be ignored by the pre-cache. This is e.g for ImageButton, that are being pressed.
	 * @param viewIdsToIgnorePreCache View ids that should be ignored.
	 */
	public void setIgnorePreCacheViews(int[] viewIdsToIgnorePreCache) {
		for (int viewId : viewIdsToIgnorePreCache) {
			viewsToIgnorePreCache.add(viewId);
		}
	}

	/**
	 * Override this method, if the layoutId is different for different types of elements
	 * @param position The position of the element.
	 * @return the layout id for the view at position
	 */
	public int getItemLayoutId(int position) {
		return itemLayoutId; // just return if the layout id is same everywhere
	}

	/**
	 * Override this method, if the views to update are different for different types of elements
	 * @param position The position of the element.
	 * @return the views to update for the view at position
	 */
	public int[] getViewsToUpdate(int position) {
		return viewsToUpdate; // just return views to update, if it is the same every where.
	}

	/**
	 * Override this method, if the click listeners id's is different for different types of elements
	 * @param position The position of the element.
	 * @return the views to add the click listeners to.
	 */
	public List<Integer> getClickListeningViewIdList(int position) {
		return clickListeningViewIdList; 
	}


	/** 
	 * Override this method, if the click listener is different for different types of elements
	 * @param position The position of the element.
	 * @return the click listener to use
	 */
	public ItemClickListener getItemClickListener(int position) {
		return itemClickListener; 
	}


	/**
	 * Create would be more correct to call, but to be in line with the adapter method names (getView) it is called get.
	 * @param position The position of the element.
	 * @param viewId The view to create a ResourceWrapper for.
	 * @return the specific ResourceWrapper for viewId on position
	 */
	public ResourceWrapper getResourceForViewIdAndPosition(int position, int viewId) {
		return resourceProvider.getResourceForViewIdAndPosition(viewId, position, objectList.get(position));
	}


	/**
	 * This runs on the executor thread and only fills the provider cache; no views are touched.
	 * The provider must accept calls off the UI thread. Ignored view ids are created on demand in
	 * getView.
	 */
	protected void doPreCache() {
		int objCount = getCount();
		for (int i = 0; i < objCount; i++) {
			synchronized (objectList) {
				if (i >= getCount()) {
					break;
				}
				for (int viewId : getViewsToUpdate(i)) {
					if (!viewsToIgnorePreCache.contains(viewId)) {
						getResourceForViewIdAndPosition(i, viewId);
					}
				}
			}
		}
	}

	private void startPreCache() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				doPreCache();
			}
		});
	}

	private void clearProviderCache(int fromIndex) {
		// Only the abstract provider keeps a cache. Other providers are left untouched.
		if (resourceProvider instanceof FlexibleArrayAdapterAbstractResourceProvider) {
			((FlexibleArrayAdapterAbstractResourceProvider) resourceProvider).clearCache(fromIndex);
		}
	}

	
	public interface ItemClickListener {
		void onItemElementClicked(int viewId, int position, Object item);
	}

	/**
	 * A simple view holder class to remember individual views for a given viewId in a item. 
	 *
	 */
	class ViewHolder {
		private HashMap<Integer, View> idToViewsMap = new HashMap<Integer, View>();
		int layoutId;
		public void rememberView(int viewId, View view) {
			idToViewsMap.put(viewId, view);
		}

		public View recallView(int viewId) {
			return idToViewsMap.get(viewId);
		}
	}


}
