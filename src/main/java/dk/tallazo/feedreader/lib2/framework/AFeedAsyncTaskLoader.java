/*
 * Runs one feed fetch-and-parse off the main thread as a support-library loader. The parser's load
 * fetches the page given by startFrom and count, and parse turns it into T. The subclass hook
 * onDataLoaded sees the result before it is delivered. Failures are not thrown: the result becomes
 * null and the exception is kept for getException.
 */
package dk.tallazo.feedreader.lib2.framework;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.feedreader.lib2.model.FeedDescriptor;
import dk.tallazo.feedreader.lib2.model.FeedParser;

public abstract class AFeedAsyncTaskLoader<T> extends AsyncTaskLoader<T> {

    private static final String TAG = FeedAsyncTaskLoader.class.getSimpleName();
    private final int count;
    private final int startFrom;
    protected final FeedParser<T> feed;
    private Exception exception = null;

    public AFeedAsyncTaskLoader(final Context context, final FeedParser<T> feed, final int count, final int startFrom) {
        super(context);
        this.count = count;
        this.startFrom = startFrom;
        LogWrapper.d(TAG, "FeedAsyncTaskLoader.<init>");
        this.feed = feed;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        LogWrapper.d(TAG, "onStartLoading:" + this);
        // Forces a fresh load on every start, so a restart fetches again instead of delivering an
        // earlier result.
        forceLoad();
    }

    @Override
    public T loadInBackground() {
        T result = null;
        // Cleared first so that getException only reports the latest run.
        this.exception = null;
        LogWrapper.d(TAG, String.format(
                "loadInBackground: startFrom=%d, count=%d",
                startFrom, count));
        try {
            final String content = feed.load(startFrom, count);
            result = feed.parse(content);
            // Runs on the background thread inside the try, so an exception from the hook also
            // makes the result null.
            onDataLoaded(result);

        }
        catch (Exception e) {
            LogWrapper.e(TAG, "loadInBackground:", e);
            this.exception = e;
            result = null;
        }
        return result;
    }

    @Override
    public void onCanceled(final T data) {
        LogWrapper.d(TAG, "onCanceld");
        super.onCanceled(data);
    }

    @Override
    public void onContentChanged() {
        LogWrapper.d(TAG, "onContentChanged");
        super.onContentChanged();
    }

    public FeedDescriptor getFeed() {
        return feed.getFeedDescriptor();
    }

    public Exception getException() {
        return this.exception;
    }

    protected abstract void onDataLoaded(T result);

}
