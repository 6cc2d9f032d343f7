/*
 * Reads a program's clip list and presents each clip as an INewsArticleItem. XmlParser, a
 * FeedParser, gets the raw text from load, which runs a request template with the descriptor's key
 * as programid. parseInternal then walks program/clip with SAX listeners, making a Clip at each
 * clip start, filling it from child element text and appending it at the clip's end. parse hands
 * back only the clip list; the program id read from the root attribute stays on the intermediate
 * program object.
 */
package dk.tallazo.feedreader.lib2.video.model;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib2.model.FeedDescriptor;
import dk.tallazo.feedreader.lib2.model.FeedParser;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;
import dk.tallazo.feedreader.lib2.model.Item;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Program described by an XML document of the form:
 *
 * <p><code>
 * 	<program id="...">
 * 		<clip>
 * 			<url>...</url>
 * 			<clipid>...</clipid>
 * 			<headline>...</headline>
 * 			<duration>...</duration>
 * 			<image>...</image>
 * 			<description>...</description>
 * 		</clip>
 * 	</program>
 * </code></p>
 */
public class Tv2SputnikmobilProgram {

	private FeedDescriptor feedDescriptor;
	public String id;
	/**
	 * Starts empty from the instance initializer and grows in document order as the parser closes
	 * each clip element.
	 */
	public List<Clip> items;
	{
		items = new ArrayList<Clip>();
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "Tv2SputnikmobilProgram [id=" + id + ", items=" + items + "]";
	}


	public static class Clip implements INewsArticleItem {

		private static final long serialVersionUID = 2715707277331802438L;
		public String url;
		public String clipid;
		public String headline;
		public String duration;
		public String image;
		public String description;

		/**
		 * Numeric form of clipid used for ordering; only setClipid updates it, so writing the
		 * public clipid field directly leaves this value as it was.
		 */
		public int clipid_int;

		public Clip() { }

		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}

		public String getClipid() {
			return clipid;
		}
		public void setClipid(String clipid) {
			this.clipid = clipid;
			// The clipid text, after trimming surrounding whitespace, should be a whole number.
			// Anything else, including null, leaves clipid_int at 0. Until this runs,
			// clipid_int stays 0.
			Integer clipidObj;
			try {
				clipidObj = Integer.valueOf(clipid == null ? null : clipid.trim());
			} catch (NumberFormatException e) {
				clipidObj = null;
			}
			// For example, the text " 42 " gives 42, while "x7" gives 0.
			this.clipid_int = clipidObj != null ?  clipidObj : 0;
		}

		protected int getClipid_int() {
			return clipid_int;
		}

		public String getHeadline() {
			return headline;
		}
		public void setHeadline(String headline) {
			this.headline = headline;
		}

		public String getDuration() {
			return duration;
		}
		public void setDuration(String duration) {
			this.duration = duration;
		}

		public String getImage() {
			return image;
		}
		public void setImage(String image) {
			this.image = image;
		}

		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}

		@Override
		public String toString() {
			return "Clip [url=" + url + ", clipid=" + clipid + ", headline="
					+ headline + ", duration=" + duration + ", image=" + image
					+ ", description=" + description + "]";
		}

		@Override
		public String getModelId() {
			return null;
		}

		/**
		 * Orders clips by clipid_int, largest first: with this clip at 5 and the other at 9, the
		 * result is 9 - 5 = 4, so this clip sorts after the other. Against any item that is not a
		 * Clip the result is 1.
		 */
		@Override
		public int compareTo(Item another) {
			int i = 1;
			if (another instanceof Clip) {
				Clip clip = (Clip)another;
				i = clip.getClipid_int() - this.getClipid_int();
			}
			return i;
		}

		@Override
		public FeedDescriptor getFeedDescriptor() {
			return null;
		}

		@Override
		public void setFeedDescriptor(FeedDescriptor feed) { }

		@Override
		public Map<String, String> getModelFields() {
			return null;
		}

		@Override
		public INewsArticleItem parse(String raw) throws Exception {
			return null;
		}

		@Override
		public INewsArticleItem fromRelatedEntry(String id, String title,
				String updatedStr) throws Exception
		{
			return null;
		}

		@Override
		public void setParent(INewsArticleItem parent) { }

		@Override
		public INewsArticleItem getParent() {
			return null;
		}

		/**
		 * Returns the clipid text as received, not its trimmed numeric form.
		 */
		@Override
		public String getId() {
			return clipid;
		}

		/**
		 * Always a one-element array, even when image is null.
		 */
		@Override
		public String[] getVideoThumbnail() {
			return new String[] {image};
		}

		@Override
		public String getAuthor() {
			return "";
		}

		@Override
		public String getLink() {
			return url;
		}

		@Override
		public INewsArticleItem[] getRelated() {
			return null;
		}

		@Override
		public String getTitle() {
			return headline;
		}

		/**
		 * Returns the duration text in place of a date and does not use format.
		 */
		@Override
		public String getUpdated(DateFormat format) {
			return duration;
		}

		@Override
		public Date getUpdatedAsDate() {
			return null;
		}

		@Override
		public String[] getImgSrc() {
			return null;
		}

		@Override
		public String[] getImgRights() {
			return null;
		}

		@Override
		public String[] getImgTitles() {
			return null;
		}

		@Override
		public String[] getVideoSrc() {
			return new String[] {url};
		}

		@Override
		public String[] getVideoRights() {
			return new String[] {""};
		}

		@Override
		public String[] getVideoTitles() {
			return new String[] {""};
		}

		/**
		 * Body and summary both return description unchanged.
		 */
		@Override
		public CharSequence getBody() {
			return description;
		}

		@Override
		public String getSummary() {
			return description;
		}

		/**
		 * Cuts description to its first teaserLength characters when it is longer; null, empty and
		 * shorter descriptions come back as they are. With a 120-character description and
		 * teaserLength 50, the result is characters 0 to 49. A negative teaserLength with a
		 * non-empty description makes substring throw StringIndexOutOfBoundsException.
		 */
		@Override
		public String getTeaser(int teaserLength) {
			String teaser = description;
			if (teaser != null  &&  teaser.length() > 0 &&  teaser.length() > teaserLength) {
				teaser = teaser.substring(0, teaserLength);
			}
			return teaser;
		}

		@Override
		public String[] getCategories() {
			return null;
		}

		@Override
		public INewsArticleItem newInstance() throws InstantiationException,
				IllegalAccessException
		{
			return null;
		}

		@Override
		public Map<String, String> getExternalLinks() {
			return null;
		}
	}


	/**
	 * Parsing runs on static state under the class lock, while load and getId read this instance's
	 * descriptor, which setFeedDescriptor has to supply first or they throw NullPointerException.
	 */
	public static class XmlParser implements FeedParser {
		public static final String LIB_FEEDPARSER_ID = "Tv2SputnikmobilProgram";

		static final String ROOT = "program";
		static final String ELEMENT = "clip";
		static final String CLIP_URL = "url";
		static final String CLIP_CLIPID = "clipid";
		static final String CLIP_HEADLINE = "headline";
		static final String CLIP_DURATION = "duration";
		static final String CLIP_IMAGE = "image";
		static final String CLIP_DESCRIPTION = "description";

		static final String ATTR_ID = "id";

		private static final String TAG = XmlParser.class.getName();

		private FeedDescriptor feedDescriptor;


		/**
		 * Synchronized on the XmlParser class because every call shares the static currentItem;
		 * overlapping parses would otherwise write into each other's clips.
		 */
		protected static synchronized Tv2SputnikmobilProgram parseInternal(String rawXml) {
			final Tv2SputnikmobilProgram feed = new Tv2SputnikmobilProgram();

			RootElement root = new RootElement(ROOT);
			Element item = root.getChild(ELEMENT);

			root.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					// A missing id attribute leaves the program id null.
					String value = attributes.getValue(ATTR_ID);
					feed.setId(value);
				}
			});

			item.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					// A fresh Clip for each clip element; the child text listeners below fill
					// whichever Clip is current, so they depend on this start having run.
					currentItem = new Clip();
				}
			});
			item.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					feed.items.add(currentItem);
				}
			});
			// Each child listener receives the element's whole text once it closes; clipid goes
			// through setClipid so that clipid_int is derived at the same time.
			item.getChild(CLIP_CLIPID).setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					currentItem.setClipid(body);
				}
			});
			item.getChild(CLIP_DESCRIPTION).setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					currentItem.setDescription(body);
				}
			});
			item.getChild(CLIP_DURATION).setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					currentItem.setDuration(body);
				}
			});
			item.getChild(CLIP_HEADLINE).setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					currentItem.setHeadline(body);
				}
			});
			item.getChild(CLIP_IMAGE).setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					currentItem.setImage(body);
				}
			});
			item.getChild(CLIP_URL).setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					currentItem.setUrl(body);
				}
			});

			try {
				Xml.parse(rawXml, root.getContentHandler());
				return feed;

			} catch (Exception e) {
				// Any parse failure surfaces as an unchecked RuntimeException wrapping the cause.
				throw new RuntimeException(e);
			}
		}

		/**
		 * Static, so it is shared by all parser instances and calls; it holds the clip being
		 * filled between its start and end events.
		 */
		static Clip currentItem;


		@Override
		public void setFeedDescriptor(FeedDescriptor descriptor) {
			feedDescriptor = descriptor;
		}

		@Override
		public FeedDescriptor getFeedDescriptor() {
			return feedDescriptor;
		}

		@Deprecated
		@Override
		public INewsArticleItem getItemModel() throws Exception {
			return null;
		}

		@Deprecated
		@Override
		public boolean supportsPagination() {
			return false;
		}

		/**
		 * Ignores startFrom and count: it sets programid from the descriptor key, runs the
		 * video_sputnikmobil_program template and passes ISO-8859-1 to execute along with the
		 * parameters.
		 */
		@Override
		public String load(int startFrom, int count) throws Exception {
			RequestFactory rf = RequestFactory.getInstance();
			RequestTemplate request = rf.getRequest(R.string.video_sputnikmobil_program);

			Map<String, String> params = new HashMap<String, String>();
			params.put("programid", feedDescriptor.getKey());

			return request.execute(params, "ISO-8859-1");
		}

		/**
		 * Returns the same list object that parseInternal filled, so the caller's changes reach
		 * the program's items.
		 */
		@Override
		public List<? extends INewsArticleItem> parse(String raw) throws Exception {
			Tv2SputnikmobilProgram program = XmlParser.parseInternal(raw);
			List<Clip> programItems = program.items;
			return programItems;
		}

		/**
		 * The id comes from the descriptor, not from LIB_FEEDPARSER_ID.
		 */
		@Override
		public String getId() throws Exception {
			return feedDescriptor.getId();
		}
	}

}
