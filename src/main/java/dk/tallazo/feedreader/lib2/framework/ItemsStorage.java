/*
 * Keeps each feed's items in a TreeSet ordered by the items' own comparison, plus a last-change
 * time per feed. FeedAsyncTaskLoader adds loaded lists here. Readers fetch an item by its position
 * in that order, a copied list or a count. A feed need not be added first, because adding an item
 * creates the feed's set.
 */
package dk.tallazo.feedreader.lib2.framework;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;
import dk.tallazo.feedreader.lib2.model.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Used to store feeds items.
 */
public class ItemsStorage implements Service {

    private static final String TAG = ItemsStorage.class.getSimpleName();

    /**
     * Items must be comparable to each other, because TreeSet orders them and detects duplicates
     * by comparison, not by equals.
     */
    Map<String, SortedSet<INewsArticleItem>> storageDMap = new HashMap<String, SortedSet<INewsArticleItem>>();

    Map<String, Long> storageUpdateTimestamp = new HashMap<String, Long>();

    public ItemsStorage() {
    }

    /**
     * Does nothing for a known feed; a new feed starts empty with timestamp 0.
     */
    public void addFeed(final String feedId) {
        if (!storageDMap.containsKey(feedId)) {
            SortedSet<INewsArticleItem> set = new TreeSet<INewsArticleItem>();
            storageDMap.put(feedId, set);
            storageUpdateTimestamp.put(feedId, 0L);
        }
    }

    public void addItemsToFeed(final String feedId, List<? extends Item> items) {
        LogWrapper.w(TAG, "items.size = " + items.size());
        for (Item item : items) {
            addItemToFeed(feedId, item);
        }
    }

    public void cleanFeed(final String feedId) {
        // Only the items are removed; the timestamp entry stays, so getLastUpdateTimestamp still
        // reports the last addition.
        storageDMap.remove(feedId);
    }

    public void addItemToFeed(final String feedId, final Item item) {
        LogWrapper.d(TAG, "addItemToFeed: ");
        SortedSet<INewsArticleItem> set;
        if (!storageDMap.containsKey(feedId)) {
            set = new TreeSet<INewsArticleItem>();
            storageDMap.put(feedId, set);
        } else {
            set = storageDMap.get(feedId);
        }

        if (set != null) {
            // A duplicate by comparison is logged and skipped, but the timestamp below is still
            // refreshed.
            if (set.contains(item)) {
                LogWrapper.w(TAG, String.format("Item already present in feed: %s; itemId: %s", feedId.toString(), item.getId()));
            } else {
                // The item must also be an INewsArticleItem, or this cast throws
                // ClassCastException.
                set.add((INewsArticleItem) item);
            }
            storageUpdateTimestamp.put(feedId, System.currentTimeMillis());
        }

    }

    /**
     * @param feedId
     * @param index  of item in collection
     */
    public Item getItemFromFeed(final String feedId, final int index) {
        Item retVal = null;

        if(index >= 0 && storageDMap.containsKey(feedId)) {
            final SortedSet<INewsArticleItem> set = storageDMap.get(feedId);
            if (set != null) {
                LogWrapper.w(TAG, "index = " + index + "set.size() = " + set.size());
                if(index < set.size()) {
                    // The set is copied on each call so the index counts in sort order; for a set
                    // of 3, index 2 gives the last item, and index 3 or -1 gives null.
                    final List<INewsArticleItem> list = new ArrayList<INewsArticleItem>(set);
                    retVal = list.get(index);
                } else{
                    LogWrapper.w(TAG, "index > set.size()");
                    retVal = null;
                }
            }
        }
        return retVal;
    }

    public List<?extends Item> getItemsOfFeed(String feedId) {
        // Unknown feeds give an empty list; known feeds give a copy, so callers cannot change the
        // stored set through it.
        List<? extends Item> retVal = Collections.emptyList();
        if(storageDMap.containsKey(feedId)) {
            final List<? extends Item> list = new ArrayList<INewsArticleItem>(storageDMap.get(feedId));
            retVal = list;
        }
        return retVal;
    }

    public int getItemsCount(String feedId) {
        if (storageDMap.containsKey(feedId)) {
            final SortedSet<? extends Item> set = storageDMap.get(feedId);
            if (set != null)
                return set.size();
        }
        return 0;
    }

    public long getLastUpdateTimestamp(String feedId) {
        // 0 means the feed was never touched, or was only registered with addFeed.
        long retVal = 0;
        final Long timestamp = storageUpdateTimestamp.get(feedId);
        if (timestamp != null) {
            retVal = timestamp;
        }
        return retVal;
    }
}
