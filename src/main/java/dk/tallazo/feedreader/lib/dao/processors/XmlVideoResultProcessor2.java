/*
 * Turns a video listing given as a string into an array of RSSArticleTv2 beans, one per clip, with
 * android.sax listeners. Text from the clip's children is copied into the shared video field, and
 * the enclosing show's time is kept in timeCategory. At each clip end the bean gets that category,
 * is appended to a local list and is replaced by a fresh one. The list is returned as an array in
 * document order.
 */
package dk.tallazo.feedreader.lib.dao.processors;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;
import dk.tallazo.feedreader.lib.beans.RSSArticleTv2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class XmlVideoResultProcessor2 implements ResponseProcessor<RSSArticleTv2[]> {

	protected static final String LOG_TAG = "NEWSLIB";

	/**
	 * The current clip, replaced at each clip end so one clip's values never reach the next.
	 */
	protected RSSArticleTv2 video = new RSSArticleTv2();

	/**
	 * Set when a show's time ends and copied to each clip at clip end. A time element placed after
	 * the clips of its show leaves them with the earlier show's value, or null on a fresh
	 * processor.
	 */
	protected String timeCategory;

	public RSSArticleTv2[] processResponse(String response) throws TallazoException
	{
	
		// Local to the call, so each call returns only the clips of its own response.
		final List<RSSArticleTv2> videosList = new ArrayList<RSSArticleTv2>();

		RootElement root = new RootElement("videos");

		Element netConnectionUrl = root.getChild("netConnectionUrl");
		Element shows = root.getChild("shows");
		Element show = shows.getChild("show");
		Element time = show.getChild("time");
		Element clips = show.getChild("clips");
		Element clip = clips.getChild("clip");

		Element id = clip.getChild("id");
		Element title = clip.getChild("title");
		Element description = clip.getChild("description");
		Element thumbnail = clip.getChild("thumbnail");
		Element url = clip.getChild("url");
		Element httpUrl = clip.getChild("httpUrl");
		Element start = clip.getChild("start");
		Element duration = clip.getChild("duration");

		netConnectionUrl.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
			}
		});

		id.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// Non-numeric ids throw NumberFormatException out of the parse instead of
				// TallazoException.
				video.articleId = Long.parseLong(body);
			}
		});

		title.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				video.title = body;
			}
		});

		description.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				video.description = body;
			}
		});

		thumbnail.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				video.imageUrl = body;
			}
		});

		url.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				video.link = body;
			}
		});

		httpUrl.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				try {
					video.url = new URL(body);

				} catch (MalformedURLException e) {
					LogWrapper.w("NEWSLIB", "Parsing resource image url failed", e);
				}
			}
		});

		start.setEndTextElementListener(new EndTextElementListener() {
			public void end(String startTime) {
				video.pubDate = startTime;
			}
		});

		duration.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				video.enclosure = body;
			}
		});

		time.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				timeCategory = body;
			}
		});

		clip.setEndElementListener(new EndElementListener() {
			public void end() {
				video.category = timeCategory;
				videosList.add(video);
				video = new RSSArticleTv2();
			}
		});

		try {
			// Only SAXException is mapped to TallazoException.
			Xml.parse(response, root.getContentHandler());

		} catch (SAXException e) {
			LogWrapper.w(LOG_TAG, "SAXException");
			throw new TallazoException();
		}
		RSSArticleTv2[] videos = new RSSArticleTv2[videosList.size()];
		videosList.toArray(videos);
		return videos;
	}

}
