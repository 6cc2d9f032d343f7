package dk.tallazo.soccer.general.c2dm;

/**
 * Keys looked up through MpxApplication.getSyncAppConstant, not display text.
 */
public interface Constants {
	/**
	 * Title in notifications bar
	 */
	public static final String NOTIFICATION_TITLE = "notification.title";

	/**
	 * Text in notifications bar
	 */
	public static final String NOTIFICATION_TEXT = "notification.text";
	
	public static final String APP_NAME = "app.name";
	
	public static final String APNS_ALERT_ID = "c2dm.alert_id";
}
