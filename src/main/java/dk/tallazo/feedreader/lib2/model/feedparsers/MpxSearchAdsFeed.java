/*
 * Loads one page of a search-based feed and parses its ads array into items of the class that the
 * descriptor's item model names. setFeedDescriptor must be called first. load and parse read the
 * descriptor's URL, key and item model directly, while getId and getItemModel throw
 * TallazoException when it is missing. load sends the paging window and the descriptor's query to
 * the request template registered under mpxSearchAdsURL, and parse turns the returned string into
 * the list.
 */
package dk.tallazo.feedreader.lib2.model.feedparsers;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;
import dk.tallazo.feedreader.lib2.FeedLibrary;
import dk.tallazo.feedreader.lib2.model.FeedDescriptor;
import dk.tallazo.feedreader.lib2.model.FeedParser;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MpxSearchAdsFeed implements FeedParser<List<? extends INewsArticleItem>> {
    private static final String TAG = "NEWSLIB";


    /**
     * Same id string as MpxSearchAdsByIdsFeedParser uses.
     */
    public static final String LIB_FEEDPARSER_ID = "searchAds";
    
    /**
     * Package-visible and null until setFeedDescriptor is called; the inner processor reads it
     * through MpxSearchAdsFeed.this.
     */
    FeedDescriptor descriptor;
    
    protected static final String KEY_ADS = "ads";

    protected static final String MPX_SEARCHADS_REQUEST_KEY = "mpxSearchAdsURL";


    public String getId() throws TallazoException {
        ensureDescriptor();
        return descriptor.getId();
    }
    
    public FeedDescriptor getFeedDescriptor() {
        return this.descriptor;
    }

    public void setFeedDescriptor(FeedDescriptor descriptor) {
        this.descriptor = descriptor;
    }
    
    public INewsArticleItem getItemModel() throws TallazoException, InstantiationException, IllegalAccessException {
        ensureDescriptor();
        String itemModelId = descriptor.getItemModel();
        return FeedLibrary.getItemModelClassById(itemModelId).newInstance();
    }

    /**
     * getId and getItemModel call this first, so a missing descriptor fails with TallazoException
     * instead of NullPointerException.
     */
    private void ensureDescriptor() throws TallazoException {
        if (descriptor == null) {
            throw new TallazoException("initialize instance first");
        }
    }

    public boolean supportsPagination() {
        return true;
    }

    /**
     * startFrom and count are sent as decimal strings, so load(20, 10) sends startFrom=20 and
     * count=10. The descriptor URL is used as the query string, and results are requested sorted
     * by startDate.
     */
    public String load(int startFrom, int count) throws Exception {
        RequestTemplate request = RequestFactory.getInstance().getRequest(
                MPX_SEARCHADS_REQUEST_KEY);
        Map<String,String> aux = new HashMap<String, String>();

        aux.put("startFrom", String.valueOf(startFrom));
        aux.put("count", String.valueOf(count));
        aux.put("queryString", descriptor.getUrl());
        aux.put("categoryKey", descriptor.getKey());
        aux.put("sortByField", "startDate");
        aux.put("renderTpl", ".js");
        return request.execute(aux);
    }

    @SuppressWarnings({ "unchecked"})
    public List<? extends INewsArticleItem> parse(String raw) throws Exception {

        // The descriptor's item model id chooses the class each ad is instantiated as.
        Class<? extends INewsArticleItem> itemModelClazz = FeedLibrary.getItemModelClassById(descriptor.getItemModel());
        ResponseProcessor<List<? extends INewsArticleItem>> processor 
                = new SearchAdsResponseProcessor(itemModelClazz);
        return processor.processResponse(raw);
    }

    private class SearchAdsResponseProcessor<T extends INewsArticleItem> implements ResponseProcessor<List<T>> {

        /**
         * Instantiated once per ad through newInstance, so it needs an accessible no-argument
         * constructor.
         */
        private final Class< ? extends INewsArticleItem> itemModelClazz;

        public SearchAdsResponseProcessor(Class< ? extends INewsArticleItem> itemModelClazz) {
            this.itemModelClazz = itemModelClazz;
            
        }

        public List<T> processResponse(String response)
                throws TallazoException {

            List<T> items = new ArrayList<T>();
            try {
                // The ads array must sit under the top-level "response" object; a missing key
                // throws and lands in the catch below.
                JSONArray adsJArray = new JSONObject(response)
                        .getJSONObject("response")
                        .getJSONArray(KEY_ADS);

                // Each element is read as a string and parsed by a new item that already holds the
                // outer parser's descriptor; the cast to T is unchecked.
                for (int i = 0; i < adsJArray.length(); i++) {
                    INewsArticleItem item = itemModelClazz.newInstance();
                    item.setFeedDescriptor(MpxSearchAdsFeed.this.descriptor);
                    items.add((T) item.parse(adsJArray.getString(i)));
                }

                return items;
            } catch (Exception e) {
                // Any failure is logged with the descriptor key and rethrown as TallazoException,
                // so no partial list is returned.
                LogWrapper.w(TAG, "Failed processing response from searchAds for: " + descriptor.getKey(), e);
                throw new TallazoException("Failed processing response from searchAds for: " + descriptor.getKey(), e);
            }
        }

    }
}
