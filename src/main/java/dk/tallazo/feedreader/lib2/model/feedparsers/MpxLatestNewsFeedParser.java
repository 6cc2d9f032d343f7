/*
 * Fetches the latest-news response through the request template registered under mpxLatestNewsURL
 * and splits it into three lists of LatestNewsItemModel, keyed topstory, article and mostread.
 * setFeedDescriptor must be called before getId, getItemModel or parse. getId and getItemModel
 * check for the descriptor, while parse and the inner processor use it directly. load returns the
 * raw response string, which parse hands to the inner processor, and every item gets this parser's
 * descriptor.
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
import dk.tallazo.feedreader.lib2.model.items.LatestNewsItemModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MpxLatestNewsFeedParser implements FeedParser<Map<String, List<INewsArticleItem>>> {
    private static final String TAG = "NEWSLIB";

    public static final String LIB_FEEDPARSER_ID = "latestnews";
    
    /**
     * Package-visible so the subclass can read its key; null until setFeedDescriptor is called.
     */
    FeedDescriptor descriptor;
    
    
    /**
     * These three keys name the arrays inside the JSON "response" object and are also the keys of
     * the map that parse returns.
     */
    public static final String KEY_TOPSTORY = "topstory";
    public static final String KEY_ARTICLES = "article";
    public static final String KEY_MOSTREAD = "mostread";

    protected static final String MPX_SEARCHADS_REQUEST_KEY = "mpxLatestNewsURL";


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
     * getId and getItemModel call this first, so a parser with no descriptor fails with
     * TallazoException instead of NullPointerException.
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
     * startFrom and count are not passed on; the request is sent with an empty parameter map.
     */
    public String load(int startFrom, int count) throws Exception {
        RequestTemplate request = RequestFactory.getInstance().getRequest(
                MPX_SEARCHADS_REQUEST_KEY);

        Map<String, String> getParams = new HashMap<String, String>();
        return request.execute(getParams );
    }

    public Map<String, List<INewsArticleItem>> parse(String raw) throws Exception {

        FeedLibrary.getItemModelClassById(descriptor.getItemModel());

        LatestNewsResponseProcessor processor 
                = new LatestNewsResponseProcessor();
        return processor.processResponse(raw);
    }

    private class LatestNewsResponseProcessor implements ResponseProcessor<Map<String, List<INewsArticleItem>>> {

        public LatestNewsResponseProcessor() {


        }

        public Map<String, List<INewsArticleItem>> processResponse(String response)
                throws TallazoException {
            // All three lists go into the map before parsing and are then filled in place through
            // map.get, so a returned map always holds every key, possibly with empty lists.
            Map<String, List<INewsArticleItem>> map = new HashMap<String, List<INewsArticleItem>>();
            List<INewsArticleItem> topstory = new ArrayList<INewsArticleItem>();
            List<INewsArticleItem> articles = new ArrayList<INewsArticleItem>();
            List<INewsArticleItem> mostread = new ArrayList<INewsArticleItem>();

            map.put(KEY_TOPSTORY, topstory);
            map.put(KEY_ARTICLES, articles);
            map.put(KEY_MOSTREAD, mostread);

            try {
                JSONObject jObj = new JSONObject(response)
                        .getJSONObject("response");


                // Each of the three arrays must exist, because getJSONArray throws when one is
                // missing, which fails the whole response rather than leaving that list empty.
                for (String key : map.keySet()) {
                    JSONArray partJArray = jObj.getJSONArray(key);

                    List<INewsArticleItem> curList = map.get(key);

                    for (int i = 0; i < partJArray.length(); i++) {
                        // Items are built as LatestNewsItemModel whatever item model the
                        // descriptor names.
                        INewsArticleItem item = new LatestNewsItemModel();
                        item.setFeedDescriptor(MpxLatestNewsFeedParser.this.descriptor);
                        // Each element is read as a string and parsed by the item, and the value
                        // that parse returns is what gets stored.
                        curList.add(item.parse(partJArray.getString(i)));
                    }
                }

                return map;
            } catch (Exception e) {
                LogWrapper.w(TAG, "Failed processing response from latest news for: " + descriptor.getKey(), e);
                throw new TallazoException("Failed processing response from latest news for: " + descriptor.getKey(), e);
            }
        }

    }
}
