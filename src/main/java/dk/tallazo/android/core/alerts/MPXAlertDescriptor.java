/*
 * Data holder for one client alert, filled by Gson in MPXGetDeviceAlertsTask, plus the syncapp
 * keys and SimpleDateFormat patterns for its dates.
 */
package dk.tallazo.android.core.alerts;

import java.util.Date;

public class MPXAlertDescriptor {
	
	public String alertId;
	public String alertType;
	public Boolean broadcast;
	public Boolean enabled;
	public Date endDate;
	public Date startDate;
	
	public static final String MPX_CLIENT_ALERT_DATE_FORMAT = "clientAlert.dateFormat";
	/**
	 * Parsed with Locale.ENGLISH; it expects day and month names, a GMT offset and a zone name in
	 * parentheses.
	 */
	public static final String MPX_DATE_FORMAT_DFEFAULT = "EEE MMM dd yyyy HH:mm:ss 'GMT'Z '('z')'";
	
	public static final String MPX_CLIENT_ALERT_DATE_FORMAT_HACK = "clientAlert.dateFormat.hack";
	/**
	 * The same pattern without the zone name in parentheses.
	 */
	public static final String MPX_DATE_FORMAT_DFEFAULT_HACK = "EEE MMM dd yyyy HH:mm:ss 'GMT'Z";
	
	@Override
	public String toString() {
		return "MPXAlertDescriptor [alertId=" + alertId + ", alertType="
				+ alertType + ", broadcast=" + broadcast + ", enabled="
				+ enabled + ", endDate=" + endDate + ", startDate=" + startDate
				+ "]";
	}
	
	

}
