package dk.tallazo.feedreader.lib.dao;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxUtils;
import dk.tallazo.android.rss.RSSFeed;
import dk.tallazo.android.rss.RSSStandardModel;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;

/**
 * Utility to access Feeds for videos and access hierarchical information about
 * program series.
 */
public final class VideoFeedUtils {

	private VideoFeedUtils() {
	}

	private static final String LOG_TAG = "NEWSLIB";

	/** Caching var, feed is initilized first time it is retrieved. */
	private static RSSFeed programListFeed;
	/** Caching var, model is initilized first time it is retrieved. */
	private static RSSStandardModel videoFeedModel;
	/** Caching var, model is initilized first time it is retrieved. */
	private static RSSStandardModel regionereVideoFeedModel;
	/** Caching var, model is initilized first time it is retrieved. */
	private static RSSStandardModel programListFeedModel;

	/**
	 * Getter for Feed about available programs and episodes. The url is read
	 * from the app constant feed.video.list, and the program list model is
	 * used for parsing.
	 * 
	 * @return the RSSFeed to parse the program list.
	 */
	public static RSSFeed getProgramListFeed() {
		// Once created, the feed is kept even if its URL could not be parsed, so a bad
		// feed.video.list value is not retried.
		if (programListFeed == null) {
			String videoFeedUrlStr = MpxUtils
					.getSyncAppConstant("feed.video.list");
			programListFeed = createFeedByURLStringAndModel(videoFeedUrlStr,
					getProgramListFeedModel());
		}
		return programListFeed;
	}

	/**
	 * Keeps its own cached model, separate from the one returned by getVideoFeedModel.
	 */
	public static RSSStandardModel getRegionereVideoFeedModel() {
		if (regionereVideoFeedModel == null) {
			RSSStandardModel videoFeedModel = new RSSStandardModel();
			LinkedList<String> tagList = new LinkedList<String>();

			tagList.add("videos");
			tagList.add("netConnectionUrl");

			// Each add followed by removeLast leaves the path as it was, so netConnectionUrl,
			// time, url and start are never registered.
			tagList.removeLast();
			tagList.add("shows");
			tagList.add("show");
			tagList.add("time");
			tagList.removeLast();
			tagList.add("clips");
			tagList.add("clip");

			// The item path here is videos/shows/show/clips/clip. Each field below appends one tag
			// to it, for example guid is read from clip/id.
			videoFeedModel.addOverrideItemEntityTagSequence("item", tagList);

			// guid
			tagList.add("id");
			videoFeedModel.addOverrideItemEntityTagSequence("guid", tagList);

			// title
			tagList.removeLast();
			tagList.add("title");
			videoFeedModel.addOverrideItemEntityTagSequence("title", tagList);

			// description
			tagList.removeLast();
			tagList.add("description");
			videoFeedModel.addOverrideItemEntityTagSequence("description",
					tagList);

			// thumbnail url
			tagList.removeLast();
			tagList.add("thumbnail");
			videoFeedModel
					.addOverrideItemEntityTagSequence("enclosure", tagList);

			// video url
			tagList.removeLast();
			tagList.add("url");
			tagList.removeLast();
			tagList.add("httpUrl");

			// The video link is read from httpUrl under clip.
			videoFeedModel.addOverrideItemEntityTagSequence("link", tagList);

			// duration
			tagList.removeLast();
			tagList.add("start");
			tagList.removeLast();
			tagList.add("duration");
			// The duration is carried in the comments field.
			videoFeedModel.addOverrideItemEntityTagSequence("comments",
					tagList);
			regionereVideoFeedModel = videoFeedModel;
		}
		return regionereVideoFeedModel;
	}

	public static RSSStandardModel getVideoFeedModel() {
		if (videoFeedModel == null) {
			videoFeedModel = new RSSStandardModel();
			LinkedList<String> tagList = new LinkedList<String>();

			tagList.add("program");
			tagList.add("clip");

			// Items are program/clip, and the fields below are one tag deeper; for example, link
			// is read from program/clip/url.
			videoFeedModel.addOverrideItemEntityTagSequence("item", tagList);

			tagList.add("url");
			videoFeedModel.addOverrideItemEntityTagSequence("link", tagList);

			tagList.removeLast();
			tagList.add("clipid");
			videoFeedModel.addOverrideItemEntityTagSequence("guid", tagList);

			tagList.removeLast();
			tagList.add("headline");
			videoFeedModel.addOverrideItemEntityTagSequence("title", tagList);

			// The duration of the video is mapped to comments
			tagList.removeLast();
			tagList.add("duration");
			videoFeedModel.addOverrideItemEntityTagSequence("comments", tagList);

			tagList.removeLast();
			tagList.add("description");
			videoFeedModel.addOverrideItemEntityTagSequence("description",
					tagList);

		}
		return videoFeedModel;
	}

	/**
	 * Getter for video Feed model about available programs and episodes. Note
	 * the model used for parsing is different from model used by video feeds.
	 * 
	 * @return the RSSStandardModel to read the program list.
	 */
	public static RSSStandardModel getProgramListFeedModel() {
		if (programListFeedModel == null) {
			programListFeedModel = new RSSStandardModel();
			LinkedList<String> tagList = new LinkedList<String>();

			tagList.add("channel");
			tagList.add("program");
			// Items are channel/program. guid is read from its id tag and pubDate from its date
			// tag.
			programListFeedModel.addOverrideItemEntityTagSequence("item",
					tagList);

			tagList.add("id");
			programListFeedModel.addOverrideItemEntityTagSequence("guid",
					tagList);

			tagList.removeLast();
			tagList.add("date");
			programListFeedModel.addOverrideItemEntityTagSequence("pubDate",
					tagList);
		}
		return programListFeedModel;
	}

	/**
	 * Helper to create a feed we can use to parse fixed type feed.
	 * 
	 * @param videoFeedUrlStr
	 *            the url.
	 * @param model
	 *            the model used for parsing the feed.
	 * @return the RSSFeed, never <code>null</code>
	 */
	public static RSSFeed createFeedByURLStringAndModel(
			String videoFeedUrlStr, RSSStandardModel model) {
		RSSFeed theFeed = new RSSFeed(model);
		try {
			// On a malformed URL the error is only logged, and the feed is returned without a url
			// set.
			URL url = new URL(videoFeedUrlStr);
			theFeed.url = url;
		} catch (MalformedURLException e) {
			LogWrapper.e(LOG_TAG,
					"Could not parse feed url: " + videoFeedUrlStr, e);
		}
		return theFeed;
	}
}
