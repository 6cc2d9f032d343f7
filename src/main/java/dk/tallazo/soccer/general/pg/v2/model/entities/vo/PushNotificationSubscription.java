package dk.tallazo.soccer.general.pg.v2.model.entities.vo;

import dk.tallazo.android.core.alerts.MPXAlertDescriptor;

/**
 * A device's alert subscription, as the client alert calls return it.
 */
public class PushNotificationSubscription extends MPXAlertDescriptor {

}
