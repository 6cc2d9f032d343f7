package dk.tallazo.soccer.general.pg.sportplatform.core.ws.impl;

import dk.tallazo.android.core.LogWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Base class for web services that fetch XML and read values from it
 */
public class BaseXMLWS {
	private static final String LOG_TAG = BaseXMLWS.class.getSimpleName();
	
	/**
	 * Sends a simple request to the provided url. Uses UTF-8 encoding on the response.
	 * @param urlStr
	 * @return the response body, or null on error
	 */
	protected String doRequest(String urlStr) {
		return doRequest(urlStr, "UTF-8");
	}
	
	/**
	 * Sends a simple request to the provided url. Uses the provided encoding on the response.
	 * @param urlStr
	 * @param enc
	 * @return the response body, or null on error
	 */
	protected String doRequest(String urlStr, String enc) {
		try {
			URL url = new URL(urlStr);
			URLConnection conn = url.openConnection();
			conn.setRequestProperty("Content-type", "text/xml; charset=utf-8");
			conn.setDoOutput(true);
			
			InputStream is = conn.getInputStream();
			Writer writer = new StringWriter();
 
            char[] buffer = new char[1024];
            // Response bytes are decoded with enc, whatever charset the server declares.
            Reader isReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), enc));
            int n;
            while ((n = isReader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
	        is.close();
	        isReader.close();
	        
			return writer.toString();
		} catch (MalformedURLException e) {
			LogWrapper.e(LOG_TAG, e.getMessage());
		} catch (IOException e) {
			LogWrapper.e(LOG_TAG, e.getMessage());
		}
		
		// Reached only after a logged MalformedURLException or IOException, so callers must handle
		// null.
		return null;
	}
	
	/**
	 * Returns "" when nothing matches name, never null. Text of a non-CDATA node is trimmed.
	 */
	public static String getElementStringValue(Element el, String name) {
		String stringValue;
		
		Node node = el.selectSingleNode(name);
		if(node != null) {
			if(node.getNodeType() == org.dom4j.Node.CDATA_SECTION_NODE) {
				Element e = (Element)node;
				stringValue = e.getStringValue();
			}
			else {
				stringValue = node.getText().trim();
			}
		}
		else {
			stringValue = "";
		}
		
		return stringValue;
	}
	
	/**
	 * A missing element and unparsable text both give 0, so 0 can't be told apart from absence.
	 * For example, "12a" and "3000000000" (too big for an int) both give 0.
	 */
	public static Integer getElementIntValue(Element el, String name) {
		Integer ival;
		String val = getElementStringValue(el, name);
		
		try	{
			ival = Integer.parseInt(val);
		}
		catch(NumberFormatException e) {
			ival = 0;
		}
		
		return ival;
	}
	
	/**
	 * Only the exact lowercase text "true" is true. "TRUE", "1" or a missing element give false.
	 */
	public static boolean getElementBoolValue(Element el, String name) {
		String val = getElementStringValue(el, name);

		return val.equals("true");
	}
	
	/**
	 * Falls back to 0f on a missing element or unparsable text, like the integer reader.
	 */
	public static float getElementFloatValue(Element el, String name) {
		Float fval;
		String val = getElementStringValue(el, name);
		
		try	{
			fval = Float.parseFloat(val);
		}
		catch(NumberFormatException e) {
			fval = 0f;
		}
		
		return fval;
	}
}
