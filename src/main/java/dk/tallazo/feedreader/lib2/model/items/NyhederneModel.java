/*
 * Supplies the tv2nyhederne_old item model: a fixed class-wide table from item property names to
 * field path strings, returned by getModelFields, plus the model id from getModelId. The
 * constructor that takes a feed stores its descriptor first and then passes the same feed to the
 * inherited initWithFeed.
 */
package dk.tallazo.feedreader.lib2.model.items;

import dk.tallazo.feedreader.lib2.model.FeedDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * The model just overrides properties from {@link AbsMediaplexCategoryBaseModel}.
 */
public class NyhederneModel extends AbsMediaplexCategoryBaseModel {

	private static final long serialVersionUID = 7810175265733755945L;
	public static final String MPX_CATEGORY_KEY = "tv2nyhederne";
	public static final String LIB_MODEL_ID = "tv2nyhederne_old";

	/**
	 * Built once when the class loads and shared by every instance; getModelFields returns this
	 * same map object, so a caller that changes it changes it for all instances.
	 */
	protected static final Map<String, String> modelFields = new HashMap<String, String>();
	static {
		modelFields.put("author", "fields\\tv2nyhederne.article.author");
		modelFields.put("body", "fields\\tv2nyhederne.article.body");
		modelFields.put("id", "fields\\tv2nyhederne.article.id");
		modelFields.put("imgRights", "fields\\tv2nyhederne.article.img.rights");
		modelFields.put("imgSrc", "fields\\tv2nyhederne.article.img.src");
		modelFields.put("imgTitles", "fields\\tv2nyhederne.article.img.title");
		modelFields.put("link", "fields\\tv2nyhederne.article.urlWeb");
		modelFields.put("related", "fields\\tv2nyhederne.article.related");
		modelFields.put("extLink", "fields\\tv2nyhederne.article.external.url");
		modelFields.put("extLinkTitle", "fields\\tv2nyhederne.article.external.title");
		modelFields.put("summary", "fields\\tv2nyhederne.article.summary");
		// teaser, videoRights, videoTitles and categories map to empty strings, while title maps
		// to the plain string text rather than to a fields path.
		modelFields.put("teaser", "");
		modelFields.put("title", "text");
		modelFields.put("updated", "fields\\tv2nyhederne.article.updated");
		modelFields.put("videoRights", "");
		modelFields.put("videoSrc", "fields\\tv2nyhederne.article.video.url");
		modelFields.put("videoThumbnail", "fields\\tv2nyhederne.article.video.thumbnail");
		modelFields.put("videoTitles", "");
		modelFields.put("categories", "");
	}


	/**
	 * Assigns no descriptor and does not call initWithFeed, unlike the constructor that takes a
	 * feed.
	 */
	public NyhederneModel() { }

	public NyhederneModel(FeedDescriptor feed) {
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

}
