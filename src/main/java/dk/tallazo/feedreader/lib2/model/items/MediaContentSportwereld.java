/*
 * Model for the sportwereldvoetbal category: it maps title and updated to the top-level text and
 * startDate keys, and most other fields to keys inside the fields object. All parsing is inherited
 * from the base class unchanged, and equality and hashing are the base versions based on id and
 * updated.
 */
package dk.tallazo.feedreader.lib2.model.items;

import dk.tallazo.feedreader.lib2.model.FeedDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * OTT Sportwereld voetbal serializable sample.
 * 
 */
public class MediaContentSportwereld extends AbsMediaplexCategoryBaseModel {

    private static final long serialVersionUID = -4072940746328160334L;

    /**
     * Reference to model entry.
     */
    public static final String LIB_MODEL_ID = "sportwereldvoetbal_sample";

    /**
     * getArray splits paths only on backslashes, so a dotted name such as
     * media_content.article.bodytext is passed as one segment.
     */
    protected final static Map<String, String> modelFields = new HashMap<String, String>();

    static {
        modelFields.put(FIELD_NAME_AUTHOR, "");
        modelFields.put(FIELD_NAME_BODY, "fields\\media_content.article.bodytext");
        modelFields.put(FIELD_NAME_ID, "fields\\media_content.article.id");
        modelFields.put(FIELD_NAME_IMGRIGHTS, "");
        // The path already ends at systemscopedPath, so getImgSrcArray receives that value itself;
        // text that is not JSON is kept as a trimmed URL.
        modelFields.put(FIELD_NAME_IMGSRC, "fields\\media_content.article.images.urlImage\\systemscopedPath");
        modelFields.put(FIELD_NAME_IMGTITLES, "");
        modelFields.put(FIELD_NAME_LINK, "fields\\media_content.article.urlWeb");
        modelFields.put(FIELD_NAME_RELATED, "");
        modelFields.put(FIELD_NAME_EXTLINK, "");
        modelFields.put(FIELD_NAME_EXTLINK_TITLE, "");
        modelFields.put(FIELD_NAME_SUMMARY, "fields\\media_content.article.summary");
        modelFields.put(FIELD_NAME_TEASER, "");
        // title and updated are read at the top level, outside the fields object.
        modelFields.put(FIELD_NAME_TITLE, "text");
        modelFields.put(FIELD_NAME_UPDATED, "startDate");
        modelFields.put(FIELD_NAME_VIDEORIGHTS, "");
        modelFields.put(FIELD_NAME_VIDEOSRC, "");
        modelFields.put(FIELD_NAME_VIDEOTHUMBNAIL, "");
        modelFields.put(FIELD_NAME_VIDEOTITLES, "");
        modelFields.put(FIELD_NAME_CATEGORIES, "fields\\media_content.article.categories");
    }
    
    public static final String MPX_CATEGORY_KEY = "sportwereldvoetbal";

    public MediaContentSportwereld() {
        super();
    }
    
    public MediaContentSportwereld(FeedDescriptor feed) {
        super();
        // Sets the descriptor directly and runs initWithFeed, as setFeedDescriptor would.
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
    public boolean equals(Object o) {
        // Delegates to the base comparison of id and updated; hashCode below keeps the matching
        // base hash.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
