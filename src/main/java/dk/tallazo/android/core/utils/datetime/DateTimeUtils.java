/*
 * Builds SimpleDateFormats fixed to a time zone and turns server time strings into moments.
 */
package dk.tallazo.android.core.utils.datetime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {

	private static final long MILLIS_PER_HOUR = 60 * 60 * 1000;

	public static SimpleDateFormat getDateFormatterForTimeZoneAndFormat(String format, String timeZone) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
		return formatter;
	}

	/**
	 * Parses a time given in the server's time zone, which is GMT plus offsetHours.
	 * 
	 * @return the moment, to be shown in the local time zone
	 */
	public static Date convertTimeFromServerTZToLocalTZ(String time, String pattern, int offsetHours) throws ParseException {
		Date gmtTime = getDateFormatterForTimeZoneAndFormat(pattern, "GMT").parse(time);
		// The text is read as GMT and then moved back by the offset: "12:00" with offset 2 becomes
		// 10:00 GMT. MILLIS_PER_HOUR is a long, so the product is computed in long.
		return new Date(gmtTime.getTime() - offsetHours * MILLIS_PER_HOUR);
	}
}
