/*
 * Parses one JSON article into fields, reading each logical field through a JSON path that the
 * subclass supplies in getModelFields. parse is the entry point: it looks each FIELD_NAME_* key up
 * in that map, splits the path on backslashes, fetches the value and turns it into a string array,
 * which getField narrows to its first element. Dates go through the FeedDescriptor's formats, so
 * setFeedDescriptor must run before parse or fromRelatedEntry. Related items are new instances of
 * the same concrete class, built with newInstance and linked back with setParent. equals and
 * hashCode use id and updated, and compareTo orders by updated and then id.
 */
package dk.tallazo.feedreader.lib2.model.items;

import android.text.Html;
import android.text.TextUtils;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.utils.json.JSONUtils;
import dk.tallazo.feedreader.lib2.model.FeedDescriptor;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;
import dk.tallazo.feedreader.lib2.model.Item;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract model WedReader2 module.This model intended to parse JSON data
 * received from the server. This implementation is based on storing of parsed
 * data in model fields and on access parameters that used to get data. The heir
 * should provide this access parameters (simply redirect to
 * AbsMediaplexCategoryBaseModel in context of used original category) for
 * getting data of appropriate columns.
 * 
 */
public abstract class AbsMediaplexCategoryBaseModel implements INewsArticleItem {

    private static final long serialVersionUID = 704670857129402761L;

    /**
     * Key inside each image or video JSON object whose value getImgSrcArray takes as the URL.
     */
    private static final String SYSTEMSCOPED_PATH = "systemscopedPath";

    private static final String TAG = "NEWSLIB";

    private String author;

    private CharSequence body;

    private String[] categories;

    /**
     * Maps each external link URL to its title, so a repeated URL keeps only one title.
     */
    private Map<String, String> externalLinks;

    /**
     * Read by parseDate, parseRelatedDate and parseRelatedEntry; protected so subclass
     * constructors can assign it without going through setFeedDescriptor.
     */
    protected FeedDescriptor feedDescriptor;

    private String id;


    private String[] imgRights;

    private String[] imgSrc;

    private String[] imgTitles;

    private String link;

    /**
     * Set only through setParent, which parseRelatedEntry calls on each related item it builds.
     */
    private INewsArticleItem parent;

    private INewsArticleItem[] related;

    private String summary;

    private String teaser;

    private String title;

    /*
     * Field names, used by application without care about actual model
     * structure.
     */
    public static final String FIELD_NAME_AUTHOR = "author";

    public static final String FIELD_NAME_BODY = "body";

    public static final String FIELD_NAME_CATEGORIES = "categories";

    public static final String FIELD_NAME_EXTLINK = "extLink";

    public static final String FIELD_NAME_EXTLINK_TITLE = "extLinkTitle";

    public static final String FIELD_NAME_ID = "id";

    public static final String FIELD_NAME_IMGRIGHTS = "imgRights";

    public static final String FIELD_NAME_IMGSRC = "imgSrc";

    public static final String FIELD_NAME_IMGTITLES = "imgTitles";

    public static final String FIELD_NAME_LINK = "link";

    public static final String FIELD_NAME_RELATED = "related";

    public static final String FIELD_NAME_SUMMARY = "summary";

    public static final String FIELD_NAME_TEASER = "teaser";

    public static final String FIELD_NAME_TITLE = "title";

    public static final String FIELD_NAME_UPDATED = "updated";

    public static final String FIELD_NAME_VIDEORIGHTS = "videoRights";

    public static final String FIELD_NAME_VIDEOSRC = "videoSrc";

    public static final String FIELD_NAME_VIDEOTHUMBNAIL = "videoThumbnail";

    public static final String FIELD_NAME_VIDEOTITLES = "videoTitles";

    /**
     * After parse this is never null, because parseDate substitutes the current time when parsing
     * fails.
     */
    private Date updated;

    private String[] videoRights;

    private String[] videoSrc;

    private String[] videoThumbnail;

    private String[] videoTitles;

    /**
     * Hook run by setFeedDescriptor and the subclass constructors after feedDescriptor is
     * assigned; the base version does nothing.
     */
    protected void initWithFeed(FeedDescriptor feed) {
        // To be overridden in heirs.
    }

    /**
     * Fills the fields from one JSON object text and returns this; throws JSONException if data is
     * not an object. A field whose path is missing or empty in the model map comes back as "" for
     * strings and null for arrays, while a set path with no value behind it gives "" or {""}.
     */
    @Override
    public INewsArticleItem parse(String data) throws Exception {
        JSONObject jObj = new JSONObject(data);
        author = getField(FIELD_NAME_AUTHOR, jObj);
        body = getField(FIELD_NAME_BODY, jObj);
        id = getField(FIELD_NAME_ID, jObj);
        imgRights = getArray(FIELD_NAME_IMGRIGHTS, jObj);
        imgSrc = getImgSrcArray(FIELD_NAME_IMGSRC, jObj);
        imgTitles = getArray(FIELD_NAME_IMGTITLES, jObj);
        link = getField(FIELD_NAME_LINK, jObj);
        // The related data arrives as one string and is split by parseRelatedEntry, which
        // subclasses may override to read it as JSON instead.
        related = parseRelatedEntry(getField(FIELD_NAME_RELATED, jObj));
        externalLinks = parseExternalLinks(FIELD_NAME_EXTLINK_TITLE, FIELD_NAME_EXTLINK, jObj);
        summary = getField(FIELD_NAME_SUMMARY, jObj);
        teaser = getField(FIELD_NAME_TEASER, jObj);
        title = getField(FIELD_NAME_TITLE, jObj);
        // An empty or unparsable value still yields a date here, the current time, via parseDate's
        // fallback.
        updated = parseDate(getField(FIELD_NAME_UPDATED, jObj));
        videoRights = getArray(FIELD_NAME_VIDEORIGHTS, jObj);
        videoSrc = parseVideoSrc(FIELD_NAME_VIDEOSRC, jObj);
        videoThumbnail = parseVideoThumbnails(FIELD_NAME_VIDEOTHUMBNAIL, jObj);
        videoTitles = getArray(FIELD_NAME_VIDEOTITLES, jObj);
        categories = getArray(FIELD_NAME_CATEGORIES, jObj);
        return this;
    }

    /**
     * Special method that parses picture source link, as Mediaplex send URL to
     * content that named systemscopedPath.
     */
    private String[] getImgSrcArray(final String fieldNameImgsrc, JSONObject jObj) {
        // getArray gives null when the path is unset, which falls through to the final null
        // return.
        final String[] jsons = getArray(fieldNameImgsrc, jObj);
        if (jsons != null) {
            String[] urls = null;
            int count = 0;
            for (int i = 0; i < jsons.length; i++) {
                final String json = jsons[i];
                String imgSrc = null;
                try {
                    // An entry may be a JSON object carrying the URL under systemscopedPath;
                    // optString gives "" when that key is absent, which drops the entry below.
                    final JSONObject jObjImgSrc = new JSONObject(json);
                    imgSrc = jObjImgSrc.optString(SYSTEMSCOPED_PATH);
                } catch (JSONException e) {
                    LogWrapper.w(TAG, String.format("getImgSrcArray for %s, data=%s ", fieldNameImgsrc, json));
                    // Text that is not a JSON object, such as a bare URL or "", is kept in trimmed
                    // form.
                    imgSrc = json.trim();
                }
                if (imgSrc != null && !imgSrc.equals("")) {
                    // Kept URLs are compacted to the front of jsons in place; count never exceeds
                    // i, so entries not yet read are never overwritten. Example: [object with
                    // systemscopedPath a, "", " b "] gives count 2 and the result [a, b].
                    jsons[count++] = imgSrc;
                }
            }
            // When nothing survives, including the {""} that getArray returns for an absent value,
            // the result is null rather than an empty array.
            if (count > 0) {
                urls = new String[count];
                for (int i = 0; i < count; i++) {
                    urls[i] = jsons[i];
                }
            }
            return urls;
        } else {
            return null;
        }
    }

    @Override
    public INewsArticleItem newInstance() throws InstantiationException, IllegalAccessException {
        // Reflection needs a public no-argument constructor in the concrete class; related items
        // are made here so they share this subclass's field map and overrides.
        INewsArticleItem item = (INewsArticleItem) getClass().newInstance();
        return item;
    }

    /**
     * Sets only id, title and updated; unlike parse, an unparsable date throws ParseException
     * instead of falling back to the current time.
     */
    @Override
    public INewsArticleItem fromRelatedEntry(String id, String title, String updated)
            throws Exception {
        this.id = id;
        this.title = title;
        this.updated = parseRelatedDate(updated);
        return this;
    }

    /**
     * Clear model field values.
     */
    private void clear() {
        author = "";
        body = "";
        id = "";
        imgRights = null;
        imgSrc = null;
        imgTitles = null;
        link = "";
        related = null;
        externalLinks = null;
        summary = "";
        teaser = "";
        title = "";
        updated = null;
        videoRights = null;
        videoSrc = null;
        videoThumbnail = null;
        videoTitles = null;
    }

    /**
     * Parse string to date using feed specific date format.
     * 
     * @param field - value to parse.
     * @return parsed date or current time if field can't be parsed.
     */
    private Date parseDate(String field) {
        Date date;
        try {
            LogWrapper.i(TAG, "parse " + field);

            // A null feedDescriptor, or the "" that getField returns for an unset path, ends in
            // the catch below and yields the current time.
            date = feedDescriptor.getUpdatedDateFormat().parse(field);
        } catch (Exception e) {
            LogWrapper.e(TAG, "Can't parse " + field);
            date = new Date();
        }
        return date;
    }

    /**
     * Parse string to date using feed specific related date format.
     * 
     * @param field - value to parse.
     * @return parsed date.
     * @throws ParseException if field can't be parsed.
     */
    private Date parseRelatedDate(String field) throws ParseException {
        // Throws NullPointerException when no feed descriptor has been set, since the format comes
        // from it.
        return feedDescriptor.getRelatedDateFormat().parse(field);
    }

    /**
     * Resolves the logical field name to a JSON path through getModelFields and turns what it
     * finds into a string array. An unset or empty path gives null; a path that resolves to
     * nothing or whose lookup throws gives {""}; an array gives its elements as strings, an object
     * its JSON text as the one element, and any other value its String.valueOf.
     */
    private String[] getArray(final String fieldName, final JSONObject jObj) {
        final Map<String, String> fields = getModelFields();
        final String jsonPath = fields.get(fieldName);

        String[] result = null;

        if ((jsonPath != null) && (!jsonPath.equals(""))) {
            Object obj = null;

            try {
                // The regex matches one literal backslash, so the map entry written img\\rights in
                // source (one backslash at runtime) becomes the segments img and rights; dots are
                // not split.
                obj = JSONUtils.getJSONValueAtAddress(jObj, jsonPath.split("[\\\\]"));
            } catch (Exception ex) {
                LogWrapper.w(TAG, "Can't get value for " + fieldName + " : " + jsonPath);
            }

            if (obj == null) {
                result = new String[] {""};
            } else if (obj instanceof JSONArray) {
                // Should be an array of strings
                try {
                    JSONArray checkArray = (JSONArray) obj;
                    result = new String[checkArray.length()];
                    for (int i = 0; i < checkArray.length(); i++) {
                        result[i] = checkArray.getString(i);
                    }
                } catch (Exception ex) {
                    // If reading an element fails, result keeps the array allocated above with
                    // null in the slots not yet filled.
                    LogWrapper.e(TAG, "getArray: not an array at " + jsonPath, ex);
                }
            } else if (obj instanceof JSONObject) {
                // Should be an object
                try {
                    JSONObject checkObject = (JSONObject) obj;
                    result = new String[1];
                    result[0] = checkObject.toString();
                } catch (Exception ex) {
                    LogWrapper.e(TAG, "getArray: not an object at " + jsonPath, ex);
                }
            } else if (obj instanceof String) {
                result = new String[] {(String) obj};
            } else {
                // other type. Try to string it
                result = new String[] {String.valueOf(obj)};
            }
        }

        return result;
    }

    /**
     * An unset path gives "", an absent value gives "" through the {""} from getArray, and an
     * array of several strings logs a warning and keeps only its first.
     */
    private String getField(final String fieldName, final JSONObject jObj) {
        final String[] array = getArray(fieldName, jObj);
        String s = "";
        if (array != null && array.length > 0) {
            if (array.length > 1) {
                LogWrapper.w(TAG, "Expected field, but got array for " + fieldName);
            }
            s = array[0];
        }
        return s;
    }

    /**
     * Hook for subclasses whose video data has another layout; the base reads video sources the
     * same way as image sources.
     */
    protected String[] parseVideoSrc(String key, JSONObject jsonObj) {
        return getImgSrcArray(key, jsonObj);
    }

    /**
     * Same hook for thumbnails, also read like image sources by default.
     */
    protected String[] parseVideoThumbnails(String key, JSONObject jsonObj) {
        return getImgSrcArray(key, jsonObj);
    }

    protected INewsArticleItem[] parseRelatedEntry(String data) throws Exception {
        final String[] relatedLines = data.split("\n");
        final int linesLength = relatedLines.length;
        final int itemsLength = linesLength / 4;
        final INewsArticleItem[] result = new INewsArticleItem[itemsLength];
        for (int i = 0; i < itemsLength; i++) {
            final INewsArticleItem relatedItem = newInstance();
            // The descriptor must be in place before fromRelatedEntry, which parses the date with
            // it.
            relatedItem.setFeedDescriptor(feedDescriptor);
            final int shift = i * 4;
            int index = 0;
            final String id = relatedLines[shift + index++];
            final String title = relatedLines[shift + index++];
            // Pre-increment moves index from 2 to 3, which is why the date comes from the fourth
            // line of the group.
            final String updated = relatedLines[shift + ++index];

            result[i] = relatedItem.fromRelatedEntry(id, title, updated);
            relatedItem.setParent(this);
        }
        return result;
    }

    /**
     * Pairs title and URL arrays by position into a URL-to-title map. Returns an empty map when
     * either path is unset or the two lengths differ; an absent value on both sides gives {""} and
     * {""}, whose single pair is skipped as empty. A repeated URL keeps the last title.
     */
    protected Map<String, String> parseExternalLinks(String titleKey, String urlKey,
            JSONObject jsonObject) {
        final String[] titles = getArray(titleKey, jsonObject);
        final String[] urls = getArray(urlKey, jsonObject);
        final Map<String, String> extLinks = new HashMap<String, String>();

        if ((titles == null) || (urls == null)) {
            return extLinks;
        }

        int titleCount = titles.length;
        int urlCount = urls.length;
        if (titleCount != urlCount) {
            LogWrapper
                    .w(TAG,
                            "Invalid server response: number of external linsk must be equals to numebr of external link titles.");
            return extLinks;
        }

        for (int i = 0; i < urlCount; i++) {
            String url = urls[i];
            String title = titles[i];
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
                continue;
            }
            extLinks.put(urls[i], titles[i]);
        }

        return extLinks;
    }

    @Override
    public boolean equals(Object o) {
        // The log call receives a new Exception, so each call logs a stack trace at debug level.
        LogWrapper.d(TAG, "AbsMediaplexCategoryBaseModel: equals called", new Exception());
        boolean result = false;
        if ((o != null) && (o instanceof INewsArticleItem)) {
            INewsArticleItem model = (INewsArticleItem) o;
            // Matches any INewsArticleItem with the same id and updated date, not only instances
            // of this class.
            result = id.equals(model.getId()) && updated.equals(model.getUpdatedAsDate())
                    ? true : false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal items hash alike; a null field counts as 0.
        // Example: with both null the result is 31 * (31 * 7) = 6727.
        LogWrapper.d(TAG, "AbsMediaplexCategoryBaseModel: hashCode called", new Exception());
        int result = 7;
        result = 31 * result + (id == null ? 0 : id.hashCode());
        result = 31 * result + (updated == null ? 0 : updated.hashCode());
        return result;
    }

    public String[] getVideoThumbnail() {
        return videoThumbnail;
    }

    public String getAuthor() {
        return author;
    }

    public String getLink() {
        return link;
    }

    public INewsArticleItem[] getRelated() {
        return related;
    }

    public Map<String, String> getExternalLinks() {
        return externalLinks;
    }

    public INewsArticleItem getParent() {
        return parent;
    }

    public void setParent(INewsArticleItem item) {
        parent = item;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdated(DateFormat format) {
        return format.format(updated);
    }

    public String[] getImgSrc() {
        return imgSrc;
    }

    public String[] getImgRights() {
        return imgRights;
    }

    public String[] getImgTitles() {
        return imgTitles;
    }

    public String[] getVideoSrc() {
        return videoSrc;
    }

    public String[] getVideoRights() {
        return videoRights;
    }

    public String[] getVideoTitles() {
        return videoTitles;
    }

    public String getId() {
        return id;
    }

    public CharSequence getBody() {
        return body;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Builds a plain-text preview from body rather than from the teaser field: the HTML is
     * rendered to text, newlines become spaces, and the text is cut to teaserLength with "..."
     * added when longer. Example: 12 characters of text with teaserLength 5 give the first 5 plus
     * "...".
     */
    public String getTeaser(final int teaserLength) {
        CharSequence str = Html.fromHtml(getBody().toString());
        // The length is taken before cleanString, which is harmless because swapping newlines for
        // spaces keeps the length the same.
        final int strLen = str.length();

        str = cleanString(str);
        final StringBuilder out = new StringBuilder(str.subSequence(0, Math.min(strLen,
                teaserLength)));
        if (strLen > teaserLength) {
            out.append("...");
        }
        return out.toString();
    }

    private CharSequence cleanString(CharSequence str) {
        return str.toString().replace('\n', ' ');
    }

    public Date getUpdatedAsDate() {
        return updated;
    }

    @Override
    public FeedDescriptor getFeedDescriptor() {
        return feedDescriptor;
    }

    @Override
    public void setFeedDescriptor(FeedDescriptor feed) {
        feedDescriptor = feed;
        initWithFeed(feed);
    }

    @Override
    public String[] getCategories() {
        return categories;
    }

    @Override
    public int compareTo(Item item) {
        LogWrapper.d(TAG, String.format(
                "compareTo: this:{class=%s, id=%s}; another:{class=%s, id=%s}", getClass()
                        .getSimpleName(), getId(), item.getClass().getSimpleName(), item.getId()));
        /*
         * Sort the items by updated date in descending order, so that the newest
         * will be rendered first.
         */
        INewsArticleItem newsArticleItem = (INewsArticleItem) item;

        // An argument with no date ranks after this item.
        if (newsArticleItem.getUpdatedAsDate() == null) {
            return -1;
        }

        // Comparing the other item's date against this one's reverses the natural order, giving
        // newest first.
        int c = newsArticleItem.getUpdatedAsDate().compareTo(updated);

        if (c == 0) {
            // Equal dates are ordered by ascending id.
            c = getId().compareTo(item.getId());
        }
        return c;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(getClass().getSimpleName());
        builder.append(" [id=");
        builder.append(id);
        builder.append(", updated=");
        builder.append(updated);
        builder.append(", title=");
        builder.append(title);
        builder.append(",\nauthor=");
        builder.append(author);
        builder.append(",\nbody=");
        builder.append(body);
        builder.append(",\nimgRights=");
        builder.append(Arrays.toString(imgRights));
        builder.append(",\nimgSrc=");
        builder.append(Arrays.toString(imgSrc));
        builder.append(",\nimgTitles=");
        builder.append(Arrays.toString(imgTitles));
        builder.append(",\nlink=");
        builder.append(link);
        builder.append(",\nrelated=");
        builder.append(Arrays.toString(related));
        builder.append(",\nsummary=");
        builder.append(summary);
        builder.append(",\nteaser=");
        builder.append(teaser);
        builder.append(",\nvideoRights=");
        builder.append(Arrays.toString(videoRights));
        builder.append(",\nvideoSrc=");
        builder.append(Arrays.toString(videoSrc));
        builder.append(",\nvideoThumbnail=");
        builder.append(Arrays.toString(videoThumbnail));
        builder.append(",\nvideoTitles=");
        builder.append(Arrays.toString(videoTitles));
        builder.append(",\nfeedDescriptor=");
        builder.append(feedDescriptor);
        builder.append("]");
        return builder.toString();
    }

    /**
     * Subclasses map each FIELD_NAME_* key to a backslash-separated JSON path; a missing or empty
     * path leaves that field unset, as described in getArray.
     */
    @Override
    public abstract Map<String, String> getModelFields();
}
