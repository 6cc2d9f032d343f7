/*
 * Holds banner settings as public fields, with three string keys naming banner placements; it has
 * no behaviour beyond storing values.
 */
package dk.tallazo.soccer.general.modules.models;

public class EmediateBanner {

    /**
     * Fixed keys that callers can use to pick one banner placement out of several.
     */
    public static final String BANNER_LIVE = "emediate.livelist";
    public static final String BANNER_NEWS_LIST = "emediate.newslist";
    public static final String BANNER_NEWS_DETAILS = "emediate.newsdetails";

    private static final String LOG_TAG = EmediateBanner.class
            .getSimpleName();

    public String js;
    public String cre;
    public String target;
    public String baseURL;
    public int cu;
    public int refreshTime;
}
