package dk.tallazo.feedreader.lib;

import java.text.SimpleDateFormat;

/**
 * Interface to hold Constants used throughout the sea. One should use this in
 * order to reference constants.
 * <p>
 * One also can use constants from this class, in order to get a value from
 * {@link Properties#get(String, String)} method.
 */
@SuppressWarnings("nls")
public interface Constants
{
    /** App name. */
    static final String APP_NAME = "app.name";

    /** App title. */
    static final String APP_TITLE = "app.title";

    /** Address to be used by app. */
    public static final String COMPANY_ADDRESS = "company.companyAddress";

    /** Phone number to be used by app. */
    public static final String COMPANY_PHONE = "company.companyPhone";

    /** Email which will be used for contacts by app. */
    public static final String CONTACTS_EMAIL = "contacts_email";

    /**
     * Deprecated, if we download from facebook all of our resources.
     * <p>
     * Base NEWS categories may go with extension in any future apps.
     */
    public static final String NEWS_ROOT_CATEGORY = "news.categories.base";

    /**
     * Deprecated, if we download from facebook all of our resources.
     * <p>
     * Front-end url, WITHOUT any parameters, but with ending slash mark.
     * */
    public static final String NEWS_FEED = "news.url.getnews";

    /** Quantity of lines in different teaser modes. */
    public static final int TEASER_LENGTH = 100;
    /**
     * Base secondary categories may go with extension in any future apps.
     * <p>
     * Example: "0,3,150"
     */
    public static final String KEY_CATEGORIES_LIST = "news.categories.list";

    /**
     * Quantity of news items to download.
     */
    public static final String NEWS_COUNT = "news.count";

    /**
     * If NEWS_COUNT is <b>not</b> in your data base, this is the default
     * value.
     */
    public static final int NEWS_COUNT_DEFAULT = 10;

    /**
     * Limit to "stop" incrementing application textSize (news article body).
     */
    public static final String MAX_INCREMENT_LIMIT = "news.font.incrementMaxLimit";

    /**
     * Base font size value for news article body.
     */
    public static final String FONT_SIZE_BASE = "news.font.baseSize";

    /**
     * Increment step in case of using "plus" button.
     */
    public static final String FONT_INCREMENTATION_STEP = "news.font.incrementationStep";

    /**
     * Limit to "stop" decrementing application textSize (news article body).
     */
    public static final String MIN_INCREMENT_LIMIT = "news.font.incrementMinLimit";

    /**
     * Increment by which news article body should be scaled.
     */
    public static final String FONT_SIZE_INCREMENT = "news.font.increment";

    /**
     * Key responsible for {@link String} with the list of video categories.
     */
    public static final String VIDEO_CATEGORIES = "video.categories";

    /**
     * Kilometers per hour to meters per second coefficient, to provide
     * conversions. <br/>
     * For example kilometers/hour / KILOMETERS_PER_HOUR_TO_METERS_PER_SECOND_COEFFICIENT =
     * meters/second
     */
    public static final double KILOMETERS_PER_HOUR_TO_METERS_PER_SECOND_COEFFICIENT = 3.6;

    /**
     * Miles per hour to meters per second coefficient, to provide
     * conversions. <br/>
     * For example miles/hour / MILES_PER_HOUR_TO_METERS_PER_SECOND_COEFFICIENT =
     * meters/second
     */
    public static final double MILES_PER_HOUR_TO_METERS_PER_SECOND_COEFFICIENT = 2.236936;

    /**
     * Knots to meters per second coefficient, to provide conversions.
     * <br/>
     * For example knots /
     * KNOTS_TO_METERS_PER_SECOND_COEFFICIENT = meters/second
     */
    public static final double KNOTS_TO_METERS_PER_SECOND_COEFFICIENT = 1.943844;

    /**
     * Interface fields are implicitly public, static and final, so this single formatter is shared
     * by every caller in the app. It uses the device's default locale and gives 16 characters:
     * two-digit day and month and four-digit year separated by dots, then a space and 24-hour
     * hours and minutes separated by a colon. SimpleDateFormat holds mutable state, so a caller
     * that changes its pattern or time zone changes it for everyone.
     */
    public static final SimpleDateFormat FORMAT_UPDATED = new SimpleDateFormat(
            "dd.MM.yyyy HH:mm" );

    /**
     * Value for cases of empty array, to avoid loads of similar plane objects.
     */
    public static final int[] EMPTY_INT_ARRAY = new int[0];

    // PROPERTIES BINDED TO FACEBOOK : START

    public static final String KEY_FLURRY = "flurryKey"; //$NON-NLS-1$

    /** Tv2 news feed constand **/
    public static final String TV2_NEWS_FEED = "url.getnews.tv2";

    /** Tv2 video feed constant **/
    public static final String TV2_VIDEO_FEED = "url.getvideo.tv2";

    /**
     * Each String constant here, this one included, is a property key name passed to
     * Properties.get or MpxApplication, not the value itself. Changing the string changes which
     * stored entry is read. The keys below the facebook marker drop the dotted prefix used above,
     * so they must be spelled exactly as stored. Numeric constants are used as values directly:
     * for example, 36 km/h divided by 3.6 gives 10 m/s.
     */
    public static final String FACEBOOK_API_KEY = "facebookAPIKey";

    /** Texts put after an article's summary when it is shared (values, not keys). */
    public static final String SHARE_TXT_FACEBOOK = "- shared from the Android app";
    public static final String SHARE_TXT_TWITTER = "- shared from the Android app";
    public static final String SHARE_TXT_EMAIL = "- sent from the Android app";
}
