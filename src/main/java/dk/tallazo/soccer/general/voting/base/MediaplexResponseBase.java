/*
 * Holds the valid flag and numeric status code for response classes that extend it.
 */
package dk.tallazo.soccer.general.voting.base;

public class MediaplexResponseBase {
	public boolean valid;
	public int statusCode;
	
}
