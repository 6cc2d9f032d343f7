/*
 * Reduces a reply rooted at result to a success flag: TRUE when a status child carries the text
 * ok, otherwise FALSE.
 */
package dk.tallazo.android.c2dm.xml;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;

import org.xml.sax.SAXException;

public class XmlSimpleResponseResultProcessor implements ResponseProcessor<Boolean> {

    private static final String LOG_TAG = XmlSimpleResponseResultProcessor.class.getSimpleName();

    /**
     * Shared between processResponse and the anonymous status listener it registers.
     */
    protected Boolean result = Boolean.FALSE;

    @Override
    public Boolean processResponse(String response) throws TallazoException {

        // Each reply starts from FALSE, since the processor is kept for later calls.
        result = Boolean.FALSE;
        // Set the RootElement.
        final RootElement root = new RootElement("result");

        final Element appid = root.getChild("status");
        appid.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The match is exact and case-sensitive, so OK, ok with surrounding spaces or any
                // other status leaves FALSE. A reply with no status element also returns FALSE.
                if (body.equals("ok")) {
                    result = Boolean.TRUE;
                }
            }
        });

        try {
            Xml.parse(response, root.getContentHandler());
        } catch (SAXException e) {
            LogWrapper.w(LOG_TAG, "SAXException");
            throw new TallazoException();
        }

        return result;
    }
}
