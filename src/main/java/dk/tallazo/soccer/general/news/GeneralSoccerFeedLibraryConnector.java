/*
 * Connects the feed library to this app by supplying the application context, the feed descriptors
 * and a SoccerViewModel. provideFeedsList reads the server string news_feeds_list, splits it on
 * semicolons into feed keys, fetches each key's JSON value from the server settings and wraps it
 * in a MediaplexFeedAdvanced. A feed whose JSON fails to parse is logged and skipped, so one bad
 * entry does not stop the others from loading. A single connector instance is created lazily and
 * shared through getConnector.
 */
package dk.tallazo.soccer.general.news;

import android.content.Context;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.feedreader.lib2.FeedLibrary;
import dk.tallazo.feedreader.lib2.model.FeedDescriptor;
import dk.tallazo.feedreader.lib2.model.feeddescriptors.MediaplexFeedAdvanced;
import dk.tallazo.feedreader.lib2.viewmodels.SoccerViewModel;
import dk.tallazo.feedreader.lib2.viewmodels.ViewModel;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.SoccerApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 *  every call to provideFeedsList returns a new list.
 */
public class GeneralSoccerFeedLibraryConnector implements FeedLibrary.FeedLibraryToApplicationConnector
{
    private static FeedLibrary.FeedLibraryToApplicationConnector instance;
    private static final String TAG = GeneralSoccerFeedLibraryConnector.class.getSimpleName();

    public static FeedLibrary.FeedLibraryToApplicationConnector getConnector()
    {
        // The instance is created on the first call and the same one is returned after that.
        if(instance==null)
        {
            instance = new GeneralSoccerFeedLibraryConnector();
        }
        return instance;
    }

    @Override
    public Context getApplicationContext()
    {
        return SoccerApplication.ctx;
    }

    @Override
    public List<? extends FeedDescriptor> provideFeedsList()
    {
        List<FeedDescriptor> feedsList = new ArrayList<FeedDescriptor>();

        String feedsStr = StandardApplication.getServerString(R.string.news_feeds_list);
        if(feedsStr!=null)
        {
            // For example, "a;b" gives the two keys a and b, and each key is then looked up on its
            // own.
            String[] feedKeys = feedsStr.split(";");
            for (String feed : feedKeys)
            {
                try
                {
                    // we have a feed key
                    String synAppKeyForFeed = StandardApplication.getSyncAppKey(feed, "string"); // sanity check, is the string defined in syncapp
                    LogWrapper.d(TAG,"key:"+synAppKeyForFeed);
                    // The value is cast to String; a value of another type throws
                    // ClassCastException, which this catch does not handle.
                    String json  = (String) StandardApplication.getServerValue(feed, "string");
                    //add
                    feedsList.add(new MediaplexFeedAdvanced(feed,json));
                }
                catch (JSONException e)
                {
                    // Only the failing feed is left out; the loop goes on with the next key.
                    LogWrapper.e(TAG,"",e);
                }
            }
        }
        return feedsList; // never null
    }

    @Override
    public ViewModel provideViewModel()
    {
        // A new view model is returned on each call.
        return new SoccerViewModel();
    }
}
