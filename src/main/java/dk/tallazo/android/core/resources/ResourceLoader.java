package dk.tallazo.android.core.resources;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.google.android.imageloader.ImageLoader;

import dk.tallazo.android.R;
import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Builds resource URLs from the server strings for scheme, host and path prefix. Subclasses can
 * change each part by overriding the protected getters.
 */
public class ResourceLoader {
    private static final String LOG_TAG = ResourceLoader.class.getSimpleName();
     
    /** Application context */
    protected Context context;
    /** ImageLoader */
    protected ImageLoader imageLoader;
    /** A StandardApplication, containing all truly global vars */
    protected StandardApplication application;
    /** The hostname for the service */
    protected String hostName;
    
    public Context getContext() {
        return context;
    }
    
    public ResourceLoader(StandardApplication application) {
        this.application = application;
        // This constructor uses the application's base context.
        context = application.getBaseContext();
    }

    /**
     * Returns image loader instance
     * @return
     */
    public ImageLoader getImageLoader() {
        //getting application level image loader
        if (imageLoader == null) {
            imageLoader = application.getImageLoader();
        }
        return imageLoader;
    }

    /**
     * Creates a local url path from a name and a resource type
     * and uses that in the image loader
     * @param adapter
     * @param image
     * @param resourseName
     */
    public void bind(BaseAdapter adapter, ImageView image, String resourseName) {
        // The "drawable" type makes the path get a density folder and a .png suffix.
        String imageURL = getImageUrlFromName(resourseName, "drawable");
        getImageLoader().bind(adapter, image, imageURL);
    }
    
    /**
     * Creates a local url path from a name and a resource type
     * and uses that in the image loader
     * @param image
     * @param resourseName
     * @param callback
     */
    public ImageLoader.BindResult bind(ImageView image, String resourseName, ImageLoader.Callback callback) {
        String imageURL = getImageUrlFromName(resourseName, "drawable");
        return getImageLoader().bind(image, imageURL, callback);
    }
    
    public void bind(BaseExpandableListAdapter adapter, ImageView image, String resourseName) {
        String imageURL = getImageUrlFromName(resourseName, "drawable");
        getImageLoader().bind(adapter, image, imageURL);
    }
    
    /**
     * Returns the URL of the resource as a string, or an empty string if it could not be built
     * @param resourseName
     * @param resourceType
     * @return
     */
    protected String getImageUrlFromName(String resourseName, String resourceType) {
        // A malformed URL is only printed, and "" is returned, so the image loader receives an
        // empty URL instead of an exception.
        String res = "";
        URL imageURL = null;
        try {
            imageURL =  getURLforResource(resourseName, resourceType);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if(imageURL != null) res = imageURL.toExternalForm();   
        
        return res;
    }
    
    /**
     * Gets a inputstream for the resource, use this when need to 
     * download the resource using the URLConnection method to get in an input stream
     * @param resourseName
     * @param resourceType
     * @return
     * @throws IOException
     */
    public InputStream getInputStreamForResource(String resourseName, String resourceType) throws IOException {
        URL url = getURLforResource(resourseName, resourceType);
        // MalformedURLException is an IOException, so it also leaves this method through the
        // throws clause.
        URLConnection uc = url.openConnection();
        return uc.getInputStream();
    }
    
    public URL getURLforResource(String resourseName, String resourceType) 
    throws MalformedURLException {
        String scheme = getScheme();
        String hostName = getHostName();
        // URL(protocol, host, file) uses the protocol's default port.
        URL url = new URL(scheme, hostName, getPathForResurceType(resourseName, resourceType));
        LogWrapper.d(LOG_TAG, url.toString());
        return url;
    }
    
    /** Builds the URL path for the resource; subclasses may override it */
    protected String getPathForResurceType(String resourseName, String resourceType) {
        StringBuilder urlString = new StringBuilder(getPredefinedString());
        String res;
        // For example, prefix "/img/", name "logo" on an hdpi screen gives
        // "/img/drawable-hdpi/logo.png".
        if (resourceType.equals("drawable")) {
            res = urlString.append(resourceType)
            .append("-")
            .append(getDisplayDensityString())
            .append("/")
            .append(resourseName)
            .append(".png").toString();
        } else if (resourceType.equals("assets")) {
            // Assets and all other types share one format with no extension added, e.g.
            // "/img/assets/data.json" for name "data.json".
            res = urlString.append(resourceType)
            .append("/")
            .append(resourseName)
            .toString();
        } else {
            res = urlString.append(resourceType)
            .append("/")
            .append(resourseName)
            .toString();
        }
        
        return res;
    }
    
    protected String getPredefinedString() {
        return StandardApplication.getServerString(R.string.src_service_add_path);
    }
    
    protected String getDisplayDensityString() {
        // MpxApplication.res is filled from this loader's context on first use and is then shared.
        if (MpxApplication.res == null) {
            MpxApplication.res = context.getResources();
        }
        DisplayMetrics dispayMetrics = MpxApplication.res.getDisplayMetrics();
        
        String result = "";
        // Any density not listed here, including higher ones, falls back to "mdpi".
        switch (dispayMetrics.densityDpi) {
        case DisplayMetrics.DENSITY_LOW:
            result = "ldpi";
            break;
            
        case DisplayMetrics.DENSITY_MEDIUM:
            result = "mdpi";
            break;
            
        case DisplayMetrics.DENSITY_HIGH:
            result = "hdpi";
            break;
            
        case DisplayMetrics.DENSITY_TV:
            result = "tvdpi";
            break;
            
        case DisplayMetrics.DENSITY_XHIGH:
            result = "xhdpi";
            break;
            
        default:
            result = "mdpi";
            break;
        }
        return result;
    }
    
    /**
     * Return the schema for protocol to use with URL representation
     * http, https, ftp, smb, content, file ... as much as there is support for in any Android device
     * @return
     */
    protected String getScheme() {
        return StandardApplication.getServerString(R.string.src_service_scheme);
    }
    
    protected String getHostName() {
        return StandardApplication.getServerString(R.string.src_service_hostname);
    }
    
    /**
     * This constructor keeps the given context as it is, which may differ from the application's
     * base context.
     */
    public ResourceLoader(Context context, StandardApplication application) {
        this.context = context;
        this.application = application;
    }
    
    public ResourceLoader(Context context) {
        this.context = context;
        // The application context must be a StandardApplication, or this cast throws
        // ClassCastException.
        application = (StandardApplication)context.getApplicationContext();
    }
    
    public void setContext(Context context) {
        this.context = context;
    }
}
