package dk.tallazo.android.core.ui.flexiblearrayadapter;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A simple resource provider base that keeps a HashMap of the ResourceWrappers created by the subclass,
 * keyed by position and viewId, so each ResourceWrapper is created only once until the cache is cleared.
 *
 */
public abstract class FlexibleArrayAdapterAbstractResourceProvider implements FlexibleArrayAdapterResourceProviderWithPreCache {

	/**
	 * The outer key is the position and the inner key is the view id. Inner maps are created on
	 * first use for each position.
	 */
	private HashMap<Integer, HashMap<Integer, ResourceWrapper>> position2Id2ResourceMapMap = new HashMap<Integer, HashMap<Integer, ResourceWrapper>>();

	@Override
	public ResourceWrapper getResourceForViewIdAndPosition(int viewId, int position, Object item) {
		final HashMap<Integer, HashMap<Integer, ResourceWrapper>> theBigMap = position2Id2ResourceMapMap;

		if (!theBigMap.containsKey(position)) {
			theBigMap.put(position, new HashMap<Integer, ResourceWrapper>());
		}

		final HashMap<Integer, ResourceWrapper> theSmallMap = theBigMap.get(position);

		if (!theSmallMap.containsKey(viewId)) {
			// In the case there is no resource we must create one
			// for the given viewId
			ResourceWrapper resourceWrapper = createResourceForViewIdAndPosition(viewId, position, item);
			// A null wrapper is rejected rather than cached, so this provider never returns null.
			if (resourceWrapper != null) {
				theSmallMap.put(viewId, resourceWrapper);
			} else {
				throw new NullPointerException("Null was passed as resource wrapper for position " + position + ", viewId " + viewId + ", item " + item);
			}
		}

		final ResourceWrapper resourceWrapper = theSmallMap.get(viewId);
		return resourceWrapper;
	}

	/**
	 * @param dataChangeFromPosition Clear cache starting from this position.
	 */
	void clearCache(int dataChangeFromPosition) {
		// Every position at or above the given one is removed, so 0 or -1 clears everything.
		// Example: with positions 0 to 5 cached, clearCache(3) keeps 0, 1 and 2.
		for (Iterator<Integer> iterator = position2Id2ResourceMapMap.keySet().iterator(); iterator.hasNext();) {
			Integer position = iterator.next();
			if (position >= dataChangeFromPosition) {
				iterator.remove();
			}
		}
	}

	/**
	 * Subclass defines a create Resource wrapper in terms of viewId and position.
	 * @param viewId The view id.
	 * @param position The position.
	 * @param item The specific item on the position.
	 * @return The resource wrapper; must not be null.
	 */
	public abstract ResourceWrapper createResourceForViewIdAndPosition(int viewId, int position, Object item);

}
