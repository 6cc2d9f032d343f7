package dk.tallazo.feedreader.lib;

import android.content.Context;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.properties.SharedPreferencesPersister;
import dk.tallazo.feedreader.lib.beans.NewsCategory;
import dk.tallazo.feedreader.lib.dao.CategoryDao;

/**
 * @deprecated this class was never used for any good purpose.
 *              Was to provide holding local instances fro news categories, by referencing FeedReaderLibrary.instance.getNewsCategories()<br/>
 *              <br/>
 *              Use CategoryDao.getInstance(getApplicationContext()).getCategories() instead
 */
@Deprecated
public class FeedReaderLibrary
{
    /**
     * Name of the preferences file behind the persister; changing it points to a different, empty
     * store.
     */
    private static final String SETTINGS_FILE_NAME = "feedReaderLib.settings";
    @SuppressWarnings("hiding") private static final String TAG = "NEWSLIB";

    /** The singleton library instance. */
    private static FeedReaderLibrary libInstance = null;

    /** The singleton application instance. */
    private static StandardApplication appInstance = null;
    /**
     * Created once by the first getSharedPreferencesPersister call and never reset, even when
     * createInstance switches to another application.
     */
    private static SharedPreferencesPersister sharedPreferencesPersister = null;

    /**
     * Gets a singleton of {@link FeedReaderLibrary}.
     * @return the instance, or null if {@link #createInstance(StandardApplication)}
     * was not called yet.
     */
    public static FeedReaderLibrary getInstance()
    {
        return libInstance;
    }

    /**
     * Creates the single instance of {@link FeedReaderLibrary}, or returns an
     * already existing.
     * @param hostApplication the host application. Cannot be null.
     * @return the single instance - never null.
     */
    public static FeedReaderLibrary createInstance( final StandardApplication hostApplication )
    {
        if ( hostApplication == null )
        {
            throw new IllegalArgumentException( "hostApplication shouldn't be null" ); //$NON-NLS-1$
        }

        // switching application, resetting instance
        if ( hostApplication != appInstance )
        {
            // Clearing first means that if the constructor throws, getInstance returns null
            // instead of the instance bound to the previous application.
            libInstance = null;
            libInstance = new FeedReaderLibrary( hostApplication );
        }

        return libInstance;
    }

    /**
     * Private constructor, avoiding public instantiation.
     * @param hostApplication the host application. Cannot be null.
     */

    private FeedReaderLibrary( final StandardApplication hostApplication )
    {
        // Set before initFeeds runs; createInstance compares against this reference, so passing
        // the same application again returns the existing instance without reloading categories.
        appInstance = hostApplication;

        initFeeds( hostApplication );
    }

    /**
     * Initializes news feeds.
     * @param context the Android context. Cannot be null.
     * Note: In case of translation, here one should get feeds, depending on
     * what version of Android is running (Landscape or Portrait)
     */
    private void initFeeds( final Context context )
    {
        // just "touch" news categories,
        // storing then inside database <-.
        CategoryDao.getInstance( context ).getCategories();
    }

    /**
     * Gets the context of this lib.
     * @return current application context, could be null - you should initialize
     * your library first.
     */
    public StandardApplication getApplication()
    {
        return appInstance;
    }

    /**
     * Used by classes for getting local values for
     * current feedReader library.
     * @return null if libInstance is not initialized yet.
     */
    public static NewsCategory[] getNewsCategories()
    {
        // Both must be set; before createInstance this returns null rather than reading
        // categories.
        if ( (libInstance == null) || (appInstance == null) )
        {
            return null;
        }

        return CategoryDao.getInstance( appInstance ).getCategories();
    }

    /**
     * Utility method to retrieve context for internal
     * requirements.
     * @return null if appinstance is null due to the fact that library is
     * not initialized yet.
     */
    public static Context getContext()
    {
        // Null until createInstance has run at least once.
        return (appInstance != null)
                ? appInstance.getApplicationContext()
                : (null);
    }

    /**
     * Utility method to retrieve a preference for external requirements
     * by passing also a local context, then, if {@link FeedReaderLibrary} is
     * not initialized, we believe client application is running within
     * currently defined context.
     * @param context the Android context
     * @return the reference to the {@link SharedPreferencesPersister}, which
     * allow storing and persisting {@link SharedPreferences} manually -
     * useful for some environment like facebook library (like RequestsDbHelper.java).
     */
    public static SharedPreferencesPersister getSharedPreferencesPersister(Context context)
    {
        // first, lets see if it was not handled beauliarly yet
        if (sharedPreferencesPersister!=null)
            return sharedPreferencesPersister;

        // seems like there is something new, lets see 
        // if there is some contexts ready and going..
        if (getContext()!=null)
            context=getContext();

        // Once the library is initialized, the application context is used and the passed context
        // is ignored. The first call fixes the persister; later calls return it whatever context
        // they pass.
        sharedPreferencesPersister = new SharedPreferencesPersister(context, SETTINGS_FILE_NAME);

        return sharedPreferencesPersister;
    }
}
