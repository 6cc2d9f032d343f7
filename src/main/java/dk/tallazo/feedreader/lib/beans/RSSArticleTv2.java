/*
 * Holds one article, filled either through its public fields or from an AdWrapperTv2 record whose
 * values are looked up by two-element key paths. The wrapper constructor copies a value only when
 * it is a String. It parses URLs, the numeric id, the broadcast date and the start time, logging
 * parse failures and leaving that field at its default. setImageUrl fetches the bitmap separately,
 * and equality joins title and guid.
 */
package dk.tallazo.feedreader.lib.beans;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.Utils;
import dk.tallazo.android.core.utils.datetime.TimeConstants;
import dk.tallazo.feedreader.lib.dao.tv2json.AdWrapperTv2;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RSSArticleTv2 {
	private static final String LOG_TAG = "NEWSLIB";
	
    private static final DateFormat CREATED_FORMAT = new SimpleDateFormat("HH:mm:ss");
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
    private static final DateFormat DATE_FORMAT_SHORT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Each array is a path handed to getFieldObjectAtAddress, outer key first.
     */
    private static final String[] TITLE_TV2_ADDRESS = { "udsendelse", "titel" };
    private static final String[] DESCRIPTION_TV2_ADDRESS = { "udsendelse", "beskrivelse" };
    private static final String[] VIDEO_TV2_ADDRESS = { "udsendelse", "video_url" };
    private static final String[] IMAGE_TV2_ADDRESS = { "udsendelse", "still_image" };
    private static final String[] ID_TV2_ADDRESS = { "udsendelse", "nid" };
    private static final String[] CATEGORY_TV2_ADDRESS = { "udsendelse", "program_slot" };
    private static final String[] DATE_TV2_ADDRESS = { "udsendelse", "udsendelsesdato" };
    private static final String[] START_TV2_ADDRESS = { "udsendelse", "starttid" };

    // Standard RSS tags
    public String title;
    public String description;
    public URL url;
    public String guid;

    public String link;
    public String pubDate;
    public String enclosure;
    public String comments;
    public String author;
    public long feedId;
    public Bitmap imageBitmap;
    public String source;
    public String body;
    // Feed specific tags
    public String imageUrl;
    public long articleId;
    public String category;
    public Date date;
    
    public RSSArticleTv2() {
	}

    public RSSArticleTv2(AdWrapperTv2 adWrapperTv2) {
        Object title = adWrapperTv2.getFieldObjectAtAddress(TITLE_TV2_ADDRESS);
        if (title instanceof String) {
            this.title = (String) title;
        }
        Object description = adWrapperTv2.getFieldObjectAtAddress(DESCRIPTION_TV2_ADDRESS);
        if (description instanceof String) {
            this.description = (String) description;
        }
        Object url = adWrapperTv2.getFieldObjectAtAddress(VIDEO_TV2_ADDRESS);
        if (url instanceof String) {
            // A malformed video address is logged, and url stays null.
            try {
                this.url = new URL((String) url);
            } catch (MalformedURLException e) {
                LogWrapper.w(LOG_TAG, "Parsing resource image url failed", e);
            }
        }
        Object imageUrl = adWrapperTv2.getFieldObjectAtAddress(IMAGE_TV2_ADDRESS);
        if (imageUrl instanceof String) {
            // The image path is appended to a fixed base address.
            this.imageUrl = "http://media.example/" + (String) imageUrl;
        }
        Object articleId = adWrapperTv2.getFieldObjectAtAddress(ID_TV2_ADDRESS);
        if (articleId instanceof String) {
            // Only MalformedURLException and ParseException are caught in this constructor. A
            // non-numeric id therefore makes Long.parseLong throw NumberFormatException to the
            // caller.
            this.articleId = Long.parseLong((String) articleId);
        }
        Object category = adWrapperTv2.getFieldObjectAtAddress(CATEGORY_TV2_ADDRESS);
        if (category instanceof String) {
            this.category = (String) category;
        }
        Object dateObj = adWrapperTv2.getFieldObjectAtAddress(DATE_TV2_ADDRESS);
        if (dateObj instanceof String) {
            try {
                // A value marked "(All day)" has the marker removed and is parsed as a bare
                // yyyy-MM-dd date. Other values need the yyyy-MM-dd'T'HH:mm form. DateFormat.parse
                // ignores text after a match, so a leftover space does no harm. On failure, date
                // stays null.
                if (((String)dateObj).contains("(All day)")) {
                	String dateLong = (String)dateObj;
                	dateLong = dateLong.replace("(All day)", "");
                	LogWrapper.w(LOG_TAG, dateLong);
                	this.date = DATE_FORMAT_SHORT.parse(dateLong);
                } else {
                	this.date = DATE_FORMAT.parse((String)dateObj);
                }
            } catch (ParseException e) {
            	LogWrapper.e(LOG_TAG, e.toString());
            }
        }
        Object pubDate = adWrapperTv2.getFieldObjectAtAddress(START_TV2_ADDRESS);
        if (pubDate instanceof String) {
            try {
                // CREATED_FORMAT reads only the time of day, and the Date getters read it back in
                // the same default time zone. The sum therefore counts seconds since midnight.
                Date updated = CREATED_FORMAT.parse((String) pubDate);
                // pubDate holds the start in seconds as text. For example, "20:15:30" becomes
                // "72930".
                this.pubDate = Integer.toString(updated.getSeconds() + updated.getMinutes()
                        * 60 + updated.getHours() * 3600);
            } catch (ParseException e) {
                LogWrapper.w(LOG_TAG, "Parsing update date failed: " + pubDate, e);
            }
        }
    }

    /**
     * Sets imageBitmap from the stream at url, blocking the calling thread on network I/O. An
     * IOException is logged and leaves the bitmap unchanged. BitmapFactory returns null for data
     * it cannot decode.
     */
    public void setImageUrl(URL url) {
        LogWrapper.d(LOG_TAG, "Fetching article image from URL: " + url);
        try {
            InputStream is = url.openStream();
            imageBitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            LogWrapper.w(LOG_TAG, "Could not fetch feed thumbnail: " + url);
        }
    }

    @Override
    public boolean equals(Object o) {
    	boolean result = false;
        if (o instanceof RSSArticleTv2) {
        	RSSArticleTv2 rssa = (RSSArticleTv2) o;
            // Concatenation writes a null as "null", so an article titled "News" with no guid
            // yields "Newsnull". The wrapper constructor never sets guid, so such articles match
            // on title alone. hashCode hashes the same string, which keeps it consistent with
            // equals.
            result = (title + guid).equals(rssa.title + rssa.guid);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return (title + guid).hashCode();
    }

    public String getPubDateAsString(SimpleDateFormat sdf, String defaultVal) {
        String val;
        // Tries TimeConstants.RSS_FORMAT, then RSS_FORMAT2, and formats the first success with
        // sdf. defaultVal is returned when pubDate is empty or both parses fail, and the log
        // carries the first parse exception.
        if (!Utils.isStringEmpty(this.pubDate)) {
            try {
                Date date = TimeConstants.RSS_FORMAT.parse(this.pubDate);
                val = sdf.format(date);
            } catch (ParseException e) {
                try {
                    Date date = TimeConstants.RSS_FORMAT2.parse(this.pubDate);
                    val = sdf.format(date);
                } catch (Exception ex) {
                    LogWrapper.w(LOG_TAG, "Parsing article pubDate failed: " + this.pubDate, e);
                    val = defaultVal;
                }
            }
        } else {
            val = defaultVal;
        }
        return val;
    }
}
