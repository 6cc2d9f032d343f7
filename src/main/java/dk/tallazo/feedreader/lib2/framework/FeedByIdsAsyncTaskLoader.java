/*
 * Loads specific news items by numeric id off the main thread, using a search-ads-by-ids parser
 * that each loader creates for itself. It follows the base feed loader's pattern: a forced load on
 * every start, and a captured exception with a null result on failure. Unlike FeedAsyncTaskLoader,
 * it stores nothing in ItemsStorage.
 */
package dk.tallazo.feedreader.lib2.framework;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.feedreader.lib2.model.FeedDescriptor;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;
import dk.tallazo.feedreader.lib2.model.feedparsers.MpxSearchAdsByIdsFeedParser;

import java.util.List;

public class FeedByIdsAsyncTaskLoader extends AsyncTaskLoader<List<? extends INewsArticleItem>> {

    private static final String TAG = "NEWSLIB";
    protected MpxSearchAdsByIdsFeedParser feedParser;
    private Exception exception = null;
    /**
     * Kept by reference, so loadInBackground sees any change the caller makes to the array before
     * loading runs.
     */
    private final int[] ids;
    public static final String IDS_PARAMS = "IDS_PARAMS";

    public FeedByIdsAsyncTaskLoader(final Context context, final int[] ids) {
        super(context);
        this.feedParser = new MpxSearchAdsByIdsFeedParser();
        this.ids = ids;
        LogWrapper.d(TAG, "FeedAsyncTaskLoader.<init>");
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        LogWrapper.d(TAG, "onStartLoading:");
        // Every start fetches again rather than reusing an earlier result.
        forceLoad();
    }

    @Override
    public List<? extends INewsArticleItem> loadInBackground() {
        List<? extends INewsArticleItem> result = null;
        // Reset so that getException reflects only the most recent load; callers check it when the
        // result is null.
        this.exception = null;
        LogWrapper.d(TAG, String.format(
                "loadInBackground:"));
        try {
            String content = feedParser.load(ids);
            result = feedParser.parse(content);
        } catch (Exception e) {
            LogWrapper.e(TAG, "loadInBackground:", e);
            this.exception = e;
            result = null;
        }
        return result;
    }

    @Override
    public void onCanceled(final List<? extends INewsArticleItem> data) {
        LogWrapper.d(TAG, "onCanceld");
        super.onCanceled(data);
    }

    @Override
    public void onContentChanged() {
        LogWrapper.d(TAG, "onContentChanged");
        super.onContentChanged();
    }

    public FeedDescriptor getFeed() {
        return feedParser.getFeedDescriptor();
    }

    public Exception getException() {
        return this.exception;
    }

}
