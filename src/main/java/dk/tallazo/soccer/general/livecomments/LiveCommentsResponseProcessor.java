package dk.tallazo.soccer.general.livecomments;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses an XML string into an List of Comments
 */
public class LiveCommentsResponseProcessor implements ResponseProcessor<List<LiveComment>> {

	/** Log cat log prefix */
	private static final String LOG_TAG = LiveCommentsResponseProcessor.class.getSimpleName();

	@Override
	public List<LiveComment> processResponse(String pXmlResponse) throws TallazoException {
		
		LogWrapper.d(LOG_TAG, "LiveCommentsResponseProcessor = ["+pXmlResponse+"]");
		// A single mutable comment is reused for every timestamp, which is why the end listener
		// stores a copy. Its title and text are emptied at the start of each timestamp.
		final LiveComment liveComment = new LiveComment();
		
		final List<LiveComment> liveComments = new ArrayList<LiveComment>();
		
		// <match>
		//    <timestamps>
		//       <timestamp
		//           time="70">
		//         <newsflash
		//             title="Blog">
		//           DOH! Riquelme traf den ydre stolpe p√• en meget god afstand set herfra.
		//         </newsflash>
		//       </timestamp>
		//    </timestamps>
		// </match>

		RootElement rootElem = new RootElement("match");
		// Only match/timestamps/timestamp paths are matched. Elements anywhere else are ignored.
		Element timestamp = rootElem.getChild("timestamps").getChild("timestamp");
		
		// When we encounter a <timestamp> we store its time
		// in the shared liveComment object.
		timestamp.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attributes) {
				LogWrapper.w(LOG_TAG, "time = "+attributes.getValue("time"));
				liveComment.setLiveCommentTime(attributes.getValue("time"));
				liveComment.setLiveCommentTitle("");
				liveComment.setLiveCommentText("");
			}
		});
		
		// When we are finished with the timestamp
		// add a copy of the comment to the list.
		timestamp.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				// The copy must be taken here because the next timestamp overwrites the shared
				// object. Adding liveComment itself would fill the list with one object holding
				// the last values.
				liveComments.add(liveComment.getLiveComment());
				
			}
		});
		
		Element newsflash = timestamp.getChild("newsflash");
		// The newsflash ends inside its timestamp, so the text is already set when the timestamp
		// end listener copies it.
		newsflash.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				liveComment.setLiveCommentText(body);
			}
		});
		// Get the title of the newsflash
		newsflash.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attributes) {
				liveComment.setLiveCommentTitle(attributes.getValue("title"));
			}
		});
		
		try {
			// A SAX error is only logged. The comments parsed before the error are returned,
			// possibly an empty list.
			Xml.parse(pXmlResponse, rootElem.getContentHandler());
		} catch (SAXException e) {
			LogWrapper.w(LOG_TAG, "SAXException");
		}
	
		
		
		
		return liveComments;
	}

}
