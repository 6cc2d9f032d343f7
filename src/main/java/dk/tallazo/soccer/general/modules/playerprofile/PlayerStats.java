/*
 * Name and value are both strings, so numeric figures arrive and are shown unparsed.
 */
package dk.tallazo.soccer.general.modules.playerprofile;

/**
 * One named figure of a player's season, e.g. goals or matches played.
 */
public class PlayerStats {

	String name;
	String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
