/*
 * Builds a league table as a list of immutable rows. Each call to addLeagueTableItem appends one
 * row at the end, so the list keeps the order of the calls; the rank field is stored but nothing
 * here sorts by it.
 */
package dk.tallazo.soccer.general.modules.models;

import java.util.LinkedList;

public class LeagueTable {
	public final LinkedList<LeagueTableItem> leagueTableItem = new LinkedList<LeagueTableItem>();
	
	public void addLeagueTableItem(int goalsfor, int rank, int gamesPlayed, int participantId, int points, int standingParticipantsId, int goalsagainst, String name) {
		leagueTableItem.add(new LeagueTableItem(goalsfor, rank, gamesPlayed, participantId, points, standingParticipantsId, goalsagainst, name));
	}
	
	/**
	 * This is a non-static inner class, so every row keeps a reference to its outer table and can
	 * only be constructed through an enclosing instance.
	 */
	public class LeagueTableItem {
		
		public final int goalsfor;
		public final int rank;
		public final int gamesPlayed;
		public final int participantId;
		public final int points;
		public final int standingParticipantsId;
		public final int goalsagainst;
		public final String name;
		
		public LeagueTableItem(int goalsfor, int rank, int gamesPlayed, int participantId, int points, int standingParticipantsId, int goalsagainst, String name) {
			this.goalsfor = goalsfor;
			this.rank = rank;
			this.gamesPlayed = gamesPlayed;
			this.participantId = participantId;
			this.points = points;
			this.standingParticipantsId = standingParticipantsId;
			this.goalsagainst = goalsagainst;
			this.name = name;
		}
	}
}
