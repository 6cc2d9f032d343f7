/*
 * Supplies the telegraafnl_old item model in the same shape as NyhederneModel: a class-wide table
 * from item property names to field path strings under telegraaf_news, returned by getModelFields,
 * with the model id from getModelId. The constructor that takes a feed stores the descriptor and
 * then calls the inherited initWithFeed.
 */
package dk.tallazo.feedreader.lib2.model.items;

import dk.tallazo.feedreader.lib2.model.FeedDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * The telegraafnl_old model. Its name and architecture are designed somewhat as
 * the {@link NyhederneModel}.
 */
public class TelegraafNLModel extends AbsMediaplexCategoryBaseModel {

	private static final long serialVersionUID = -5111404671824252233L;
	public static final String MPX_CATEGORY_KEY = "telegraaf_news";
	public static final String LIB_MODEL_ID = "telegraafnl_old";

	/**
	 * Kept apart from NyhederneModel's map of the same name: a static field is hidden, not
	 * overridden, so it is each class's own getModelFields override that picks its table.
	 */
	protected static final Map<String, String> modelFields = new HashMap<String, String>();
	static {
		modelFields.put("author", "fields\\telegraaf_news.article.author");
		modelFields.put("body", "fields\\telegraaf_news.article.body");
		modelFields.put("id", "fields\\telegraaf_news.article.id");
		modelFields.put("imgRights", "fields\\telegraaf_news.article.img.rights");
		modelFields.put("imgSrc", "fields\\telegraaf_news.article.img.src");
		modelFields.put("imgTitles", "fields\\telegraaf_news.article.img.title");
		modelFields.put("link", "fields\\telegraaf_news.article.link");
		modelFields.put("related", "fields\\telegraaf_news.article.related");
		// Unlike NyhederneModel, the two external link keys are empty here while categories has a
		// path, and the video entries point under videos rather than video.
		modelFields.put("extLink", "");
		modelFields.put("extLinkTitle", "");
		modelFields.put("summary", "fields\\telegraaf_news.article.summary");
		modelFields.put("teaser", "");
		modelFields.put("title", "text");
		modelFields.put("updated", "fields\\telegraaf_news.article.updated");
		modelFields.put("videoRights", "");
		modelFields.put("videoSrc", "fields\\telegraaf_news.article.videos.urlVideo");
		modelFields.put("videoThumbnail", "fields\\telegraaf_news.article.videos.urlImage");
		modelFields.put("videoTitles", "");
		modelFields.put("categories", "fields\\telegraaf_news.article.categories");


	}


	public TelegraafNLModel() { }


	public TelegraafNLModel(FeedDescriptor feed) {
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
