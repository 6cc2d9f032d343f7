/*
 * Turns an XML response of articles into an array of NewsArticle beans using android.sax element
 * listeners. processResponse builds the element tree and attaches listeners that fill the current
 * article held in forside. It then wraps paragraph and caption content in CDATA and runs
 * Xml.parse. Listeners fire in document order: each article start creates a fresh bean, and child
 * text ends copy values into it. Image and video blocks collect per-item lists in fields that
 * become arrays at block end, and each article end appends the bean to forsideList, which is
 * copied into the returned array.
 */
package dk.tallazo.feedreader.lib.dao.processors;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;
import dk.tallazo.feedreader.lib.beans.NewsArticle;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlNewsResultProcessor implements ResponseProcessor<NewsArticle[]> {
	protected static final String LOG_TAG = "NEWSLIB";

	/**
	 * Parses pubDate text with English day and month abbreviations and a numeric zone offset such
	 * as +0100; Locale.US keeps the names from following the device locale.
	 */
	protected final static DateFormat RELATED_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

	protected NewsArticle[] forsideNews;

	protected List<NewsArticle> forsideList = new ArrayList<NewsArticle>();
	/**
	 * The article being filled, replaced at each article start, so every per-article listener
	 * depends on an enclosing article element having started.
	 */
	protected NewsArticle forside;

	/**
	 * Caption, url and photographer texts appended in document order by their listeners and
	 * recreated at each images start.
	 */
	protected List<String> imgTitles;
	protected List<String> imgSrc;
	protected List<String> imgRights;

	/**
	 * Recreated at each videos start and appended by the thumbnail, httpUrl and photographer
	 * listeners.
	 */
	protected List<String> videoThumbnail;
	protected List<String> videoSrc;
	protected List<String> videoRights;

	/**
	 * Joined paragraph text of the current article, reset at paragraphs start.
	 */
	protected String body;


	public NewsArticle[] processResponse(String response) throws TallazoException {


		RootElement root = new RootElement("articles");
		Element articleMarkup = root.getChild("article");
		Element articleAid = articleMarkup.getChild("aid");
		// categoryid, category and push2app have no listener, so their text is not read.
		articleMarkup.getChild("categoryid");
		articleMarkup.getChild("category");
		articleMarkup.getChild("push2app");
		Element articleAuthor = articleMarkup.getChild("author");
		Element articleTitle = articleMarkup.getChild("title");
		Element articleSummary = articleMarkup.getChild("description");
		Element articleParagraphsList = articleMarkup.getChild("paragraphs");
		Element imagesRoot = articleMarkup.getChild("images");
		Element videosRoot = articleMarkup.getChild("videos");
		Element articleLink = articleMarkup.getChild("link");
		Element articleUpdated = articleMarkup.getChild("pubDate");
		Element paragraph = articleParagraphsList.getChild("paragraph");

		Element images = imagesRoot.getChild("image");
		Element imageSrc = images.getChild("url");
		Element imageTitle = images.getChild("caption");
		Element imageRights = images.getChild("photographer");

		// netConnectionUrl and a video's url, start, duration and caption have no listener; the
		// video source comes from httpUrl.
		videosRoot.getChild("netConnectionUrl");
		Element videos = videosRoot.getChild("video");
		Element videoThumbnailUrl = videos.getChild("thumbnail");
		videos.getChild("url");
		Element videoUrl = videos.getChild("httpUrl");
		videos.getChild("start");
		videos.getChild("duration");
		videos.getChild("caption");
		Element videoRights = videos.getChild("photographer");

		articleTitle.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				forside.setTitle(body);
			}
		});

		articleAuthor.setEndTextElementListener(new EndTextElementListener() {
			public void end(String author) {
				forside.setAuthor(author);
			}
		});

		articleAid.setEndTextElementListener(new EndTextElementListener() {
			public void end(String aid) {
				forside.setId(aid);
			}
		});

		articleLink.setEndTextElementListener(new EndTextElementListener() {
			public void end(String href) {
				forside.setLink(href);
			}
		});

		articleSummary.setEndTextElementListener(new EndTextElementListener() {
			public void end(String summary) {
				forside.setSummary(summary);
			}
		});

		articleParagraphsList.setStartElementListener(new StartElementListener() {

			public void start(Attributes attributes) {
				// Starting from an empty string rather than the field's null keeps the first
				// concatenation from producing text that begins with null.
				body = "";
			}
		});

		paragraph.setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				// Tabs and newlines are removed, and paragraphs are joined with no separator: a
				// paragraph of A plus a newline followed by a paragraph of B gives AB.
				String tmpParagraph = body.replaceAll("\\t", "").replaceAll("\\n", "");
				XmlNewsResultProcessor.this.body+=tmpParagraph;
			}
		});

		articleParagraphsList.setEndElementListener(new EndElementListener() {

			public void end() {
				// Runs after every paragraph inside has been appended, so the article receives the
				// whole joined text.
				forside.setBody(body);
			}
		});

		articleUpdated.setEndTextElementListener(new EndTextElementListener() {

			public void end(String updated) {
				try {
					forside.setUpdated(RELATED_FORMAT.parse(updated));
				} catch (ParseException e) {
					LogWrapper.e("NEWSLIB", "ParseException" + e);
				}
			}
		});

		videosRoot.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// Fresh lists for each videos block keep one article's videos out of the next.
				XmlNewsResultProcessor.this.videoThumbnail = new ArrayList<String>();
				XmlNewsResultProcessor.this.videoSrc = new ArrayList<String>();
				XmlNewsResultProcessor.this.videoRights = new ArrayList<String>();
			}
		});

		videosRoot.setEndElementListener(new EndElementListener() {
			public void end() {
				// The arrays are sized by the httpUrl count, and the thumbnail and photographer
				// lists are read at the same indexes. Indexes past the end of a shorter thumbnail
				// or photographer list are left null.
				String[] videoThumbnail = new String[XmlNewsResultProcessor.this.videoSrc.size()];
				String[] videoSrc = new String[XmlNewsResultProcessor.this.videoSrc.size()];
				String[] videoRights = new String[XmlNewsResultProcessor.this.videoSrc.size()];
				for (int i = 0; i < XmlNewsResultProcessor.this.videoSrc.size(); i++) {
					videoThumbnail[i] = i < XmlNewsResultProcessor.this.videoThumbnail.size() ? XmlNewsResultProcessor.this.videoThumbnail.get(i) : null;
					videoSrc[i] = XmlNewsResultProcessor.this.videoSrc.get(i);
					videoRights[i] = i < XmlNewsResultProcessor.this.videoRights.size() ? XmlNewsResultProcessor.this.videoRights.get(i) : null;
				}
				forside.setVideoRights(videoRights);
				forside.setVideoSrc(videoSrc);
				forside.setVideoThumbnail(videoThumbnail);
			}
		});

		videoThumbnailUrl.setEndTextElementListener(new EndTextElementListener() {
			public void end(String videoThumbnail) {
				XmlNewsResultProcessor.this.videoThumbnail.add(videoThumbnail);
			}
		});

		videoUrl.setEndTextElementListener(new EndTextElementListener() {
			public void end(String videoSrc) {
				XmlNewsResultProcessor.this.videoSrc.add(videoSrc);
			}
		});

		videoRights.setEndTextElementListener(new EndTextElementListener() {
			public void end(String videoRights) {
				XmlNewsResultProcessor.this.videoRights.add(videoRights);
			}
		});

		imagesRoot.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				imgTitles = new ArrayList<String>();
				imgSrc = new ArrayList<String>();
				imgRights = new ArrayList<String>();
			}
		});

		imagesRoot.setEndElementListener(new EndElementListener() {
			public void end() {

				// Captions and credits are read at the same indexes as urls, so a caption or
				// photographer list shorter than the url list makes get throw
				// IndexOutOfBoundsException.
				String[] imgTitles = new String[XmlNewsResultProcessor.this.imgSrc.size()];
				String[] imgSrc = new String[XmlNewsResultProcessor.this.imgSrc.size()];
				String[] imgRights = new String[XmlNewsResultProcessor.this.imgSrc.size()];
				for (int i = 0; i < XmlNewsResultProcessor.this.imgSrc.size(); i++) {
					imgTitles[i] = XmlNewsResultProcessor.this.imgTitles.get(i);
					imgSrc[i] = XmlNewsResultProcessor.this.imgSrc.get(i);
					imgRights[i] = XmlNewsResultProcessor.this.imgRights.get(i);
				}
				forside.setImgRights(imgRights);
				forside.setImgSrc(imgSrc);
				forside.setImgTitles(imgTitles);

			}
		});

		imageTitle.setEndTextElementListener(new EndTextElementListener() {
			public void end(String imgTitle) {
				XmlNewsResultProcessor.this.imgTitles.add(imgTitle);
			}
		});

		imageSrc.setEndTextElementListener(new EndTextElementListener() {
			public void end(String imgSrc) {
				XmlNewsResultProcessor.this.imgSrc.add(imgSrc);
			}
		});

		imageRights.setEndTextElementListener(new EndTextElementListener() {
			public void end(String imgRight) {
				XmlNewsResultProcessor.this.imgRights.add(imgRight);
			}
		});

		articleMarkup.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// A new bean per article, so fields set for one article never reach the next.
				forside = new NewsArticle();
			}
		});

		articleMarkup.setEndElementListener(new EndElementListener() {
			public void end() {
				forsideList.add(forside);
			}
		});

		try {

			// CDATA makes the parser deliver any markup inside paragraphs and captions, such as
			// HTML tags, as plain text instead of as child elements the listeners would skip. Only
			// bare tags match; a tag with attributes is left unwrapped.
			String tmpResponse = response.replaceAll("<paragraph>", "<paragraph><![CDATA[");
			tmpResponse = tmpResponse.replaceAll("</paragraph>", "]]></paragraph>");
			tmpResponse = tmpResponse.replaceAll("<caption>", "<caption><![CDATA[");
			tmpResponse = tmpResponse.replaceAll("</caption>", "]]></caption>");
			LogWrapper.w("tmpResponse", tmpResponse);
			// Listeners fire in document order during this call. Only SAXException is mapped to
			// TallazoException.
			Xml.parse(tmpResponse, root.getContentHandler());

		} catch (SAXException e) {
			LogWrapper.w(LOG_TAG, "SAXException" + e);
			throw new TallazoException();
		}
		// Copies the articles in document order into an exactly sized array, also kept in
		// forsideNews.
		forsideNews = new NewsArticle[forsideList.size()];
		forsideList.toArray(forsideNews);
		return forsideNews;
	}

}
