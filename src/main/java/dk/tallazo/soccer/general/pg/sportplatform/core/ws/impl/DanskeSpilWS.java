/*
 * Fetches an XML feed from a fixed URL, decodes it as ISO-8859-1, parses it with dom4j and turns
 * each Kamp element into a GameOddsInfo. getMostPopularGameOddInfo reuses the list call and
 * returns its first entry. A failed request or a DocumentException yields an empty list instead of
 * an exception.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.ws.impl;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.GameOddsInfo;
import dk.tallazo.soccer.general.pg.sportplatform.core.ws.IDanskeSpilWS;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Remote service to find most frequently played games at DanskeSpil
 */
public class DanskeSpilWS extends BaseXMLWS implements IDanskeSpilWS
{
	private static final String LOG_TAG = IDanskeSpilWS.class.getSimpleName();

	public static final String C_WS_BASE_URL = "http://www.danskespil.dk/xml";
	public static final String C_WS_LIST_OF_MOST_POPULAR_ODDS = C_WS_BASE_URL + "/denlange_mest_spillede.php";

	@Override
	public List<GameOddsInfo> getListOfMostPopularGameOddInfo()	{
		List<GameOddsInfo> list = new ArrayList<GameOddsInfo>();
		String xml = this.doRequest(C_WS_LIST_OF_MOST_POPULAR_ODDS, "iso-8859-1");
		
		try	{
			if(xml != null) {
				SAXReader reader = new SAXReader();
				// The resolver answers every external entity, such as a DTD reference, with empty
				// input, so parsing does not fetch it over the network.
				reader.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
			    Document document = reader.read( new StringReader(xml));	
			    // The "//Kamp" path matches Kamp elements at any depth, in document order.
			    List gameOddInfos = document.selectNodes("//Kamp");
			    
			    // Read <Kamp /> tags
			    for (Object object : gameOddInfos)    {	
	            	if(object instanceof Element)    {
	            		// Add information
	            		GameOddsInfo goi = GameOddsInfo.fromDOMElement((Element)object);	            		
	            		list.add(goi);
	            	}
	            }
			}
		}
		catch(DocumentException e)	{
			LogWrapper.e(LOG_TAG, e.getMessage());
		}
		
		return list;
	}

	@Override
	public GameOddsInfo getMostPopularGameOddInfo()	{
		List<GameOddsInfo> list = this.getListOfMostPopularGameOddInfo();
		
		// The feed's own order decides the result, and an empty list gives null.
		return (list.size() > 0) ? list.get(0) : null;
	}
}
