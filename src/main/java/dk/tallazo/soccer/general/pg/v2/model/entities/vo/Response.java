/*
 * Generic envelope that adds the typed payload to MediaplexResponseBase. The validity and status
 * code fields live in that base class.
 */
package dk.tallazo.soccer.general.pg.v2.model.entities.vo;

import dk.tallazo.android.core.mediaplex.MediaplexResponseBase;

/**
 * The MPX envelope: {"valid": true, "statusCode": 0, "response": T}. response is null when the body
 * could not be parsed.
 */
public class Response<T> extends MediaplexResponseBase {

	private T response;

	public T getResponse() {
		return response;
	}

	public void setResponse(T response) {
		this.response = response;
	}

}
