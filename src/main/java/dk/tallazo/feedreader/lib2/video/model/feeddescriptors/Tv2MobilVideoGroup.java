/*
 * Describes a video group as a feed descriptor and supplies the parser that turns the group into
 * full video items. XmlParser.load fetches the group's XML through the videogroup request
 * template, filling its groupid parameter with the descriptor's id and decoding the response as
 * ISO-8859-1. XmlParser.parse reads that XML through parseInternal into a throwaway group that
 * holds only id and name references. It then fetches and parses each video's own XML, one request
 * per video, in list order. setFeedDescriptor has to be called before load or getId, because both
 * read the stored descriptor.
 */
package dk.tallazo.feedreader.lib2.video.model.feeddescriptors;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib2.model.FeedDescriptor;
import dk.tallazo.feedreader.lib2.model.FeedParser;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;
import dk.tallazo.feedreader.lib2.video.model.Tv2MobilVideo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;

public class Tv2MobilVideoGroup implements FeedDescriptor {
	private static final long serialVersionUID = 8315349282218072023L;
	public static final String LIB_FEEDDESCRIPTOR_ID = "tv2_mobil_videogroup";

	private static final String TAG;

	static {
		TAG = Tv2MobilVideoGroup.class.getSimpleName();
	}

	// Video currently being built while parsing
	static Video currentItem;

	public String id;

	public String name;

	/**
	 * Filled only by parseInternal, one entry per video element, in document order.
	 */
	public List<Video> items = new ArrayList<Video>();

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "Tv2MobilVideoGroup [id=" + id + ", name=" + name + ", items=" + items + "]";
	}

	/**
	 * The key is the id itself, so two groups with the same id share a key.
	 */
	@Override
	public String getKey() {
		return id;
	}

	@Override
	public Boolean getEnabled() {
		return true;
	}

	/**
	 * Looks up the single-video template by string resource and fills its videoid parameter with
	 * this descriptor's id. A TallazoException from the template is logged, and null is returned
	 * instead of a URL.
	 */
	@Override
	public String getUrl() {
		RequestFactory rf = RequestFactory.getInstance();
		RequestTemplate request = rf.getRequest(R.string.video_tv2common_video);
		Map<String, String> params = new HashMap<String, String>();
		params.put("videoid", getId());
		String res = null;
		try {
			res = request.getURIString(params);
		} catch (TallazoException e) {
			LogWrapper.e(TAG, "", e);
		}
		return res;
	}

	@Override
	public SimpleDateFormat getUpdatedDateFormat() {
		return null;
	}

	@Override
	public SimpleDateFormat getRelatedDateFormat() {
		return null;
	}

	/**
	 * Same string as XmlParser.LIB_FEEDPARSER_ID.
	 */
	@Override
	public String getFeedFormat() {
		return "Tv2MobilVideo";
	}

	@Override
	public String getItemModel() {
		return null;
	}

	@Override
	public JSONObject parseFromJSONString(String json) throws JSONException {
		return null;
	}

	@Override
	public boolean validateInput(String raw) {
		return false;
	}

	@Override
	public String getViewModel() {
		return null;
	}

	/**
	 * Holds only the id and name attributes of one video element. The full video is fetched and
	 * parsed separately in XmlParser.parse.
	 */
	public static class Video {
		private static final String TAG = "Tv2MobilVideoGroup.Video";

		public Video() {
			super();
		}

		public String id;

		public String name;

		public String getId() {
			return this.id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return "Video [id=" + this.id + ", name=" + this.name + "]";
		}

	}

	public static class XmlParser implements FeedParser {

		public static final String LIB_FEEDPARSER_ID = "Tv2MobilVideo";

		static final String ATTR_ID = "id";

		static final String ATTR_NAME = "name";

		static final String ELEMENT = "video";

		static final String ROOT = "videogroup";

		/**
		 * Read by load and getId, so both throw NullPointerException until setFeedDescriptor has
		 * supplied a descriptor.
		 */
		private FeedDescriptor feedDescriptor;

		@Override
		public void setFeedDescriptor(FeedDescriptor feedDescriptor) {
			this.feedDescriptor = feedDescriptor;

		}

		@Override
		public FeedDescriptor getFeedDescriptor() {
			return feedDescriptor;
		}

		/**
		 * Builds a new group on each call, so results never share state between calls. The root
		 * listener copies the root's id and name attributes, and Attributes.getValue yields null
		 * for any attribute that is absent.
		 */
		public static Tv2MobilVideoGroup parseInternal(String rawXml) {

			final Tv2MobilVideoGroup feed = new Tv2MobilVideoGroup();

			RootElement root = new RootElement(ROOT);
			Element item = root.getChild(ELEMENT);
			// A one-slot array lets the anonymous listeners replace the current video, since
			// captured locals must be final. It is local to each call, so concurrent parses do not
			// share it.
			final Video[] current = new Video[1];

			root.setStartElementListener(new StartElementListener() {

				@Override
				public void start(Attributes attributes) {

					String id = attributes.getValue(ATTR_ID);
					String name = attributes.getValue(ATTR_NAME);
					feed.setId(id);
					feed.setName(name);
				}
			});

			// Each video start replaces this parse's current video, and the matching end
			// appends it. The result keeps document order, and duplicate ids stay in the list.
			item.setStartElementListener(new StartElementListener() {

				@Override
				public void start(Attributes attributes) {
					String id = attributes.getValue(ATTR_ID);
					String name = attributes.getValue(ATTR_NAME);
					current[0] = new Video();
					current[0].setId(id);
					current[0].setName(name);
				}
			});

			item.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					// getChild matches only video elements that are direct children of the root,
					// so nested video elements are not collected.
					feed.items.add(current[0]);
				}
			});

			try {
				Xml.parse(rawXml, root.getContentHandler());
			} catch (Exception e) {
				// Any failure, malformed XML included, is rethrown unchecked, and no partially
				// filled group is returned.
				throw new RuntimeException(e);
			}
			return feed;
		}

		@Override
		@Deprecated
		public INewsArticleItem getItemModel() throws Exception {
			return null;
		}

		@Override
		@Deprecated
		public boolean supportsPagination() {
			return false;
		}

		/**
		 * startFrom and count are not used, so every call fetches the whole group.
		 */
		@Override
		public String load(int startFrom, int count) throws Exception {
			RequestFactory rf = RequestFactory.getInstance();
			RequestTemplate request = rf.getRequest(R.string.video_tv2common_videogroup);
			Map<String, String> params = new HashMap<String, String>();
			params.put("groupid", feedDescriptor.getId());
			return request.execute(params, "ISO-8859-1");
		}

		/**
		 * Issues one blocking request per video after parsing the group. For example, a group of
		 * three videos makes three requests plus the parse of each reply. Any failed request or
		 * parse propagates and discards the videos already collected.
		 */
		@Override
		public List<? extends INewsArticleItem> parse(String raw) throws Exception {

			Tv2MobilVideoGroup videoGroup = parseInternal(raw);

			List<Tv2MobilVideo> resultList = new ArrayList<Tv2MobilVideo>(videoGroup.items.size());

			RequestFactory rf = RequestFactory.getInstance();
			RequestTemplate request = rf.getRequest(R.string.video_tv2common_video);
			Map<String, String> params = new HashMap<String, String>();

			for (Tv2MobilVideoGroup.Video video : videoGroup.items) {
				// The map is reused across iterations, and put replaces the previous video's id.
				params.put("videoid", video.getId());
				String videoXml = request.execute(params, "ISO-8859-1");
				Tv2MobilVideo videoEntity = Tv2MobilVideo.XmlParser.parse(videoXml);
				resultList.add(videoEntity);
			}

			return resultList;
		}

		@Override
		public String getId() throws Exception {
			return feedDescriptor.getId();
		}

	}

}
