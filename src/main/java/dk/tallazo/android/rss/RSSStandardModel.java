/*
 * Maps paths of nested tag names to the entities a parser should fill, using two tables:
 * channel-level entries under rss/channel and item-level entries under rss/channel/item. Standard
 * tag names come by reflection from the public constants of RSSModel. They start as identity pairs
 * in two bidirectional maps, keyed by the tag a feed uses and valued by the standard name.
 * initTagSequence2entityMaps turns those maps into the path tables, each tag-name override
 * rebuilds them, and matchEntity looks up the path of tags currently open. The static
 * standard-name maps are built at the first construction and shared by later instances.
 */
package dk.tallazo.android.rss;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.utils.collections.BidirHashMap;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RSSStandardModel implements RSSModel {
    private static final String LOG_TAG = RSSStandardModel.class.getSimpleName();

    /**
     * Channel-level table: three-tag paths to entity info with both flags false; matchEntity
     * checks it first.
     */
    private HashMap<TagSequence, EntityInfo> tagSequence2rssEntityInfoMap;
    /**
     * Item-level table: the three-tag item delimiter path plus four-tag paths below it, all
     * flagged item-level.
     */
    private HashMap<TagSequence, EntityInfo> tagSequence2itemEntityInfoMap;

    /**
     * Identity map (tag to same tag) of the standard names allowed at channel level; it seeds each
     * instance's channel override map.
     */
    private static HashMap<String, String> standardRssTagNamingMap;

    /**
     * Identity map of the standard names allowed at item level; it seeds each instance's item
     * override map.
     */
    private static HashMap<String, String> standardItemTagNamingMap;

    /**
     * Constant field name to the string of its value, filled lazily.
     */
    private static HashMap<String, String> fieldName2standardTagMap;

    /**
     * On first call, reads every public field of RSSModel as a static value and caches the result.
     * A field that fails to read is logged and left out while the rest are kept; a null value
     * fails at toString.
     */
    private static HashMap<String, String> getFieldName2standardTagMap() {
        if (fieldName2standardTagMap == null) {
            final Field[] fields = RSSModel.class.getFields();
            fieldName2standardTagMap = new HashMap<String, String>(fields.length);
            for (final Field field : fields) {
                try {
                    final String fieldName = field.getName();
                    final String value = field.get(null).toString();
                    fieldName2standardTagMap.put(fieldName, value);
                } catch (final Exception e) {
                    LogWrapper.e(LOG_TAG, "Getting RSSModel field failed: ", e);
                }
            }
        }
        return fieldName2standardTagMap;
    }

    private static void initStandardTagNamingModels() {
        // Called for its side effect of filling fieldName2standardTagMap, which the loop below
        // reads directly.
        getFieldName2standardTagMap();
        standardRssTagNamingMap = new HashMap<String, String>();
        standardItemTagNamingMap = new HashMap<String, String>();
        for (final String fieldName : fieldName2standardTagMap.keySet()) {
            final String tagName = fieldName2standardTagMap.get(fieldName);
            // Splits constants by field-name prefix: ITEM names are item-only, RSS names are
            // channel-only, and any other name lands in both maps; a field named ITEM_X goes only
            // to the item map.
            if (!fieldName.startsWith("ITEM")) {
                standardRssTagNamingMap.put(tagName, tagName);
            }
            if (!fieldName.startsWith("RSS")) {
                standardItemTagNamingMap.put(tagName, tagName);
            }
        }
    }

    /**
     * Key is the tag name a feed uses, value is the standard name; getByValue finds the feed's tag
     * for a standard name.
     */
    private BidirHashMap<String, String> override2standardRssTagMap;

    private BidirHashMap<String, String> override2standardItemTagMap;

    public RSSStandardModel() {
        /* Init. RSS tag names with the standard set of names: */
        if ((standardRssTagNamingMap == null) || (standardItemTagNamingMap == null)) {
            RSSStandardModel.initStandardTagNamingModels();
        }
        this.override2standardRssTagMap = new BidirHashMap<String, String>(RSSStandardModel.standardRssTagNamingMap);
        this.override2standardItemTagMap = new BidirHashMap<String, String>(
                RSSStandardModel.standardItemTagNamingMap);
        // Tag sequences are built here and rebuilt by addOverride*TagName after construction.
        initTagSequence2entityMaps();

        // This path uses literal tag names, so it does not follow later overrides of rss, channel
        // or item; rebuilds keep it because they merge into the existing table.
        final String[] imageTags = { "rss", "channel", "item", "enclosure", "url" };
        addOverrideItemEntityTagSequence("imageUrl", Arrays.asList(imageTags));
    }

    public void addOverrideRssTagName(final String standardTagName, final String overrideTagName) {
        // Arguments arrive as (standard, override) but are stored as override to standard. The
        // full rebuild that follows makes each call a pass over both maps.
        override2standardRssTagMap.put(overrideTagName, standardTagName);
        rebuildTagSequence2entityMaps();
    }

    public void addOverrideItemTagName(final String standardTagName, final String overrideTagName) {
        override2standardItemTagMap.put(overrideTagName, standardTagName);
        rebuildTagSequence2entityMaps();
    }

    private void rebuildTagSequence2entityMaps() {
        // Keeps sequences registered earlier, such as entity tag sequences, and adds the rebuilt ones.
        final HashMap<TagSequence, EntityInfo> oldRssMap = tagSequence2rssEntityInfoMap;
        final HashMap<TagSequence, EntityInfo> oldItemMap = tagSequence2itemEntityInfoMap;
        initTagSequence2entityMaps();
        // Rebuilt entries replace old ones with the same path; old paths that are not produced
        // again remain.
        oldRssMap.putAll(tagSequence2rssEntityInfoMap);
        oldItemMap.putAll(tagSequence2itemEntityInfoMap);
        tagSequence2rssEntityInfoMap = oldRssMap;
        tagSequence2itemEntityInfoMap = oldItemMap;
    }

    public void addOverrideRssEntityTagSequence(final String rssEntityName, final List<String> tagList) {
        // Channel-level entry with both flags false; a later rebuild keeps it unless it produces
        // the same path.
        tagSequence2rssEntityInfoMap.put(new TagSequence(tagList), new EntityInfo(rssEntityName, false, false));
    }

    public void addOverrideItemEntityTagSequence(final String itemEntityName, final List<String> tagList) {
        // Only the entity name item marks the path as the item delimiter; every other name is a
        // plain item field.
        final boolean isItemDelimiter = "item".equals(itemEntityName);
        tagSequence2itemEntityInfoMap.put(new TagSequence(tagList), new EntityInfo(itemEntityName, true,
                isItemDelimiter));
    }

    @Override
    public EntityInfo matchEntity(final List<String> tagList) {
        // The channel table wins when a path is in both tables; the result is null when neither
        // has it.
        final TagSequence tagSequence = new TagSequence(tagList);
        if (tagSequence2rssEntityInfoMap.containsKey(tagSequence)) {
            return tagSequence2rssEntityInfoMap.get(tagSequence);
        } else {
            return tagSequence2itemEntityInfoMap.get(tagSequence);
        }
    }

    private void initTagSequence2entityMaps() {
        /* Channel-level entities */
        tagSequence2rssEntityInfoMap = new HashMap<TagSequence, EntityInfo>(override2standardRssTagMap.size());
        // Reused buffer: slots 0 and 1 hold the feed's tags for rss and channel, and slot 2
        // changes for each entry.
        final String[] rssTags = new String[3];
        rssTags[0] = override2standardRssTagMap.getByValue("rss");
        rssTags[1] = override2standardRssTagMap.getByValue("channel");
        for (final Map.Entry<String, String> entry : override2standardRssTagMap.entrySet()) {
            final String tag = entry.getKey();
            if ((tag.equals(rssTags[0])) || (tag.equals(rssTags[1]))) {
                /* Don't want to handle these specially. Discard. */
                continue;
            } else {
                // Entries for the rss and channel tags themselves get no path. Any other pair
                // (feed tag t, standard s) yields the key [rss, channel, t] mapped to entity s.
                rssTags[2] = tag;
                tagSequence2rssEntityInfoMap.put(new TagSequence(rssTags), new EntityInfo(entry.getValue(),
                        false, false));
            }
        }

        /* Item-level entities */
        tagSequence2itemEntityInfoMap = new HashMap<TagSequence, EntityInfo>(override2standardItemTagMap.size());
        // The delimiter path [rss, channel, item] is named by the feed's own item tag and flagged
        // as both item-level and delimiter.
        final String itemDelimiterTag = override2standardItemTagMap.getByValue("item");
        rssTags[2] = itemDelimiterTag;
        tagSequence2itemEntityInfoMap.put(new TagSequence(rssTags), new EntityInfo(itemDelimiterTag, true, true));

        final String[] itemTags = new String[4];
        itemTags[0] = rssTags[0];
        itemTags[1] = rssTags[1];
        itemTags[2] = itemDelimiterTag;
        for (final Map.Entry<String, String> entry : override2standardItemTagMap.entrySet()) {
            final String tag = entry.getKey();
            if (tag.equals(itemTags[2])) {
                /* Already added item delimiter. Discard. */
                continue;
            } else {
                // Every other item tag t with standard name s gets [rss, channel, item, t] mapped
                // to s.
                itemTags[3] = tag;
                tagSequence2itemEntityInfoMap.put(new TagSequence(itemTags), new EntityInfo(entry.getValue(),
                        true, false));
            }
        }
    }
}
