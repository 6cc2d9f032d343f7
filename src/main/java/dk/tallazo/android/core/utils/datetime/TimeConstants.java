/*
 * Shared RSS date formats, fixed to English so month and day names parse whatever the device
 * locale.
 */
package dk.tallazo.android.core.utils.datetime;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeConstants {

	/** RFC 822 date of RSS pubDate, e.g. "Sat, 07 Sep 2002 09:42:31 GMT" or "... +0200" */
	public static final SimpleDateFormat RSS_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

	/** RSS pubDate without the day of week, e.g. "07 Sep 2002 09:42:31 GMT" */
	public static final SimpleDateFormat RSS_FORMAT2 = new SimpleDateFormat("dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
}
