/*
 * Builds an ordered table of top scorers. addTopscorer wraps its ten values in an immutable
 * Topscorer and appends it, so entries keep insertion order. The list reference is final, but the
 * list itself is public and mutable, so callers can also read or change it directly.
 */
package dk.tallazo.soccer.general.modules.models;

import java.util.LinkedList;

public class TopscorerTable {

	public final LinkedList<Topscorer> topScorers = new LinkedList<Topscorer>();

	public void addTopscorer(
			int id  ,
			int goals  ,
			int rank  ,
			int firstScorer  ,
			int missedpenalties  ,
			int participantId  ,
			int penalties  ,
			int standingParticipantsId  ,
			String name   ,
			String teamName  
		) {
		// Arguments follow the constructor's parameter order. Swapping two int arguments would
		// still compile but store values in the wrong fields.
		topScorers.add(new Topscorer(
				id  ,
				goals  ,
				rank  ,
				firstScorer  ,
				missedpenalties  ,
				participantId  ,
				penalties  ,
				standingParticipantsId  ,
				name   ,
				teamName  ));

	}

	/**
	 * Inner, non-static class, so each Topscorer keeps a reference to its TopscorerTable and needs
	 * an enclosing instance to be constructed.
	 */
	public class Topscorer {
		public final int id;
		public final int goals;
		public final int rank;
		public final int firstScorer;
		public final int missedpenalties;
		public final int participantId;
		public final int penalties;
		public final int standingParticipantsId;
		public final String name;
		public final String teamName;

		public Topscorer(int id, int goals, int rank, int firstScorer, int missedpenalties, int participantId, int penalties, int standingParticipantsId, String name, String teamName) {
			super();
			this.id = id;
			this.goals = goals;
			this.rank = rank;
			this.firstScorer = firstScorer;
			this.missedpenalties = missedpenalties;
			this.participantId = participantId;
			this.penalties = penalties;
			this.standingParticipantsId = standingParticipantsId;
			this.name = name;
			this.teamName = teamName;
		}

	}
}
