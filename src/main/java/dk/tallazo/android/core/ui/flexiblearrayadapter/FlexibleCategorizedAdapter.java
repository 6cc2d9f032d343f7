/*
 * Builds a flat list adapter from an ordered set of categories, where each position holds either a
 * category or one of its children. createAdapter walks the categories once to fill the item list
 * and a TreeMap of each category's start position. It then builds the adapter and lets every
 * category add its layout ids to the shared layout-type map. Every per-position lookup finds the
 * owning category through that TreeMap. A Category item uses the category's own settings, and any
 * other item uses the settings the category gives its children.
 */
package dk.tallazo.android.core.ui.flexiblearrayadapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class FlexibleCategorizedAdapter extends FlexibleArrayAdapter<Object> {

    /**
     * Categories mapped by their start position in the flattened item list
     */
    protected TreeMap<Integer, Category> index2categoryMap;
    /**
     * A map with layout ids mapped to view type values, filled by the categories
     */
    protected HashMap<Integer, Integer> layoutId2layoutTypeMap = new HashMap<Integer, Integer>();
    /**
     * Handed to the superclass because resources are served by this class's own
     * getResourceForViewIdAndPosition(int, int) override; the stub answers null for every lookup.
     */
    private static FlexibleArrayAdapterResourceProviderWithPreCache providerStub = new FlexibleArrayAdapterResourceProviderWithPreCache() {
        
        @Override
        public ResourceWrapper getResourceForViewIdAndPosition(int viewId, int position, Object item) {
            return null;
        }
        
    };

    public static FlexibleCategorizedAdapter createAdapter(Context ctx, Category[] categories, boolean doPreCache) {
        return createAdapter(ctx, Arrays.asList(categories), doPreCache);
    }

    /**
     * Categories are visited in iteration order, so that order fixes both the list order and the
     * start indexes.
     */
    public static FlexibleCategorizedAdapter createAdapter(Context ctx, Collection<Category> categoryCollection, boolean doPreCache) {
        ArrayList<Object> objectList = new ArrayList<Object>();
        TreeMap<Integer, Category> index2categoryMap = new TreeMap<Integer, Category>();
        int index = 0;
        for (Category category : categoryCollection) {
            index2categoryMap.put(index, category);
            // The next start index grows by the count this call returns, so with counts 4 and 5
            // the keys are 0, 4 and 9. A category whose call returns 0 shares its key with the
            // next category, and put keeps only the later one.
            index += category.addVisibleChildrenToCollection(objectList);
        }
        FlexibleCategorizedAdapter adapter = new FlexibleCategorizedAdapter(ctx, objectList.toArray(new Object[objectList.size()]), index2categoryMap, doPreCache);
        // This runs only after construction because it writes into the new adapter's own
        // layout-type map, which getItemViewType and getViewTypeCount read.
        for (Category category : categoryCollection) {
            category.fillLayoutTypes(adapter.layoutId2layoutTypeMap);
        }
        return adapter;
    }

    protected FlexibleCategorizedAdapter(Context ctx,
            Object[] objects,
            TreeMap<Integer, Category> index2categoryMap,
            boolean doPreCache) {
        super(ctx, objects, 0, null, providerStub, doPreCache);
        this.index2categoryMap = index2categoryMap;
    }

    @Override
    public int getItemLayoutId(int position) {
        Object obj = objectList.get(position);
        int titleLayoutId;
        // A Category entry gets its title layout, and any other entry gets the children layout of
        // the category whose range holds the position.
        if (obj instanceof Category) {
            titleLayoutId = ((Category) obj).getTitleLayoutId();
        } else {
            Category category = findCategoryByItemPosition(position);
            titleLayoutId = category.getChildrenLayoutId();
        }
        return titleLayoutId;
    }

    @Override
    public int[] getViewsToUpdate(int position) {
        Object obj = objectList.get(position);
        int[] itemsToUpdate;
        if (obj instanceof Category) {
            itemsToUpdate = ((Category) obj).getItemsToUpdate();
        } else {
            Category category = findCategoryByItemPosition(position);
            itemsToUpdate = category.getChildrenItemsToUpdate();
        }
        return itemsToUpdate;
    }

    @Override
    public List<Integer> getClickListeningViewIdList(int position) {
        Object obj = objectList.get(position);
        List<Integer> clickListeningViewIdList;
        if (obj instanceof Category) {
            clickListeningViewIdList = ((Category) obj).getClickListeningViewIdList();
        } else {
           Category category = findCategoryByItemPosition(position);
           clickListeningViewIdList = category.getChildrenClickListeningViewIdList();
        }
        return clickListeningViewIdList;
    }

    @Override
    public ItemClickListener getItemClickListener(int position) {
        Object obj = objectList.get(position);
        ItemClickListener clickListener;
        if (obj instanceof Category) {
            clickListener = ((Category) obj).getClickListener();
        } else {
            Category category = findCategoryByItemPosition(position);
            clickListener = category.getChildrenClickListener();
        }
        return clickListener;
    }

    @Override
    public ResourceWrapper getResourceForViewIdAndPosition(int position, int id) {
        Object obj = objectList.get(position);
        ResourceWrapper resourceWrapper;
        if (obj instanceof Category) {
            resourceWrapper = ((Category) obj).getResourceWrapper(id);
        } else {
           // The start index lets the category turn the list position into a child offset: with a
           // start of 4, position 6 is passed together with 4.
           int categoryStartIndex = findCategoryIndexByItemPosition(position);
           Category category = findCategoryByItemPosition(position);
           resourceWrapper = category.getChildResourceWrapper(categoryStartIndex, position, id);
        }
        return resourceWrapper;
    }

    @Override
    public int getItemViewType(int position) {
        // Every layout id returned by getItemLayoutId has to be in the map that the categories
        // filled in createAdapter.
        return layoutId2layoutTypeMap.get(getItemLayoutId(position));
    }

    @Override
    public int getViewTypeCount() {
        int viewTypeCount = layoutId2layoutTypeMap.size();
        // An empty map still reports one view type, so the count is never below 1.
        if (viewTypeCount < 1) viewTypeCount = 1;
        return viewTypeCount;
    }

    public Category findCategoryByItemPosition(int position) {
        // For a position below the first key the index is -1, which has no entry, so the result is
        // null.
        return index2categoryMap.get(findCategoryIndexByItemPosition(position));
    }

    public int findCategoryIndexByItemPosition(int position) {
        // if no start index found discard it by returning negative invalid value
        int result = -1;
        // find the highest category start index not greater than the given position
        Collection<Integer> categoryIndexes = index2categoryMap.keySet();
        // TreeMap keys come in ascending order, so the loop keeps the last key not above the
        // position. With keys 0, 4 and 9, position 6 keeps 0 and then 4, and stops at 9, giving 4.
        for (Integer integer : categoryIndexes) {
            int index = integer.intValue();
            if (position < index) {
                break;
            }
            result = index;
        }
        return result;
    }

}
