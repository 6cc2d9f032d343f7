/*
 * Declares the JSON key from which a notification's round id is read.
 */
package dk.tallazo.soccer.general.c2dm;

public interface ISoccerPushNotificationConstants {

	public static final String KEY_ROUND_ID = "roundId";

}
