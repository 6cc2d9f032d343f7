package dk.tallazo.feedreader.lib.dao;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.AdWrapper;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.MpxUtils;
import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.MpxJSONObjectResponseProcessor;
import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.feedreader.lib.beans.NewsArticle;
import dk.tallazo.feedreader.lib.beans.NewsCategory;
import dk.tallazo.feedreader.lib.beans.TopPage;
import dk.tallazo.feedreader.lib.dao.processors.XmlNewsResultProcessor;
import dk.tallazo.feedreader.lib.dao.tv2json.AdWrapperTv2;
import dk.tallazo.feedreader.lib.dao.tv2json.Tv2Utils;
import dk.tallazo.feedreader.lib.utils.RequestFactoryEncoding;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data Access Object for news, providing methods to fetch data for front
 * pages and articles.
 */
public class NewsDao {
    private static final String LOG_TAG = "NEWSLIB";
    /**
     * Builds the search query on the article id; an id of 123 gives "tv2nyhederne.article.id:123".
     */
    private static final String QUERY_FORMAT = "tv2nyhederne.article.id:%s";

    /** The singleton instance. */
    private static NewsDao theInstance = null;

    private final RequestFactoryEncoding rf;

    /**
     * Map of Articles by id. It is used for finding an already loaded article
     * by looking up its article id.
     */
    private LinkedHashMap<String, NewsArticle> id2articleMap = new LinkedHashMap<String, NewsArticle>();

    /**
     * The latest loaded news array.
     */
    private INewsArticleItem[] latestNews;

    /**
     * Accessor for the singleton instance.
     * 
     * @return the dao instance.
     */
    public static NewsDao getInstance() {
        // Created on the first call and kept afterwards, so every fetch method writes into the
        // same article map and latestNews.
        if (theInstance == null) {
            theInstance = new NewsDao();
        }
        return theInstance;
    }

    private NewsDao() {
        rf = RequestFactoryEncoding.getInstance();
    }

    /**
     * Fetch the latest news from MPX search service using url template,
     * news.url.getnews
     * 
     * @param size
     *            the number of articles to fetch.
     * 
     * @return the array of news fetched, never <code>null</code>
     * @throws TallazoException
     *             on template parsing errors.
     * @throws NoConnectionException
     *             if no connection.
     * @throws IOException
     *             on other io errors.
     */
    public INewsArticleItem[] getLatestNews(final int size)
            throws TallazoException, NoConnectionException, IOException {
        // The count is sent as text, so 20 becomes "20". The category comes from the app constant
        // news.categories.base, not from the caller.
        final HashMap<String, String> auxiliary = new HashMap<String, String>(2);
        auxiliary.put("count", Integer.toString(size));
        auxiliary.put("categoryKey", MpxApplication
                .getSyncAppConstant("news.categories.base"));
        final AdWrapper[] adWrappers = MpxUtils.searchAdsWithURLTemplate(
                StandardApplication.ctx, "news.url.getnews", auxiliary);
        final NewsArticle[] articles = new NewsArticle[adWrappers.length];

        // Each fetched article is also cached by id. A repeated id replaces the earlier article
        // but keeps its first position in the LinkedHashMap.
        for (int i = 0; i < articles.length; i++) {
            articles[i] = new NewsArticle(adWrappers[i]);
            id2articleMap.put(articles[i].getId(), articles[i]);
        }
        // latestNews is replaced even when the search returns no ads, which leaves it as an empty
        // array.
        latestNews = articles;
        return articles;
    }

    /**
     * Fetch the latest news from MPX search service using url template,
     * news.url.getnews. Only the first of the given categories is used. The
     * size is passed as the number of results to return.
     * 
     * @param size
     *            the number of articles to fetch.
     * @param categories
     *            the categories to get articles for, if the array is empty,
     *            nothing is returned,
     * @return the array of news fetched, never <code>null</code>
     * @throws TallazoException
     *             on template parsing errors.
     * @throws NoConnectionException
     *             if no connection.
     * @throws IOException
     *             on other io errors.
     */
    public INewsArticleItem[] getLatestNews(int size,
            NewsCategory[] categories) throws TallazoException,
            NoConnectionException, IOException {
        INewsArticleItem[] news = null;
        // A null or empty array skips the request and leaves latestNews and the article map
        // unchanged.
        if (categories != null && categories.length != 0) {
            // Only the first category is used.
            final HashMap<String, String> auxiliary = new HashMap<String, String>(
                    2);
            auxiliary.put("count", Integer.toString(size));
            auxiliary.put("categoryKey", categories[0].getKey());
            final AdWrapper[] adWrappers = MpxUtils.searchAdsWithURLTemplate(
                    StandardApplication.ctx, "news.url.getnews", auxiliary);
            final NewsArticle[] articles = new NewsArticle[adWrappers.length];
            news = articles;

            latestNews = new INewsArticleItem[adWrappers.length];

            for (int i = 0; i < news.length; i++) {
                articles[i] = new NewsArticle(adWrappers[i]);
                latestNews[i] = new NewsArticle(adWrappers[i]);
                id2articleMap.put(articles[i].getId(), articles[i]);
            }
            latestNews = news;
        } else {
            news = new INewsArticleItem[0];
        }
        return news;
    }

    /**
     * Fetch the news for the top page from the webservice url
     * url.news.topandmostread
     * 
     * @return the TopPage with news, never <code>null</code>
     * @throws TallazoException
     *             on template parsing errors.
     * @throws NoConnectionException
     *             if no connection.
     * @throws IOException
     *             on other io errors.
     */
    public TopPage getTopPage() throws TallazoException,
            NoConnectionException, IOException {
        // Unlike the list fetches, this does not change latestNews, but every parsed article still
        // goes into the id map.
        RequestTemplate request = RequestFactory.getInstance().getRequest(
                "url.news.topandmostread");
        JSONObject jResponse = request.execute(null,
                new MpxJSONObjectResponseProcessor());
        // The response must hold at least one topstory entry; an empty array makes the [0] lookup
        // throw ArrayIndexOutOfBoundsException. A missing key throws TallazoException from
        // parseArticleJArray.
        INewsArticleItem firstTopArticle = parseArticleJArray(jResponse,
                "topstory")[0];

        INewsArticleItem[] latestTopArticles = parseArticleJArray(jResponse,
                "article");
        // One slot more than the article list, for the top story: 1 topstory plus 4 articles gives
        // 5 items, with the top story at index 0.
        INewsArticleItem[] topArticles = new INewsArticleItem[latestTopArticles.length + 1];
        topArticles[0] = firstTopArticle;
        System.arraycopy(latestTopArticles, 0, topArticles, 1,
                latestTopArticles.length);
        INewsArticleItem[] mostRead = parseArticleJArray(jResponse, "mostread");
        TopPage topPage = new TopPage(topArticles, mostRead);
        return topPage;
    }

    /**
     * Parse a json response into an array of NewsArticles.
     * 
     * @param jObj
     *            the JSONObject to parse articles from.
     * @param key
     *            the top level Json key to parse articles from.
     * @return the NewsArticle[]
     * @throws TallazoException
     *             if the structure of node cannot be correctly parsed.
     */
    private INewsArticleItem[] parseArticleJArray(final JSONObject jObj,
            final String key) throws TallazoException {
        JSONArray jArr;
        try {
            // getJSONArray throws when the key is missing or is not an array. This is turned into
            // TallazoException, so callers see one failure type.
            jArr = jObj.getJSONArray(key);
        } catch (JSONException e) {
            final String message = "Incorrect format of top page feed response. Could not find "
                    + key + " array";
            LogWrapper.e(LOG_TAG, message, e);
            throw new TallazoException(message, e);
        }

        final int length = jArr.length();
        NewsArticle[] articles = new NewsArticle[length];
        for (int i = 0; i < length; i++) {
            // optJSONObject yields null for an entry that is not an object, and that null is
            // passed straight to the constructor.
            JSONObject jArticle = jArr.optJSONObject(i);
            articles[i] = new NewsArticle(jArticle, "content");
            id2articleMap.put(articles[i].getId(), articles[i]);
        }
        return articles;
    }

    /**
     * Lookup an article by the given id.
     * 
     * @param id
     *            the id
     * @return the instance or <code>null</code>
     */
    public INewsArticleItem getArticleById(String id) {
        // Finds only articles already loaded by a fetch or cached by loadArticleData; otherwise
        // null.
        return id2articleMap.get(id);
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller affect later lookups.
     */
    public LinkedHashMap<String, NewsArticle> getArticles() {
        return id2articleMap;
    }

    /**
     * Null until one of the list fetches has run. getTopPage never sets it.
     */
    public INewsArticleItem[] getLatestNews() {
        return latestNews;
    }

    /**
     * Load the article data from MPX. The article id is used to search for the
     * data, and the first result found is passed to the consumer.
     * 
     * @param article
     *            the article we want to load.
     * @param consumer
     *            the data consumer doing further operations on the data.
     * @param putArticleIntoCache
     *            true if we want to replace the article in the map of articles.
     * 
     * @throws TallazoException
     *             on template parsing errors.
     * @throws NoConnectionException
     *             if no connection.
     * @throws IOException
     *             on other io errors.
     */

    public void loadArticleData(final NewsArticle article,
            final DataConsumer consumer, boolean putArticleIntoCache)
            throws TallazoException, NoConnectionException, IOException {
        // Without a consumer no request is made and the article is not cached, whatever
        // putArticleIntoCache says.
        if (consumer == null) {
            LogWrapper
                    .w(LOG_TAG,
                            "loadArticleData called without consumer. Nothing is done.");
        } else {
            final HashMap<String, String> auxiliary = new HashMap<String, String>(
                    3);
            // A count of 1 limits the id query to a single hit.
            auxiliary.put("count", "1");
            // The id query searches the base category, as the other news queries do.
            auxiliary.put("categoryKey", MpxApplication
                    .getSyncAppConstant("news.categories.base"));
            auxiliary.put("queryString",
                    String.format(QUERY_FORMAT, article.getId()));
            final AdWrapper[] adWrappers = MpxUtils.searchAdsWithURLTemplate(
                    StandardApplication.ctx, "url.getnews", auxiliary);

            // If nothing matches, the consumer is not called and no error is raised.
            if (adWrappers.length > 0) {
                consumer.consumeData(adWrappers[0]);
            }
            // The article is cached even when the search found nothing.
            if (putArticleIntoCache) {
                id2articleMap.put(article.getId(), article);
            }
        }
    }

    /**
     * Fetch the news list for the front page from the xml feed request
     * tv2fyn_forsideNews. No additional information is necessary in order to
     * fetch and create the requested articles
     * 
     * @return the NewsArticle array holding all available news, out of which
     *         the caller can pick out only the number of articles it wants,
     * @throws NoConnectionException
     *             if no connection.
     * @throws IOException
     *             on other io errors.
     * @throws TallazoException
     *             on request errors.
     */
    public INewsArticleItem[] getForsideNews() throws NoConnectionException,
            IOException, TallazoException {

        final XmlNewsResultProcessor xmlNewsResultProcessor = new XmlNewsResultProcessor();

        final NewsArticle[] forsideNews = rf.getRequest("tv2fyn_forsideNews")
                .execute(null, xmlNewsResultProcessor);

        for (int i = 0; i < forsideNews.length; i++) {

            id2articleMap.put(forsideNews[i].getId(), forsideNews[i]);

        }
        // latestNews holds the full feed here. getForsideNews(int) then replaces it with the
        // shortened array.
        latestNews = forsideNews;

        return forsideNews;
    }

    /**
     * Fetch the latest articles for the given categories using the extended
     * search query syntax. All category keys are combined into one query on
     * the category name.
     * 
     * @param size
     *            the number of articles to fetch.
     * @param categories
     *            the categories to get articles for, if the array is empty,
     *            nothing is returned,
     * @return the array of news fetched, never <code>null</code>
     * @throws TallazoException
     *             on template parsing errors.
     * @throws NoConnectionException
     *             if no connection.
     * @throws IOException
     *             on other io errors.
     */

    public INewsArticleItem[] getLatestNewsUsingSearch(final int size,
            NewsCategory[] categories) throws TallazoException,
            NoConnectionException, IOException {
        INewsArticleItem[] news;

        if (categories != null && categories.length != 0) {

            // Let's build the query string
            final StringBuilder queryBuilder = new StringBuilder();
            queryBuilder
                    .append("+media_content.article.category_name:");

            // Keys are joined by single spaces with none after the last, so keys a and b give
            // "+media_content.article.category_name:a b".
            for (int i = 0; i < categories.length; i++) {
                NewsCategory category = categories[i];
                queryBuilder.append(category.getKey());
                if ((i + 1) < categories.length) {
                    queryBuilder.append(' ');
                }
            }
            final HashMap<String, String> auxiliary = new HashMap<String, String>(
                    2);
            auxiliary.put("count", Integer.toString(size));
            // The category stays the base constant; the caller's categories only narrow results
            // through the query string.
            auxiliary.put("categoryKey", MpxApplication
                    .getSyncAppConstant("news.categories.base"));
            auxiliary.put("queryString", queryBuilder.toString());
            final AdWrapper[] adWrappers = MpxUtils.searchAdsWithURLTemplate(
                    StandardApplication.ctx, "news.url.getnews", auxiliary);
            final NewsArticle[] articles = new NewsArticle[adWrappers.length];

            news = articles;

            latestNews = new INewsArticleItem[adWrappers.length];

            for (int i = 0; i < news.length; i++) {
                articles[i] = new NewsArticle(adWrappers[i]);
                id2articleMap.put(articles[i].getId(), articles[i]);
            }

            latestNews = news;

        } else {
            news = new INewsArticleItem[0];
        }

        return news;
    }

    public INewsArticleItem[] getForsideNews(int numOfNews)
            throws NoConnectionException, IOException, TallazoException {
        // This call has already cached every feed article and set latestNews before the list is
        // shortened.
        INewsArticleItem[] allForsideArticles = getForsideNews();
        int realSize;
        // Clamps to the feed length: with 12 articles, numOfNews 5 gives 5 and numOfNews 20 gives
        // 12. A negative numOfNews throws NegativeArraySizeException.
        if (allForsideArticles.length < numOfNews) {
            realSize = allForsideArticles.length;
        } else {
            realSize = numOfNews;
        }
        NewsArticle[] resultArticles = new NewsArticle[realSize];

        System.arraycopy(allForsideArticles, 0, resultArticles, 0, realSize);

        for (int i = 0; i < resultArticles.length; i++) {

            id2articleMap.put(resultArticles[i].getId(), resultArticles[i]);
        }
        // Only the kept articles become latestNews, but all feed articles stay in the map.
        this.latestNews = resultArticles;

        return resultArticles;
    }

    public INewsArticleItem[] getForsideNewsFromJson(int numOfNews)
            throws TallazoException, NoConnectionException, IOException {

        // Passes no auxiliary parameters, so the template is used as it stands.
        AdWrapperTv2[] forsideAds = Tv2Utils.searchNewsWithURLTemplate(
                StandardApplication.ctx, "url.getnews.tv2", null);

        // Takes at most the number of ads returned: 30 ads and numOfNews 10 give 10. A negative
        // value throws NegativeArraySizeException.
        if (numOfNews > forsideAds.length) {
            numOfNews = forsideAds.length;
        }

        NewsArticle[] articles = new NewsArticle[numOfNews];

        for (int i = 0; i < articles.length; i++) {
            articles[i] = new NewsArticle(forsideAds[i]);
            id2articleMap.put(articles[i].getId(), articles[i]);
        }
        latestNews = articles;

        return articles;
    }

}
