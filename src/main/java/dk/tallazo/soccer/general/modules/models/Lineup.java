/*
 * Collects a team lineup as an ordered list of immutable entries, each holding a position type, a
 * shirt number and a name. Entries are appended in the order addPosition is called, and nothing
 * groups them by type.
 */
package dk.tallazo.soccer.general.modules.models;

import java.util.LinkedList;

public class Lineup {
	public final LinkedList<ParticipantPosition> participants = new LinkedList<ParticipantPosition>();
	
	/**
	 * Values intended for positionType; addPosition stores whatever int it is given without
	 * checking it against these.
	 */
	public static final int TYPE_COACH = 10;
	public static final int TYPE_DEFENCE = 2;
	public static final int TYPE_FORWARD = 4;
	public static final int TYPE_GOALKEEPER = 1;
	public static final int TYPE_MIDFIELD = 3;
	public static final int TYPE_SUBSTITUTE = 5;
	
	public void addPosition(int positionType, int shirtNumber, String name) {
		participants.add(new ParticipantPosition(positionType, shirtNumber, name));
	}
	
	/**
	 * This is a non-static inner class, so each entry refers back to its enclosing Lineup.
	 */
	public class ParticipantPosition {
		
		public final int positionType;
		public final int shirtNumber;
		public final String name;
		
		
		public ParticipantPosition(int positionType, int shirtNumber, String name) {
			this.positionType = positionType;
			this.shirtNumber = shirtNumber;
			this.name = name;
		}
	}
}
