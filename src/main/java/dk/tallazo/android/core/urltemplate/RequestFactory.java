/*
 * Creates RequestTemplate instances, or subclasses, by reflection through a constructor that takes
 * one String. The template string comes from StandardApplication server strings for an Integer
 * key, or from MpxApplication constants for a String key. Any failure is logged and gives null.
 */
package dk.tallazo.android.core.urltemplate;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Simple singleton to create RequestTemplates for a given key
 *
 */
public class RequestFactory {

    private static RequestFactory theInstance;
    private static final String LOG_TAG = RequestFactory.class.getSimpleName();
    
    private HashMap<String, RequestTemplate> templateKey2RequestMap = new HashMap<String, RequestTemplate>();

    public static RequestFactory getInstance() {
        // The single instance is created lazily on the first call.
        if (theInstance == null) {
            theInstance = new RequestFactory();
        }
        return theInstance;
    }

    protected RequestFactory() {
    }

    public <T extends RequestTemplate> T getRequest(Integer key, Class<T> clazz) {
        T template = null;
        try {
            // getDeclaredConstructor also finds non-public constructors. RequestTemplate's
            // protected one can therefore be used from this package.
            Constructor<T> ctor = clazz.getDeclaredConstructor(String.class);
            final String templateStr = StandardApplication.getServerString(key);
            template = ctor.newInstance(templateStr);
        } catch (final Exception e) {
            LogWrapper.e(LOG_TAG, "The instance for the key " + key + " while class " + clazz + " was requested");
        }
        return template;
    }

    public RequestTemplate getRequest(Integer key) {
        return getRequest(key, RequestTemplate.class);
    }

    public <T extends RequestTemplate> T getRequest(String key, Class<T> clazz) {
        T template = null;
        try {
            Constructor<T> ctor = clazz.getDeclaredConstructor(String.class);
            final String templateStr = MpxApplication.getSyncAppConstant(key);
            template = ctor.newInstance(templateStr);
        } catch (final Exception e) {
            LogWrapper.e(LOG_TAG, "The instance for the key " + key + " while class " + clazz + " was requested");
        }
        return template;
    }

    public RequestTemplate getRequest(String key) {
        return getRequest(key, RequestTemplate.class);
    }

}
