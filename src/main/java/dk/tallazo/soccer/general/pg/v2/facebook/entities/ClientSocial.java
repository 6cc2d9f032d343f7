/*
 * Holds the app id, social user id and engType value from the clientSocial block of an MPX social
 * response.
 */
package dk.tallazo.soccer.general.pg.v2.facebook.entities;

/**
 * 
 *        "clientSocial": {
 *            "appID": "YOUR_FACEBOOK_APP_ID",
 *            "socialUserId": "100000000000001",
 *            "engType": 1
 *        }
 * 
 * 
 *
 */
public class ClientSocial {
	public String appID;
	public String socialUserId;
	
	public Integer engType;

}
