/*
 * Immutable pair of an email and a device id. Both are set once in the constructor, with no
 * checks.
 */
package dk.tallazo.soccer.general.payments.beans;

public class MobileUser {

	private String email;
	private String deviceId;

	public MobileUser(String email, String deviceId){
		this.email = email;
		this.deviceId = deviceId;
	}

	public String getEmail() {
		return email;
	}

	public String getDeviceId() {
		return deviceId;
	}
	

}
