/*
 * Turns a subscriptions reply rooted at result into a UserSubscriptions bean using Android's SAX
 * listener tree. Text listeners copy appid, msisdn, deviceid and defaultnotification straight onto
 * the bean. The products branch is built bottom-up: each subscription is added to a pending list,
 * each closing product takes a copy of that list and joins a pending product list, and the closing
 * products element hands a copy of that to the bean. One Product and one Subscription object serve
 * as scratch state for the whole parse, so the listeners depend on start events coming before end
 * events.
 */
package dk.tallazo.android.c2dm.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import dk.tallazo.android.c2dm.beans.Product;
import dk.tallazo.android.c2dm.beans.Subscription;
import dk.tallazo.android.c2dm.beans.UserSubscriptions;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlApplicationSubscriptionsProcessor implements ResponseProcessor<UserSubscriptions> {

    private static final String LOG_TAG = XmlApplicationSubscriptionsProcessor.class.getSimpleName();

    @Override
    public UserSubscriptions processResponse(String response) throws TallazoException {

        // Set the RootElement.
        final UserSubscriptions userSubscriptions = new UserSubscriptions();
        // Reused for every subscription element, and the start listener overwrites both id and
        // name each time. A missing attribute becomes null rather than keeping the previous value.
        final Subscription currentSubscription = new Subscription();
        // Reused for every product element in the same way. Its subscriptions are set only when
        // the product ends, from whatever the pending subscription list holds at that moment.
        final Product currentProduct = new Product();
        final List<Product> productsList = new ArrayList<Product>();
        final List<Subscription> subscriptionList = new ArrayList<Subscription>();

        final RootElement root = new RootElement("result");

        final Element appid = root.getChild("appid");
        appid.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                userSubscriptions.setAppid(body);
            }
        });

        final Element msisdn = root.getChild("msisdn");
        msisdn.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                userSubscriptions.setMsisdn(body);
            }
        });

        final Element deviceid = root.getChild("deviceid");
        deviceid.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                userSubscriptions.setDeviceid(body);
            }
        });

        final Element defaultnotification = root.getChild("defaultnotification");
        defaultnotification.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Boolean.valueOf yields true only for the text true in any letter case, so 1, yes
                // or an empty body all give false.
                userSubscriptions.setDefaultnotification(Boolean.valueOf(body));
            }
        });

        final Element products = root.getChild("products");
        products.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                // The list is copied before it is cleared, so the bean's list survives the clear.
                // If products occurs more than once, each occurrence replaces the previous list.
                userSubscriptions.setProducts(new ArrayList<Product>(productsList));
                productsList.clear();
            }
        });

        final Element product = products.getChild("product");
        product.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                currentProduct.setId(attributes.getValue("id"));
                currentProduct.setName(attributes.getValue("name"));
                currentProduct.setExpires(attributes.getValue("expires"));
            }
        });

        product.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                // The subscriptions collected since the last product ended are attached here, and
                // the clear below keeps them out of the next product. For example, product A with
                // two subscriptions followed by product B with one gives lists of sizes 2 and 1.
                currentProduct.setSubscriptions(new ArrayList<Subscription>(subscriptionList));
                productsList.add(currentProduct.getProduct());
                subscriptionList.clear();
            }
        });

        final Element subscriptions = product.getChild("subscriptions");

        final Element subscription = subscriptions.getChild("subscription");

        subscription.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                currentSubscription.setId(attributes.getValue("id"));
                currentSubscription.setName(attributes.getValue("name"));
            }

        });

        subscription.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                subscriptionList.add(currentSubscription.getSubscription());
            }
        });

        try {
            // Any parse failure reaches the caller as a TallazoException.
            Xml.parse(response, root.getContentHandler());
        } catch (SAXException e) {
            LogWrapper.w(LOG_TAG, "SAXException");
            throw new TallazoException();
        }

        return userSubscriptions;
    }
}
