/*
 * Carries a list of push-notification subscriptions and a single subscription in public fields,
 * both null until assigned.
 */
package dk.tallazo.soccer.general.pg.v2.model.entities.vo;

import java.util.List;

public class PushNotificationListResponse {

	public List<PushNotificationSubscription> clientAlerts;

	public PushNotificationSubscription clientAlert;
	
}
