package dk.tallazo.android.rss;

import java.util.Arrays;
import java.util.List;

/**
 * A class to store a model of the RSS capture
 *
 */
public interface RSSModel
{

    String CATEGORY = "category";
    String DESCRIPTION = "description";
    String ITEM = "item";
    String ITEM_AUTHOR = "author";
    String ITEM_COMMENTS = "comments";
    String ITEM_ENCLOSURE = "enclosure";
    String ITEM_GUID = "guid";
    String ITEM_SOURCE = "source";
    String LINK = "link";
    String PUB_DATE = "pubDate";

    String RSS = "rss";
    String RSS_CHANNEL = "channel";
    String RSS_IMAGE = "image";
    String RSS_LANGUAGE = "language";
    String TITLE = "title";

    /**
     * Returns null when the path is not mapped; RSSBuilder treats null as NO_MATCH.
     */
    EntityInfo matchEntity(List<String> tagList);

    /**
     * Stores information related to
     * <p/>
     * a model entity: fieldName -
     * where to put the data related to the given sequence.
     * isItemDelimiter -
     * if true then the given sequence is viewed as the tag sequence
     * that marks the beginning of RSSArticle
     */
    class EntityInfo
    {

        /**
         * Must equal a declared field name exactly, because RSSBuilder looks it up by reflection.
         */
        public final String fieldName; // It is an RSSArticle or RssFeed field.
        public final boolean isForItem;
        public final boolean isItemDelimiter;

        public EntityInfo(String fieldName, boolean isForItem, boolean isItemDelimiter)
        {
            this.fieldName = fieldName;
            this.isForItem = isForItem;
            this.isItemDelimiter = isItemDelimiter;
        }
    }

    class TagSequence
    {

        private String[] tags;

        /**
         * For a null list, tags stays null, and matches(List) and hashCode then throw
         * NullPointerException.
         */
        public TagSequence(List<String> tagList)
        {
            if (tagList != null) {
                this.tags = tagList.toArray(new String[tagList.size()]);
            }
        }

        /**
         * Copies the array, so later changes to the caller's array do not affect the sequence.
         */
        public TagSequence(String[] tags)
        {
            int length = tags.length;
            this.tags = new String[length];
            System.arraycopy(tags, 0, this.tags, 0, length);
        }

        public boolean matches(String[] tags)
        {
            return Arrays.equals(tags, this.tags);
        }

        /**
         * Order matters: [rss, channel] does not match [channel, rss].
         */
        public boolean matches(List<String> tagList)
        {
            List<String> listThis = Arrays.asList(tags);
            return tagList.equals(listThis);
        }

        @Override
        public boolean equals(Object o)
        {
            return o instanceof TagSequence
                    ? matches(((TagSequence) o).tags)
                    : false;
        }

        @Override
        public int hashCode()
        {
            // Each tag is followed by a space, so {"rss","channel"} hashes "rss channel ". Equal
            // arrays give equal strings, which keeps this consistent with equals.
            StringBuilder builder = new StringBuilder();
            for (String tag : tags) {
                builder.append(tag).append(' ');
            }
            return builder.toString().hashCode();
        }
    }
}
