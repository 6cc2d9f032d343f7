package dk.tallazo.feedreader.lib.dao;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.feedreader.lib.beans.RSSArticleTv2;
import dk.tallazo.feedreader.lib.dao.processors.XmlVideoResultProcessor2;
import dk.tallazo.feedreader.lib.dao.tv2json.AdWrapperTv2;
import dk.tallazo.feedreader.lib.dao.tv2json.Tv2Utils;
import dk.tallazo.feedreader.lib.utils.RequestFactoryEncoding;

import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * Data Access Object for video articles.
 */
public class VideoDao {
	private static final String LOG_TAG = "NEWSLIB";

	/** The singleton instance. */
	private static VideoDao theInstance = null;

	private final RequestFactoryEncoding rf = RequestFactoryEncoding.getInstance();

	/**
	 * Null until getVideos or getTv2Videos has run. Both replace it with their latest result.
	 */
	RSSArticleTv2 videoArticles[];

	/**
	 * Map of video articles by id, used for finding an already loaded video
	 * by looking up its article id.
	 */
	private LinkedHashMap<String, RSSArticleTv2> id2videoMap = new LinkedHashMap<String, RSSArticleTv2>();

	/**
	 * Created on the first call and kept afterwards, so both fetch methods share one id map.
	 */
	public static VideoDao getInstance() {
		if (theInstance == null) {
			theInstance = new VideoDao();
		}
		return theInstance;
	}

	/*
	 * Fetches the videos from the xml feed request tv2regionerne_videoFeed.
	 */
	public RSSArticleTv2[] getVideos() throws NoConnectionException,
			IOException, TallazoException {
		final XmlVideoResultProcessor2 xmlVideoResultProcessor = new XmlVideoResultProcessor2();
		RSSArticleTv2[] videos = rf.getRequest("tv2regionerne_videoFeed")
				.execute(null, xmlVideoResultProcessor);

		videoArticles = videos;

		for (RSSArticleTv2 videoArticle : videos) {
			// Keyed by the numeric articleId as decimal text, so 4711 becomes "4711". A repeated
			// id replaces the earlier video.
			id2videoMap.put(Long.toString(videoArticle.articleId), videoArticle);
		}

		return videoArticles;
	}

	public RSSArticleTv2[] getVideoArticles() {
		return videoArticles;
	}

	/*
	 * Fetches the videos using the url template url.getvideo.tv2.
	 */
	public RSSArticleTv2[] getTv2Videos() throws TallazoException,
			NoConnectionException, IOException {
		final AdWrapperTv2[] adWrappers = Tv2Utils.searchVideoWithURLTemplate(
				StandardApplication.ctx, "url.getvideo.tv2", null);

		final RSSArticleTv2[] videos = new RSSArticleTv2[adWrappers.length];

		for (int i = 0; i < videos.length; i++) {
			videos[i] = new RSSArticleTv2(adWrappers[i]);
			id2videoMap.put(Long.toString(videos[i].articleId), videos[i]);
		}
		videoArticles = videos;

		return videos;
	}

}
