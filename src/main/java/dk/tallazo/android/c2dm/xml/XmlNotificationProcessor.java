/*
 * Parses a notification XML document into a NotificationMessage with Android's SAX listener tree.
 * The root's id attribute and the texts of message, appId and registered are copied onto the bean
 * as their events fire. A name-to-value map is built from the attributes of every parameter
 * element and reaches the bean only when the parameters element closes.
 */
package dk.tallazo.android.c2dm.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import dk.tallazo.android.c2dm.beans.NotificationMessage;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;

import java.util.LinkedHashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlNotificationProcessor implements ResponseProcessor<NotificationMessage> {

    private static final String LOG_TAG = XmlApplicationSubscriptionsProcessor.class.getSimpleName();

    @Override
    public NotificationMessage processResponse(String response) throws TallazoException {

        // Set the RootElement.
        final NotificationMessage notificationMessage = new NotificationMessage();
        // The map is insertion-ordered, so parameters keep document order. A repeated name
        // replaces the earlier value but keeps its first position, and a missing name or value
        // attribute is stored as a null key or value.
        final LinkedHashMap<String, String> currentParameters = new LinkedHashMap<String, String>();

        final RootElement notification = new RootElement("notification");
        notification.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // A notification without an id attribute sets the id to null.
                notificationMessage.setNotificationId(attributes.getValue("id"));

            }
        });

        final Element message = notification.getChild("message");
        message.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                notificationMessage.setMessage(body);
            }
        });

        final Element appId = notification.getChild("appId");
        appId.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                notificationMessage.setAppId(body);
            }
        });

        final Element registered = notification.getChild("registered");
        registered.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                notificationMessage.setRegistered(body);
            }
        });

        final Element parameters = notification.getChild("parameters");
        parameters.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                // The live map is handed over, not a copy. If the document has no parameters
                // element, this setter is never called.
                notificationMessage.setParameters(currentParameters);
            }
        });

        final Element parameter = parameters.getChild("parameter");
        parameter.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                // Only the attributes are read, so any text inside a parameter element is ignored.
                currentParameters.put(attributes.getValue("name"), attributes.getValue("value"));
            }
        });

        try {
            // Any parse failure reaches the caller as a TallazoException.
            Xml.parse(response, notification.getContentHandler());
        } catch (SAXException e) {
            LogWrapper.w(LOG_TAG, "SAXException");
            throw new TallazoException();
        }

        return notificationMessage;
    }
}
