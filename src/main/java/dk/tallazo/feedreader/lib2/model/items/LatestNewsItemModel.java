/*
 * Model for the latest news category: it maps the logical fields mostly to top-level keys, with
 * image data one level down under img. It replaces the base handling of related articles, external
 * links and video with direct JSON walks. Related articles come from a JSON object held under
 * relatedarticles, external links from external.externallinks, and video URLs and thumbnails from
 * the objects in the videoXmlUrl array. compareTo returns 1 for any argument instead of using the
 * base ordering by date.
 */
package dk.tallazo.feedreader.lib2.model.items;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.feedreader.lib2.model.FeedDescriptor;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;
import dk.tallazo.feedreader.lib2.model.Item;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model used for latest news category.
 * 
 */
public class LatestNewsItemModel extends AbsMediaplexCategoryBaseModel {

    private static final String KEY_EXTERNAL = "external";

    private static final String KEY_EXERNAL_LINKS = "externallinks";

    private static final String KEY_VIDEO_DATA = "videoXmlUrl";

    private static final long serialVersionUID = 8155588059816464112L;

    /**
     * Reference to model entry.
     */
    public static final String LIB_MODEL_ID = "lastest_news_item_model";

    private static final String TAG = LatestNewsItemModel.class.getSimpleName();

    /**
     * Shared by all instances and filled once in the static block; an empty value marks a field
     * this feed lacks, which getArray treats as unset.
     */
    protected final static Map<String, String> modelFields = new HashMap<String, String>();

    static {
        modelFields.put(FIELD_NAME_AUTHOR, "author");
        modelFields.put(FIELD_NAME_BODY, "body");
        modelFields.put(FIELD_NAME_ID, "id");
        // Backslash separates path segments, so this reads rights inside the img object.
        modelFields.put(FIELD_NAME_IMGRIGHTS, "img\\rights");
        modelFields.put(FIELD_NAME_IMGSRC, "img\\src");
        modelFields.put(FIELD_NAME_IMGTITLES, "img\\title");
        modelFields.put(FIELD_NAME_LINK, "url");
        modelFields.put(FIELD_NAME_RELATED, "relatedarticles");
        // These two keys are looked up inside each object of external.externallinks by
        // parseExternalLinks, not at the top level.
        modelFields.put(FIELD_NAME_EXTLINK, "url");
        modelFields.put(FIELD_NAME_EXTLINK_TITLE, "title");
        modelFields.put(FIELD_NAME_SUMMARY, "summary");
        modelFields.put(FIELD_NAME_TEASER, "");
        modelFields.put(FIELD_NAME_TITLE, "title");
        modelFields.put(FIELD_NAME_UPDATED, "updated");
        modelFields.put(FIELD_NAME_VIDEORIGHTS, "");
        // Read from each entry of the videoXmlUrl array by parseVideoData.
        modelFields.put(FIELD_NAME_VIDEOSRC, "videoUrl");
        modelFields.put(FIELD_NAME_VIDEOTHUMBNAIL, "videoThumbnail");
        modelFields.put(FIELD_NAME_VIDEOTITLES, "");
        modelFields.put(FIELD_NAME_CATEGORIES, "");
    }

    public LatestNewsItemModel() {
        super();
    }

    /**
     * Sets the descriptor directly and runs initWithFeed, matching what setFeedDescriptor does.
     */
    public LatestNewsItemModel(FeedDescriptor feed) {
        super();
        feedDescriptor = feed;
        initWithFeed(feed);
    }

    @Override
    public Map<String, String> getModelFields() {
        return modelFields;
    }

    @Override
    public String getModelId() {
        return LIB_MODEL_ID;
    }

    @Override
    public int compareTo(Item item) {
        // Returns 1 for every argument, so the base newest-first ordering does not apply to this
        // model.
        return 1;
    }

    /**
     * The string is whatever getField found under relatedarticles; it is parsed as an object that
     * again holds a relatedarticles array of objects with id, title and updated keys. Any JSON
     * failure, including an empty string, yields an empty array, but a ParseException from a
     * related date is not a JSONException and propagates.
     */
    @Override
    protected INewsArticleItem[] parseRelatedEntry(String data) throws Exception {
        INewsArticleItem[] relatedArticles;
        try {
            JSONObject jRelatedObj = new JSONObject(data);
            JSONArray jRelatedArr = jRelatedObj.getJSONArray(getModelFields().get(
                    FIELD_NAME_RELATED));
            int relatedLength = jRelatedArr.length();
            relatedArticles = new INewsArticleItem[relatedLength];

            for (int i = 0; i < relatedLength; i++) {
                INewsArticleItem relatedItem = newInstance();
                relatedItem.setFeedDescriptor(feedDescriptor);
                JSONObject jRelatedItem = jRelatedArr.getJSONObject(i);
                relatedItem.fromRelatedEntry(
                        jRelatedItem.getString(getModelFields().get(FIELD_NAME_ID)),
                        jRelatedItem.getString(getModelFields().get(FIELD_NAME_TITLE)),
                        jRelatedItem.getString(getModelFields().get(FIELD_NAME_UPDATED)));
                relatedItem.setParent(this);
                relatedArticles[i] = relatedItem;
            }
        } catch (JSONException e) {
            LogWrapper.e(TAG, "Unable to parse related news.", e);
            // No such array, no relatives.
            relatedArticles = new INewsArticleItem[0];
        }
        return relatedArticles;
    }

    /**
     * Custom implementation for parsing external link data due to JSON array
     * drilling.
     */
    @Override
    protected Map<String, String> parseExternalLinks(String titleKey, String urlKey,
            JSONObject jsonObject) {
        // Does not use getArray: titleKey and urlKey are resolved through the model map and read
        // from each object in external.externallinks, giving a URL-to-title map. A failure part
        // way keeps the links already added, and a missing external object gives an empty map.
        Map<String, String> externalLinks = new HashMap<String, String>();

        try {
            JSONObject jExtLinksObj = jsonObject.getJSONObject(KEY_EXTERNAL);
            JSONArray jExtLinks = jExtLinksObj.getJSONArray(KEY_EXERNAL_LINKS);
            int extLinksCount = jExtLinks.length();
            JSONObject extLink;
            String title;
            String url;
            for (int i = 0; i < extLinksCount; i++) {
                extLink = jExtLinks.getJSONObject(i);
                title = extLink.getString(getModelFields().get(titleKey));
                url = extLink.getString(getModelFields().get(urlKey));
                externalLinks.put(url, title);
            }
        } catch (JSONException e) {
            LogWrapper.e(TAG, "Unabel to parse external objects.", e);
        }
        return externalLinks;
    }

    @Override
    protected String[] parseVideoSrc(String key, JSONObject jsonObj) {
        // The key is first mapped through the model fields, so videoSrc reads videoUrl from each
        // video entry.
        return parseVideoData(getModelFields().get(key), jsonObj);
    }

    @Override
    protected String[] parseVideoThumbnails(String key, JSONObject jsonObj) {
        return parseVideoData(getModelFields().get(key), jsonObj);
    }

    /**
     * Returns null when videoXmlUrl is missing. If a later entry lacks the attribute, the array
     * comes back with null in the remaining slots. Example: two entries where the second has no
     * videoUrl give [url1, null].
     */
    private String[] parseVideoData(String jsonVideoAttrKey, JSONObject jsonObj) {
        String[] data = null;
        try {
            JSONArray videoData = jsonObj.getJSONArray(KEY_VIDEO_DATA);
            int videoCount = videoData.length();
            data = new String[videoCount];
            JSONObject jVideoData;
            String videoAttr;
            for (int i = 0; i < videoCount; i++) {
                jVideoData = videoData.getJSONObject(i);
                videoAttr = jVideoData.getString(jsonVideoAttrKey);
                data[i] = videoAttr;
            }
        } catch (JSONException e) {
            LogWrapper.e(TAG, "Unable to parse video data.", e);
        }
        return data;
    }

}
