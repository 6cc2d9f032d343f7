/*
 * Robolectric shadow for android.util.Xml whose parse(String, ContentHandler) feeds the string to
 * a new JDK SAX reader for each call, so XML parsing in the app runs in tests. Other Xml methods
 * are not replaced here.
 */
package dk.tallazo.soccer.general;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Host setting: Xml.parse(String, ContentHandler) runs on the JDK's namespace-aware SAX parser, as
 * a device's native Expat parser is not in Robolectric.
 */
@Implements(Xml.class)
public class ShadowXml {
    @Implementation
    public static void parse(String xml, ContentHandler contentHandler) throws SAXException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // With namespace awareness on, the handler gets namespace URIs and local names in its
            // element callbacks.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(contentHandler);
            reader.parse(new InputSource(new StringReader(xml)));
        } catch (ParserConfigurationException | IOException e) {
            throw new SAXException(e);
        }
    }
}
