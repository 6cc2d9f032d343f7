/*
 * Reads a video listing from a stream and turns each clip into an RSSArticleTv2 bean with
 * android.sax listeners. processStream first reads the whole stream into a string. It then
 * registers listeners that fill the shared video field from a clip's children and keep the
 * enclosing show's time in timeCategory. At each clip end the bean gets that category, is appended
 * to a local list and is replaced, and the list is returned as an array in document order.
 */
package dk.tallazo.feedreader.lib.dao.processors;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.StreamProcessor;
import dk.tallazo.feedreader.lib.beans.RSSArticleTv2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class XmlVideoResultProcessor implements StreamProcessor<RSSArticleTv2[]> {

	protected static final String LOG_TAG = "NEWSLIB";

	/**
	 * The clip being filled, replaced after each clip end, so values never carry from one clip to
	 * the next.
	 */
	protected RSSArticleTv2 video = new RSSArticleTv2();

	/**
	 * Text of the last show time seen. A clip takes whatever value is set when the clip ends, so
	 * time must come before clips within a show; otherwise the clips get the previous show's time,
	 * or null on a fresh processor.
	 */
	protected String timeCategory;

	public RSSArticleTv2[] processStream(InputStream stream) throws IOException, TallazoException {
		char[] buffer = new char[256];
		StringBuilder out = new StringBuilder();
		int read;

		// InputStreamReader decodes the bytes with the platform default charset.
		BufferedReader br = new BufferedReader(new InputStreamReader(stream));

		try {
			while ((read = br.read(buffer)) != -1)
				out.append(buffer, 0, read);
		} catch (Exception e1) {
			LogWrapper.w(LOG_TAG, e1.toString());
		} finally {
			stream.close();
		}

		String response = out.toString();

		LogWrapper.w(LOG_TAG, "" + response.length());

		// Local to the call, so each call returns only the clips of its own stream.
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
				// The id must be a decimal long. Otherwise NumberFormatException escapes Xml.parse
				// instead of becoming TallazoException.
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
