/*
 * Holds one video read from a small XML document: its type and autoplay flag plus a list of
 * sources, each with ids, links, an ads flag and callback URLs. XmlParser.parse builds an instance
 * by attaching SAX listeners to the expected element paths, filling a Source when each source
 * element starts and appending it to the list when it ends. The INewsArticleItem view uses only
 * the first source: id, title, link, video source and thumbnail all come from sources.get(0), and
 * most other article properties return null or empty strings.
 */
package dk.tallazo.feedreader.lib2.video.model;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import dk.tallazo.feedreader.lib2.model.FeedDescriptor;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;
import dk.tallazo.feedreader.lib2.model.Item;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Video described by an XML document of the form:
 *
 * {@code
 * <video type="..." autoplay="...">
 *   <sources>
 *     <source materialId="..." materialName="..." video="..." splash="..." adsAllowed="...">
 *       <callbacks>
 *         <callback url="..."/>
 *       </callbacks>
 *     </source>
 *   </sources>
 * </video>
 * }
 */
public class Tv2MobilVideo implements INewsArticleItem {

	private static final long serialVersionUID = 3525419423335417208L;
	public String type;
	public Boolean autoplay;
	/**
	 * Starts as an empty list from the instance initializer, so a fresh object has no sources and
	 * every first-source getter returns null until a parser adds one.
	 */
	public List<Source> sources;

	{
		sources = new ArrayList<Source>();
	}

	@Override
	public String toString() {
		return "Tv2MobilVideo [type=" + type + ", autoplay=" + autoplay
				+ ", sources=" + sources + "]";
	}

	@Override
	public String getModelId() {
		return null;
	}

	/**
	 * Orders videos by the numeric materialId of their first sources, largest first: with this id
	 * 12 and the other 30 the result is 30 - 12 = 18, so this item sorts after the other. An id
	 * that is null or not a whole number counts as 0.
	 */
	@Override
	public int compareTo(Item another) {
		if (another instanceof Tv2MobilVideo) {
			Tv2MobilVideo casted = (Tv2MobilVideo) another;
			if (sources != null  &&  casted.sources != null  &&
					sources.size() > 0  &&  casted.sources.size() > 0)
			{
				Source localSource = sources.get(0);
				Source foreignSource = casted.sources.get(0);

				int localSource_id = 0;
				try {
					localSource_id = Integer.valueOf(localSource.getMaterialId());
				} catch (NumberFormatException e) {}
				int foreignSource_id = 0;
				try {
					foreignSource_id = Integer.valueOf(foreignSource.getMaterialId());
				} catch (NumberFormatException e) {}

				return foreignSource_id - localSource_id;
			}
		}
		// Any other type or an empty list compares as 1, whatever the argument, so the feed's
		// sorted set keeps it beside every other item.
		return 1;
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

	/**
	 * Each first-source getter checks for a null list and for an empty one, so a video with no
	 * sources yields null rather than an IndexOutOfBoundsException.
	 */
	@Override
	public String getId() {
		return sources != null  &&  sources.size() > 0 ?  sources.get(0).getMaterialId() : null;
	}

	/**
	 * Wraps the first source's splash in a one-element array; that element is null when the splash
	 * attribute was absent.
	 */
	@Override
	public String[] getVideoThumbnail() {
		return sources != null  &&  sources.size() > 0  ?
				  new String[] {sources.get(0).getSplash()} :  null;
	}

	@Override
	public String getAuthor() {
		return "";
	}

	@Override
	public String getLink() {
		return sources != null  &&  sources.size() > 0 ?  sources.get(0).getVideo() : null;
	}

	@Override
	public INewsArticleItem[] getRelated() {
		return null;
	}

	@Override
	public void setParent(INewsArticleItem parent) { }

	@Override
	public INewsArticleItem getParent() {
		return null;
	}

	@Override
	public String getTitle() {
		return sources != null  &&  sources.size() > 0  ?  sources.get(0).getMaterialName() : null;
	}

	@Override
	public String getUpdated(DateFormat format) {
		return null;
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
		return sources != null  &&  sources.size() > 0  ?
			  new String[] {sources.get(0).getVideo()}  :  null;
	}

	/**
	 * Always a one-element array holding an empty string, whatever the sources hold.
	 */
	@Override
	public String[] getVideoRights() {
		return new String[] {""};
	}

	@Override
	public String[] getVideoTitles() {
		return new String[] {""};
	}

	@Override
	public CharSequence getBody() {
		return "";
	}

	@Override
	public String getSummary() {
		return "";
	}

	@Override
	public String getTeaser(int teaserLength) {
		return "";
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


	/**
	 * One source element's attributes, kept as the raw strings except adsAllowed, which the parser
	 * turns into a Boolean.
	 */
	public static class Source {
		public String materialId;
		public String materialName;
		public String video;
		public String splash;
		public Boolean adsAllowed;
		/**
		 * Filled by the parser from callback elements nested under callbacks, in document order.
		 */
		public List<Callback> callbacks;

		{
			callbacks = new ArrayList<Callback>();
		}

		public String getMaterialId() {
			return materialId;
		}
		public void setMaterialId(String materialId) {
			this.materialId = materialId;
		}

		public String getMaterialName() {
			return materialName;
		}
		public void setMaterialName(String materialName) {
			this.materialName = materialName;
		}

		public String getVideo() {
			return video;
		}
		public void setVideo(String video) {
			this.video = video;
		}

		public String getSplash() {
			return splash;
		}
		public void setSplash(String splash) {
			this.splash = splash;
		}

		public Boolean getAdsAllowed() {
			return adsAllowed;
		}
		public void setAdsAllowed(Boolean adsAllowed) {
			this.adsAllowed = adsAllowed;
		}

		@Override
		public String toString() {
			return "Source [materialId=" + materialId + ", materialName="
					+ materialName + ", video=" + video + ", splash=" + splash
					+ ", adsAllowed=" + adsAllowed + ", callbacks=" + callbacks
					+ "]";
		}


		public static class Callback {
			public String url;

			public String getUrl() {
				return url;
			}
			public void setUrl(String url) {
				this.url = url;
			}

			@Override
			public String toString() {
				return "Callback [url=" + url + "]";
			}
		}
	}


	public static class XmlParser {
		static final String ROOT = "video";
		static final String COLLECTION = "sources";
		static final String ELEMENT = "source";
		static final String CALLBACKS = "callbacks";
		static final String CALLBACK = "callback";

		static final String ATTR_TYPE = "type";
		static final String ATTR_AUTOPLAY = "autoplay";
		static final String ATTR_MATERIALID = "materialId";
		static final String ATTR_MATERIALNAME = "materialName";
		static final String ATTR_VIDEO = "video";
		static final String ATTR_SPLASH = "splash";
		static final String ATTR_ADSALLOWED = "adsAllowed";
		static final String ATTR_URL = "url";


		/**
		 * Only video, video/sources/source and source/callbacks/callback get listeners, so
		 * elements at any other path are passed over. Any exception from the parse, including a
		 * document whose root is not video, reaches the caller wrapped in a RuntimeException.
		 */
		public static synchronized Tv2MobilVideo parse(String rawXml) {
			final Tv2MobilVideo feed = new Tv2MobilVideo();

			RootElement root = new RootElement(ROOT);
			Element source = root.getChild(COLLECTION).getChild(ELEMENT);

			root.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					String type = attributes.getValue(ATTR_TYPE);
					String autoPlay = attributes.getValue(ATTR_AUTOPLAY);

					// Boolean.valueOf gives true only for the text true, in any case; a missing or
					// different value becomes false, never null.
					feed.autoplay = Boolean.valueOf(autoPlay);
					feed.type = type;
				}
			});
			source.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					String materialId = attributes.getValue(ATTR_MATERIALID);
					String materialName = attributes.getValue(ATTR_MATERIALNAME);
					String video = attributes.getValue(ATTR_VIDEO);
					String splash = attributes.getValue(ATTR_SPLASH);
					String adsAllowed = attributes.getValue(ATTR_ADSALLOWED);

					// Callback elements inside this source attach to it through currentSource, so
					// the callback listener depends on this start event having run first.
					currentSource = new Source();
					currentSource.setMaterialId(materialId);
					currentSource.setMaterialName(materialName);
					currentSource.setVideo(video);
					currentSource.setSplash(splash);
					currentSource.setAdsAllowed(Boolean.valueOf(adsAllowed));
				}
			});
			source.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					// Appended only when the source element closes, after its callbacks, so
					// feed.sources keeps document order.
					feed.sources.add(currentSource);
				}
			});

			// The path is relative to the source element, so callback elements outside a source
			// never reach this listener.
			Element callback = source.getChild(CALLBACKS).getChild(CALLBACK);
			callback.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					String url = attributes.getValue(ATTR_URL);

					Source.Callback callbackItem = new Source.Callback();
					callbackItem.setUrl(url);
					// Adds to the source opened most recently; its list already exists from
					// Source's instance initializer.
					currentSource.callbacks.add(callbackItem);
				}
			});


			try {
				// Xml.parse runs the handler over the whole string before returning, so every
				// listener has finished when feed is returned.
				Xml.parse(rawXml, root.getContentHandler());
				return feed;

			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}


		/**
		 * Static, so it is shared by every parse call, which parse's lock keeps to one at a time.
		 * It holds the source between its start and end events.
		 */
		static Source currentSource;
	}


}
