/*
 * Describes one person in a lineup: a numeric role code, participant key, side, name and shirt
 * number. The role code is tested by the is-methods, and a display name is shortened.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.model.entities;

import dk.tallazo.soccer.general.pg.v2.model.entities.AEntity;

public class LineupItem extends AEntity<Long> {
	
	/**
	 * The lineup_typeFK values this class recognises; other values make every is-method return
	 * false.
	 */
	public static final int TYPE_GOALKEEPER = 1;
	public static final int TYPE_DEFENCE = 2;
	public static final int TYPE_MIDFIELD = 3;
	public static final int TYPE_FORWARD = 4;
	public static final int TYPE_SUBSTITUTE = 5;
	public static final int TYPE_INJURED = 7;
	public static final int TYPE_SUSPENDED = 8;
	public static final int TYPE_COACH = 10;
	
	/**
	 * Public fields are read and written directly; Lineup sets homeTeam this way.
	 */
	public int lineup_typeFK;
	public int participantFK;
	public boolean homeTeam = true;
	public String name;
	public int shirt_number;
	
	public boolean isCoach() {
		return lineup_typeFK == TYPE_COACH;
	}
	
	public boolean isSubstitute() {
		return lineup_typeFK == TYPE_SUBSTITUTE;
	}
	
	public boolean isSuspended() {
		return lineup_typeFK == TYPE_SUSPENDED;
	}
	
	public boolean isInjured() {
		return lineup_typeFK == TYPE_INJURED;
	}
	
	/**
	 * Keeps the first character of the whole name and the text after the last space. For example,
	 * "Ab Cd Ef" gives "A. Ef". A name without a space is returned unchanged. A null name throws
	 * inside the try, so the catch returns null.
	 */
	public String getShortName() {
		try {
			String origName = name;
			String shortName = name;
			int separatorIndex = shortName.lastIndexOf(" ");
			if(separatorIndex != -1)
				shortName = name.substring(0,1) + ". " + origName.substring(separatorIndex + 1, origName.length());
			return shortName;
		}
		catch(Exception e) {
			return name;
		}
	}
	

	
	
}
