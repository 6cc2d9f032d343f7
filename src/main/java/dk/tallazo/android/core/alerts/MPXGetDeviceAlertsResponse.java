/*
 * Gson target for the device alerts reply; the alert list sits under response.clientAlerts.
 */
package dk.tallazo.android.core.alerts;

import java.util.List;

public class MPXGetDeviceAlertsResponse {
	public Response response;
	public Integer statusCode;
	public Boolean valid;
	
	public class Response {
		public List<MPXAlertDescriptor> clientAlerts;
	}
	
}
