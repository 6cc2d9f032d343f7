/*
 * Carries a numeric status code and a validity flag as public fields.
 */
package dk.tallazo.android.core.mediaplex;

public class MediaplexResponseBase {
	public int statusCode;	
	public boolean valid;
}
