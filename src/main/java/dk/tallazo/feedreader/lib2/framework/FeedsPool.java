/*
 * Holds feed descriptors in registration order and builds each feed's parser on first request,
 * then caches it. It also merges the descriptors with per-feed local settings, an enabled flag and
 * a display order, stored in two shared-preference files. getFilteredFeedsMap reads those files
 * and saveSettingsForFeedsList writes them, both keyed by feed id.
 */
package dk.tallazo.feedreader.lib2.framework;

import android.content.Context;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.properties.SharedPreferencesPersister;
import dk.tallazo.feedreader.lib2.FeedLibrary;
import dk.tallazo.feedreader.lib2.model.FeedDescriptor;
import dk.tallazo.feedreader.lib2.model.FeedParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FeedsPool implements Service {
    private static final String TAG = FeedsPool.class.getSimpleName();
    private static final boolean DEFAULT_VALUE_FEED_ENABLED = true;
    /**
     * LinkedHashMap keeps registration order, which becomes the tie-break order after sorting.
     */
    private Map<String, FeedDescriptor> feedsMap = new LinkedHashMap<String, FeedDescriptor>();
    /**
     * Parser cache by feed id; entries are never removed, so a cached parser keeps the descriptor
     * it was built with even if addFeed later replaces that id.
     */
    private Map<String, FeedParser> feedParsersMap = new HashMap<String, FeedParser>();

    public void addFeed(String id, FeedDescriptor feed) {
        feedsMap.put(id, feed);
    }

    public FeedDescriptor getFeedById(String id) {
        return feedsMap.get(id);
    }

    public FeedParser getFeedParserById(String id) throws InstantiationException, IllegalAccessException {
        // Unknown ids return null without caching anything, so a feed added later can still get a
        // parser.
        if (!feedParsersMap.containsKey(id)) {
            if (!feedsMap.containsKey(id)) {
                return null;
            }
            final FeedDescriptor fd = feedsMap.get(id);
            final FeedParser feedParser = createFeedParserForDescriptor(fd);
            feedParsersMap.put(id, feedParser);
        }
        return feedParsersMap.get(id);
    }

    public void saveSettingsForFeedsList(final Context context, final List<SortedFeedDescriptor> localList) {
        if (localList != null) {
            // Enabled flags and orders live in separate preference files named after this class
            // with _Enabled and _Order suffixes; a null list writes nothing.
            final SharedPreferencesPersister feedsSettings_Enabled = new SharedPreferencesPersister(context, FeedsPool.class.getName() + "_Enabled");
            final SharedPreferencesPersister feedsSettings_Order = new SharedPreferencesPersister(context, FeedsPool.class.getName() + "_Order");
            for (final SortedFeedDescriptor item : localList) {
                final String key = item.getId();
                feedsSettings_Enabled.put(key, item.isLocalEnabled());
                feedsSettings_Order.put(key, item.getLocalOrder());
            }
        }
    }

    public LinkedHashMap<String, SortedFeedDescriptor> getFilteredFeedsMap(final Context context, final boolean showDisabled) {
        final SharedPreferencesPersister feedsSettings_Enabled = new SharedPreferencesPersister(context, FeedsPool.class.getName() + "_Enabled");
        final SharedPreferencesPersister feedsSettings_Order = new SharedPreferencesPersister(context, FeedsPool.class.getName() + "_Order");

        final int size = feedsMap.size();
        final List<SortedFeedDescriptor> sortList = new ArrayList<SortedFeedDescriptor>(size);
        final Iterator<Map.Entry<String, FeedDescriptor>> iterator = feedsMap.entrySet().iterator();
        Map.Entry<String, FeedDescriptor> next;
        while (iterator.hasNext()) {
            next = iterator.next();
            if(next != null) {
                final String key = next.getKey();
                final FeedDescriptor value = next.getValue();

                // A saved local flag overrides the descriptor's own getEnabled(); when no flag is
                // saved, the descriptor decides.
                final Boolean localEnabled = (Boolean) feedsSettings_Enabled.get(key, null);
                boolean remoteEnabled = value.getEnabled();

                final boolean isEnabled = (localEnabled != null) ? localEnabled : remoteEnabled;
                if (!showDisabled && !isEnabled)
                    continue;

                // Feeds with no saved order get -1, so they sort before any feed whose order is 0
                // or more.
                final int id = (Integer) feedsSettings_Order.get(key, -1);
                sortList.add(new SortedFeedDescriptor(isEnabled, id, value));
            }
        }
        // Collections.sort is stable, so feeds with equal orders keep registration order. Example:
        // A unsaved (-1), B order 2 and C order 0 come out as A, C, B.
        Collections.sort(sortList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                final SortedFeedDescriptor lft = (SortedFeedDescriptor) lhs;
                final SortedFeedDescriptor rgh = (SortedFeedDescriptor) rhs;

                return lft.getLocalOrder() - rgh.getLocalOrder();
            }
        });

        // Rekeyed by each descriptor's id; the LinkedHashMap keeps the sorted order for iteration.
        final LinkedHashMap<String, SortedFeedDescriptor> sortedMap = new LinkedHashMap<String, SortedFeedDescriptor>(sortList.size());
        for (SortedFeedDescriptor sfd : sortList) {
            sortedMap.put(sfd.getId(), sfd);
        }
        return sortedMap;
    }

    public Collection<? extends FeedDescriptor> getFeedsList() {
        // A live view, so later addFeed calls show up in it.
        return feedsMap.values();
    }

    private FeedParser createFeedParserForDescriptor(final FeedDescriptor fd) throws InstantiationException, IllegalAccessException {
        LogWrapper.d(TAG, fd.getFeedFormat());
        // A format with no registered parser class makes the lookup return null, and this line
        // then throws NullPointerException; the class also needs an accessible no-argument
        // constructor.
        final FeedParser feedParser = FeedLibrary.getFeedParserClassById(fd.getFeedFormat()).newInstance();
        feedParser.setFeedDescriptor(fd);
        return feedParser;
    }

}
