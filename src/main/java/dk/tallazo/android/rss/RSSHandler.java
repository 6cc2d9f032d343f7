package dk.tallazo.android.rss;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.Utils;
import dk.tallazo.android.core.utils.charsetutils.SmartEncodingInputStream;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * RSSHandler is used for parsing and populating the fields of a RSSFeed with optional RSSArticles.
 * It is using the SAX parser, so it is light-weight instead of DOM.
 * For this RSS-specific tag parsing it uses a RSSBuilder.
 * The mapping between tags and object fields are given in the RSSModel.
 * 
 */
public class RSSHandler extends DefaultHandler
{
	/**
	 * TARGET_FEED stops at the first item-related tag. TARGET_ARTICLES parses the whole document.
	 */
	private static final int TARGET_FEED = 0;
	private static final int TARGET_ARTICLES = 1;
	private static final String FEED_COMPLETE = "Feed complete";

	private static final String LOG_TAG = RSSHandler.class.getSimpleName();

	/**
	 * Text and the open-tag path are per-handler state, so one handler can run only one parse at a
	 * time. RSSFeed serializes its updates with updateLock.
	 */
	private final StringBuilder builder = new StringBuilder();
	private final LinkedList<String> inTags = new LinkedList<String>();
	private RSSBuilder rssBuilder;

	private int targetFlag;
	private boolean forceExit;

	public RSSHandler(RSSModel model)
	{
		rssBuilder = new RSSBuilder(model);
	}
	
	public RSSHandler()
	{
		this(new RSSStandardModel());
	}
	
	@Override
	public void startElement(String uri, String name, String qName, Attributes attrs)
	{
		// Without namespace awareness the local name is empty, so qName is used.
		String realName = "".equals(name) ? qName : name;
		realName = realName.trim();

		LogWrapper.d(LOG_TAG, "Start element: " + uri + ", " + realName + ", " + qName);

		inTags.add(realName);
		// In feed mode, the first item-related start tag arms forceExit. The next endElement then
		// aborts parsing, so only channel-level data is read.
		if (rssBuilder.processTag(inTags, null) == RSSBuilder.ITEM_RELATED_MATCH)
		{
			if (targetFlag == TARGET_FEED)
			{
				forceExit = true;
			}
		}
		// Each attribute is treated as a child tag holding the attribute's value. It is pushed,
		// processed and popped, so model paths can end in an attribute name.
		int attrsCount = attrs.getLength();

		for (int ii = 0; ii < attrsCount; ii++)
		{
			String attrName = attrs.getLocalName(ii);
			if (Utils.isStringEmpty(attrName)) {
				attrName = attrs.getQName(ii);
			}
			String attrValue = attrs.getValue(ii);

			inTags.add(attrName);
			rssBuilder.processTag(inTags, attrValue);
			inTags.removeLast();
		}
	}

	@Override
	public void endElement(String uri, String name, String qName) throws SAXException
	{
		if (forceExit)
		{
			forceExit = false;
			// createFeed recognizes this message and does not log it as an incomplete feed.
			throw new SAXException(FEED_COMPLETE);
		}
		
		// The buffer holds all text since the previous end tag, including text that came before
		// nested start tags.
		String chars = builder.toString().trim();
		builder.delete(0, builder.length());
		LogWrapper.d(LOG_TAG, "Characters: " + chars);

		//Finish process this
		String realName = "".equals(name) ? qName : name;
		realName = realName.trim();
		LogWrapper.d(LOG_TAG, "End element: " + uri + ", " + realName + ", " + qName);
		// Processed before removeLast, so the path still includes the closing element.
		rssBuilder.processTag(inTags, chars);
		inTags.removeLast();
	}

	@Override  
	public void characters(char[] ch, int start, int length)
	{
		// SAX may deliver one element's text in several chunks; they accumulate until endElement.
		String chars = (new String(ch)).substring(start, start + length);
		builder.append(chars);
	}


	/**
	 * Returns the builder's feed even when parsing fails, so it may be only partly filled.
	 */
	public RSSFeed createFeed(URL url)
	{
		try
		{
			LogWrapper.i(LOG_TAG, "Creating feed by URL: " + url);
			targetFlag = TARGET_FEED;
			rssBuilder.createFeed(url);
			parseRSSFromUrl(url,false);

		} catch (SAXException se) {
			LogWrapper.i(LOG_TAG, "Parser exits because of SAX exception");
			if (!FEED_COMPLETE.equals(se.getMessage()))
				LogWrapper.w(LOG_TAG, "Feed incomplete", se);
		} catch (Exception se) {
			LogWrapper.e(LOG_TAG, "Could not create feed", se);
		}
		return rssBuilder.getFeed();
	}

	/**
	 * Unlike createFeed, any failure is wrapped in TallazoException and thrown to the caller.
	 */
	public void updateArticles(RSSFeed feed) throws TallazoException {
		LogWrapper.i(LOG_TAG, "Updating articles for feed: " + feed.customName);
		targetFlag = TARGET_ARTICLES;
		rssBuilder.setFeed(feed);
		try {
			parseRSSFromUrl(feed.url, true);
		} catch (Exception e) {
			throw new TallazoException("Parsing rss fromr url " + feed.url + " failed", e);
		}
	}

	/**
	 * Opens the URL and parses the xml feed directly form the URL
	 * @param url url to the xml feed
	 * @param preLoad whether to preLoad the RSS XML content. Preloading is currently disabled.
	 * @throws IOException 
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 */
	private void parseRSSFromUrl(URL url, boolean preLoad) throws IOException, SAXException, ParserConfigurationException {
		// A previous parse may have ended by exception, leaving its path and text behind.
		inTags.clear();
		builder.setLength(0);
		forceExit = false;
		InputSource inputSource;
		if (false) {
			String rssContent = getStringContentFromURL(url);
			LogWrapper.d(LOG_TAG, "RSS preloaded content: " + rssContent);
			inputSource = new InputSource(new ByteArrayInputStream(rssContent.getBytes("UTF-8")));
			inputSource.setEncoding("UTF-8");
		} else {
			//First find the encoding of the XML
			SmartEncodingInputStream smartIS = new SmartEncodingInputStream(url.openStream(), 4096, Charset.forName("iso-8859-1"));
			LogWrapper.i(LOG_TAG, "The charset of this input stream is: " + smartIS.getEncoding().displayName());
			// SAX reads from a Reader, not bytes, so the charset chosen here applies instead of
			// the XML declaration's encoding.
			BufferedReader in = new BufferedReader(smartIS.getReader());
			inputSource = new InputSource(in);
		}

		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		xr.setContentHandler(this);
		// Never resolve external entities of the remote feed
		xr.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// Every external entity expands to empty text instead of being fetched.
				return new InputSource(new StringReader(""));
			}
		});
		xr.parse(inputSource);
	}

	private String getStringContentFromURL(URL url) throws IOException {
		SmartEncodingInputStream smartIS = new SmartEncodingInputStream(url.openStream(), 4096, Charset.forName("iso-8859-1"));
		LogWrapper.i(LOG_TAG, "The charset of this preloaded input stream is: " + smartIS.getEncoding().displayName());
		BufferedReader in = new BufferedReader(smartIS.getReader());

		// Read and preLoad string
		StringBuilder strBuilder = new StringBuilder();
		String inputLine; 
		while ((inputLine = in.readLine()) != null) {
			strBuilder.append(inputLine);
			strBuilder.append('\n');
		}
		in.close();
		return strBuilder.toString();
	}

}
