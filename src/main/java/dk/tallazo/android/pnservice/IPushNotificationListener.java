package dk.tallazo.android.pnservice;

/**
 * Called from the receiver's executor threads, once per parsed notification.
 */
public interface IPushNotificationListener {

	/**
	 * Method is triggered when a notification is received
	 * 
	 * @param p14n
	 *            a push notification instance
	 */
	public void receiveNotification(final PushNotification p14n);

}
