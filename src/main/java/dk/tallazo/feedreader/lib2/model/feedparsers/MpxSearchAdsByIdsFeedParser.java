/*
 * Fetches a set of articles by numeric id and parses them into item models. Unlike the other
 * parsers, it ignores setFeedDescriptor and builds its own MediaplexFeedAdvanced descriptor from
 * the news_by_id server string. getId, getItemModel, load(int[]) and parse all reach the
 * descriptor through getFeedDescriptor. load(int[]) builds a search query from the ids and the
 * category key, and parse turns the response's ads array into items of the descriptor's item model
 * class.
 */
package dk.tallazo.feedreader.lib2.model.feedparsers;

import android.text.TextUtils;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib2.FeedLibrary;
import dk.tallazo.feedreader.lib2.model.FeedDescriptor;
import dk.tallazo.feedreader.lib2.model.FeedParser;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;
import dk.tallazo.feedreader.lib2.model.feeddescriptors.MediaplexFeedAdvanced;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MpxSearchAdsByIdsFeedParser implements FeedParser<List<? extends INewsArticleItem>> {
    
    private static final String LOG_TAG = MpxSearchAdsByIdsFeedParser.class.getSimpleName();

    public static final String LIB_FEEDPARSER_ID = "searchAds";
    private FeedDescriptor feedDescriptor;

    public String getId() throws TallazoException {
        return getFeedDescriptor().getId();
    }

    /**
     * Built on first call from the news_by_id server string. A JSONException becomes
     * IllegalStateException, which is unchecked, so it escapes getId and getItemModel outside
     * their declared TallazoException.
     */
    public FeedDescriptor getFeedDescriptor() {
        if (feedDescriptor == null) {
            feedDescriptor = new MediaplexFeedAdvanced();
            try {
                feedDescriptor.parseFromJSONString(StandardApplication.getServerString(R.string.news_by_id));
            } catch (JSONException e) {
                throw new IllegalStateException("Feed Parser is not configured.");
            }
        }
        return feedDescriptor;
    }

    /**
     * Descriptors set from outside are ignored; only the one built in getFeedDescriptor is used.
     */
    public void setFeedDescriptor(FeedDescriptor descriptor) {
       //NOP 
    }

    public INewsArticleItem getItemModel() throws TallazoException, InstantiationException, IllegalAccessException {
        String itemModelId = getFeedDescriptor().getItemModel();
        return FeedLibrary.getItemModelClassById(itemModelId).newInstance();
    }

    protected static final String KEY_ADS = "ads";

    protected static final String MPX_SEARCHADS_REQUEST_KEY = "mpxSearchAdsByIdUrl";
    
    /**
     * Fallback template used when the article_id_key server string is blank; its %s receives the
     * space-separated ids.
     */
    protected static final String MPX_SEARCHADS_REQUEST_IDS_PARAM_TEMPLATE = "+tv2nyhederne.article.id:(%s)";


    public boolean supportsPagination() {
        return true;
    }

    /**
     * The paged load returns null; this parser fetches articles through load(int[]) instead.
     */
    public String load(int startFrom, int count) throws Exception {
        return null;
    }

    public String load(int[] ids) throws Exception {
        RequestTemplate request = RequestFactory.getInstance().getRequest(
                MPX_SEARCHADS_REQUEST_KEY);
        Map<String,String> aux = new HashMap<String,String>();
        // Each id is followed by a space, so {12, 34} gives "12 34 " with a trailing space, and an
        // empty array gives an empty string.
        String idCsv = "";
        for (int i = 0; i < ids.length; i++) {
            idCsv += ids[i] + " ";
        }

        String categoryKey = getFeedDescriptor().getKey();
        if (!TextUtils.isEmpty(categoryKey)) {
            aux.put("categoryKey", categoryKey);
        }

     
        // A template that is whitespace only falls back to the built-in one. The chosen template
        // gets the id list through one %s, so the fallback with {12, 34} yields
        // "+tv2nyhederne.article.id:(12 34 )".
        String articleIdKey = StandardApplication.getServerString(R.string.article_id_key);
        if (TextUtils.isEmpty(articleIdKey.trim())) { 
            articleIdKey = MPX_SEARCHADS_REQUEST_IDS_PARAM_TEMPLATE;
        }
        aux.put("queryString", String.format(articleIdKey, idCsv));
        aux.put("renderTpl", ".js");

        LogWrapper.i(LOG_TAG, "load with " + String.format(articleIdKey, idCsv));
        return request.execute(aux);
    }

    @SuppressWarnings({ "unchecked"})
    public List<? extends INewsArticleItem> parse(String raw) throws Exception {

        // The descriptor's item model id chooses the class each ad is instantiated as.
        Class<? extends INewsArticleItem> itemModelClazz = FeedLibrary.getItemModelClassById(getFeedDescriptor().getItemModel());
        ResponseProcessor<List<? extends INewsArticleItem>> processor 
                = new SearchAdsResponseProcessor(itemModelClazz);
        return processor.processResponse(raw);
    }

    private class SearchAdsResponseProcessor<T extends INewsArticleItem> implements ResponseProcessor<List<T>> {

        private final Class< ? extends INewsArticleItem> itemModelClazz;

        public SearchAdsResponseProcessor(Class< ? extends INewsArticleItem> itemModelClazz) {
            this.itemModelClazz = itemModelClazz;
            
        }

        public List<T> processResponse(String response)
                throws TallazoException {
            // Every item gets the same descriptor that getFeedDescriptor supplies.
            FeedDescriptor feedDescriptor = getFeedDescriptor();
            List<T> items = new ArrayList<T>();
            try {
                JSONArray adsJArray = new JSONObject(response)
                        .getJSONObject("response")
                        .getJSONArray(KEY_ADS);

                // Each element is read as a string and parsed by a fresh instance made through
                // newInstance, so the class needs an accessible no-argument constructor; the cast
                // to T is unchecked.
                for (int i = 0; i < adsJArray.length(); i++) {
                    INewsArticleItem item = itemModelClazz.newInstance();
                    item.setFeedDescriptor(feedDescriptor);
                    items.add((T) item.parse(adsJArray.getString(i)));
                }

                return items;
            } catch (Exception e) {
                LogWrapper.w(LOG_TAG, "Failed processing response from searchAds for: ", e);
                throw new TallazoException("Failed processing response from searchAds for: ", e);
            }
        }

    }
}
