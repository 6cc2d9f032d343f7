/*
 * Application object that sets up process-wide services at start: crash reporting, the betting
 * SDK, the database DataHelper, the banner engine, a shared image loader with its callback, and
 * the cache. It maps navigation ids to activity classes for the base class's id-based activity
 * start and supplies the sync URL template. It also builds a server-feed date formatter once, from
 * sync constants with local defaults. The static imageLoader and imageLoaderCallback are set only
 * in onCreate, so loadImage depends on onCreate having run.
 */
package dk.tallazo.soccer.general.app;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.google.android.imageloader.ImageLoader;

import dk.tallazo.android.analytics.AnalyticsDelegate;
import dk.tallazo.android.analytics.AnalyticsFlurryAdapter;
import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.utils.datetime.DateTimeUtils;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.adapters.DataHelper;
import dk.tallazo.soccer.general.modules.settings.SettingsManageAlertsActivity;
import dk.tallazo.soccer.general.news.GeneralSoccerNewsDetailedFragmentActivity;
import dk.tallazo.soccer.general.news.GeneralSoccerNewsListFragmentActivity;
import dk.tallazo.soccer.general.news.GeneralSoccerNewsManageFeedsActivity;
import dk.tallazo.soccer.general.pg.betting.logic.DSManagerHolder;
import dk.tallazo.soccer.general.pg.dashboard.activities.DashboardActivity;
import dk.tallazo.soccer.general.pg.v2.ws.ACache;

import java.text.SimpleDateFormat;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "")
public class SoccerApplication extends StandardApplication {

    public static final String ALERTS_SUBSCRIBED_IDS_STORAGE = "alerts.subscribed.ids.storage";
    public static final String VOTING_IDS_STORAGE = "voting.ids.storage";

    public static final String MPX_CONST_SERVER_FEED_DATE_FORMAT = "serverFeed.dateFormat";
    public static final String MPX_CONST_SERVER_FEED_DATE_FORMAT_DEFAULT = "yyyy-MM-dd HH:mm:ss.S";
    private static SimpleDateFormat simpleDateFormatter = null;
    /**
     * Built on the first call from the server's format and time zone constants, falling back to
     * "yyyy-MM-dd HH:mm:ss.S" and "CET". The result is cached in a static field, so constants that
     * arrive after the first call do not change it.
     */
    public static SimpleDateFormat getSoccerEventDateFormatter() {
        if (simpleDateFormatter == null) {
            String dateFormatFromServerString = getSyncAppConstant(MPX_CONST_SERVER_FEED_DATE_FORMAT);
            if (dateFormatFromServerString == null) {
                dateFormatFromServerString = MPX_CONST_SERVER_FEED_DATE_FORMAT_DEFAULT;
            }
            String timeZoneFromServerString = getSyncAppConstant(MPX_CONST_SERVER_FEED_TIMEZONE);
            if (timeZoneFromServerString == null) {
                timeZoneFromServerString = MPX_CONST_SERVER_FEED_TIMEZONE_DEFAULT;
            }
            simpleDateFormatter = DateTimeUtils.getDateFormatterForTimeZoneAndFormat(dateFormatFromServerString, timeZoneFromServerString);
        }
        return simpleDateFormatter;
    }


    public static final String MPX_CONST_SERVER_FEED_TIMEZONE = "serverFeed.timeZone";
    public static final String MPX_CONST_SERVER_FEED_TIMEZONE_DEFAULT = "CET";

    public static final String URL_TEMPLATE_EVENT_RESULTS_GOALS = "url.template.event_results.goals";
    public static final String URL_TEMPLATE_CURRENT_EVENTS = "url.template.current_events";
    public static final String URL_TEMPLATE_EVENT_RESULTS = "url.template.event_results";
    public static final String URL_TEMPLATE_EVENT_INCIDENT = "url.template.event_incident";
    public static final String URL_TEMPLATE_EVENT_STATUS = "url.template.event_status";
    public static final String SOCCER_URL_TEAM_LOGO_MID = "soccer.url.template.team_logo.mid";


    public static final String URL_TEMPLATE_LIVE_COMMENTS = "URL_TEMPLATE_LIVE_COMMENTS";
    public static final String URL_TEMPLATE_LINEUP = "URL_TEMPLATE_LINEUP";
    public static final String SP_KEY_IS_FIRST_RUN = "isFirstRun";

    public static final String RLZ_SOCCER_ODDS_URL = "RLZSoccerGetOddsURL";
    public static final String RLZ_SOCCER_ODDS_DEEP_LINK_URL = "RLZSoccerGetOddsDeepLinkURL";

    /**
     * The random value is appended once, when the class loads, so the r parameter stays the same
     * for the whole process.
     */
    private static final String SYNCAPP_URL_TEMPLATE = "http://sync.example/mpxmob/async?methodId=syncApp&clientToken.deviceID=${clientToken.deviceID}&clientToken.requestValidator=${clientToken.requestValidator}&clientToken.versionName=${clientToken.versionName}&clientToken.srcType=${clientToken.srcType}&controllerId=mobileApp&svcId=_mobileServicePortlet&contentType=${contentType!text/json}&clientToken.versionNR=${clientToken.versionNR}&renderTpl=${renderTpl!.js}&clientAttr.map=${clientAttr.map?}&locale=${locale?}&r=" + 
    Math.random();
    private static final String LOG_TAG = SoccerApplication.class.getSimpleName();



    public static final String ADHESE_HOST = "adhese.host";
    public static final String ADHESE_PREFIX = "adhese.prefix";

    /**
     * Shared by every caller of loadImage; assigned in onCreate together with imageLoaderCallback.
     */
    public static ImageLoader imageLoader;
    public static ImageLoader.Callback imageLoaderCallback;

    @Override
    public void onCreate() {
        // Initialize ACRA
        ACRA.init(this);
        // Runs after crash reporting is initialized, so failures in the base startup are reported
        // too.
        super.onCreate();

        // Initialize Betting SDK
        DSManagerHolder.init(this);
        // Created eagerly here; getDataHelper also creates one lazily if the field is ever null.
        setDataHelper(new DataHelper(this));
        // SplashScreen calls initBannerEngine again after a successful sync, before it configures
        // the engine from sync properties.
        initBannerEngine();

        imageLoader = createImageLoader(this);
        imageLoaderCallback = new ImageLoader.Callback() {

            @Override
            public void onImageLoaded(ImageView imageView, String imageUrl) {
                // A loaded image makes its view visible, so callers can keep the view hidden until
                // a picture arrives.
                imageView.setVisibility(View.VISIBLE);
                LogWrapper.i(LOG_TAG, "Downloaded image using url: " + imageUrl);
            }

            @Override
            public void onImageError(ImageView imageView, String imageUrl, Throwable error) {
                // A failed download shows the no_picture placeholder instead of leaving the view
                // empty.
                imageView.setImageResource(R.drawable.no_picture);
                LogWrapper.e(LOG_TAG, "Error occured while downloadin g image using url: " + imageUrl);
            }
        };

        ACache.getInstance().init(this);
    }

    /**
     * Helper method that loads the image by specified <tt>imgUrl</tt> into the
     * provided {@link ImageView}.
     * 
     * @param aImageView
     *            the {@link ImageView} into which the image will be loaded.
     * @param imgUrl
     *            the URL specifying the image to be loaded.
     */
    public static void loadImage(ImageView aImageView, String imgUrl) {
        // A null URL is never passed to the loader; it goes straight to the error callback, which
        // shows the placeholder.
        if (imgUrl == null) {
            imageLoaderCallback.onImageError(aImageView, imgUrl, new Exception());
        } else {
            LogWrapper.i(LOG_TAG, "load image " + imgUrl);
            ImageLoader.BindResult res = imageLoader.bind(aImageView, imgUrl, imageLoaderCallback);
            // An ERROR result from bind also gets the placeholder here; other results leave the
            // view to the callback.
            if (res.equals(ImageLoader.BindResult.ERROR)) {
                aImageView.setImageResource(R.drawable.no_picture);
            }
        }
    }

    @Override
    public AnalyticsDelegate initAnalyticsAdapter() {
        return new AnalyticsFlurryAdapter();
    }

    /**
     * This method returns the activity class for the given identifier.
     */
    @Override
    public Class<? extends Activity> getClassForId(int resourceId) {
        // Each navigation or screen id maps to one activity. SettingsActivity passes
        // R.id.add_my_leaguesActivity, R.id.mange_newsActivity and R.id.manage_alertsActivity,
        // which resolve to AddMoreLeaguesActivity, GeneralSoccerNewsManageFeedsActivity and
        // SettingsManageAlertsActivity. Any id not listed gives null.
        if (resourceId == R.id.menu_news) {
            return GeneralSoccerNewsListFragmentActivity.class;
        }
        if (resourceId == R.id.newsreader_newsDetailsActivity) {
            return GeneralSoccerNewsDetailedFragmentActivity.class;
        }
        if (resourceId == R.id.mange_newsActivity) {
            return GeneralSoccerNewsManageFeedsActivity.class;
        }
        if (resourceId == R.id.menu_fixtures) {
                return LeagueCenterMain.class;
        }
        if (resourceId == R.id.menu_settings) {
            return SettingsActivity.class;
        }
        if (resourceId == R.id.menu_live) {
            return LiveListActivity.class;
        }
        if (resourceId == R.id.edit_my_leaguesActivity) {
            return EditMyLeaguesActivity.class;
        }
        if (resourceId == R.id.add_my_leaguesActivity) {
            return AddMoreLeaguesActivity.class;
        }
        if (resourceId == R.id.manage_alertsActivity) {
            return SettingsManageAlertsActivity.class;
        }
        if (resourceId == R.id.leagueCenterMainViewPagerActivity) {
            return LeagueCenterMainViewPagerActivity.class;
        }
        if (resourceId == R.id.matchDetails) {
            return MatchDetailsActivity.class;
        }
        if (resourceId == R.id.bannerSplashActivity) {
            return BannerSplashActivity.class;
        }
        if (resourceId == R.id.clubProfileActivity) {
            return ClubProfileActivity.class;
        }
        if (resourceId == R.id.playerProfileActivity) {
            return PlayerProfileActivity.class;
        }
        if (resourceId == R.id.votesOnMapActivity) {
            return VotesOnMapActivity.class;
        }
        if (resourceId == R.id.menu_prediction_game) {
            return DashboardActivity.class;
        }
        return null;
    }



    @Override
    protected String getSyncappUrlTemplate() {
        // The base class gets the sync request URL template from here.
        return SYNCAPP_URL_TEMPLATE;
    }

    private DataHelper dataHelper;

    public DataHelper getDataHelper() {
        // Lazily creates a DataHelper when none is set, for example after setDataHelper(null).
        if (dataHelper == null) {
            this.setDataHelper(new DataHelper(this));
        }
        return this.dataHelper;
    }

    public void setDataHelper(DataHelper dataHelper) {
        this.dataHelper = dataHelper;
    }


    public static String buildAppIDString() {
        final Properties props = getDefaultProperties();
        props.get("clientToken.versionNR", "");
        props.get("clientToken.versionName", "");
        props.get("locale", "en");
        return "";
    }

    public static boolean isEmediateBanners() {
        return getServerBoolean(R.bool.isEmediateBanners);
    }

    public static boolean isPredictionGameEnabled() {
        return getServerBoolean(R.bool.isPredictionGameEnabled);
    }
}
