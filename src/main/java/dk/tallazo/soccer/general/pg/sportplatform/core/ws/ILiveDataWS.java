/*
 * Contract for fetching live sports data: events, comments, incidents, results, statuses, odds,
 * tournaments and their tables, lineups, properties, head-to-head and recent results, and golf
 * leaderboards. Methods with a wsGETParams argument take a string map of request parameters, the
 * same shape LiveDataWSMPXConfiguration builds with its default and per-sport helpers. The rest
 * take ids, dates and filters as plain arguments.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.ws;

import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.soccer.general.modules.models.TopscorerTable;
import dk.tallazo.soccer.general.modules.models.Tournament;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Comment;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Country;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Event;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Incident;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.LeaderBoardItem;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.LineupItem;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.LiveScreenItem;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Odd;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Property;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Result;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Status;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.TournamentOdd;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.TournamentTableRow;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.vo.LastResults;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.vo.TournamentCutTableItemVO;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Live sports data service. Every call may throw NoConnectionException, IOException or
 * TallazoException, so callers must handle all three.
 */
public interface ILiveDataWS {

	public List<Event> getTopEvents()
			throws NoConnectionException, IOException, TallazoException;

	public List<Comment> getComments(int eventId)
			throws NoConnectionException, IOException, TallazoException;

	public List<Incident> getIncidents(
			Map<String, String> wsGETParams) throws NoConnectionException,
			IOException, TallazoException;

	public List<LiveScreenItem> getLiveScreenItems()
			throws NoConnectionException, IOException, TallazoException;

	public List<Result> getResults(String resultType)
			throws NoConnectionException, IOException, TallazoException;

	/**
	 * Event ids are passed together as one string rather than as a list.
	 */
	public List<Status> getStatuses(String eventIds)
			throws NoConnectionException, IOException, TallazoException;

	public List<Odd> getOdds(Map<String, String> wsGETParams)
			throws NoConnectionException, IOException, TallazoException;

	/**
	 * The date is a preformatted string; LiveDataWSMPXConfiguration offers helpers that format
	 * dates in the server's formats.
	 */
	public List<Tournament> getTournamentsByCountry(int sportId,
			int contryId, String date) throws NoConnectionException,
			IOException, TallazoException;

	/**
	 * Returns a list even though it is given a single tournament id.
	 */
	public List<Tournament> getTournamentById(int tournamentId)
			throws NoConnectionException, IOException, TallazoException;

	public List<Country> getTournaments(int sportID, String date)
			throws NoConnectionException, IOException, TallazoException;

	public List<TopscorerTable.Topscorer> getTopscorers(int tournamentId)
			throws NoConnectionException, IOException, TallazoException;

	/**
	 * Unlike most methods here, the tournament id is a String. fetchSize is a boxed Integer, so
	 * null is accepted at the type level. Both dates are strings, like the other date arguments.
	 */
	public List<Event> getEvents(int sportId, String startDate,
			String endDate, String tournamentId, Integer fetchSize, String languageType,
			boolean liveOdds) throws NoConnectionException, IOException,
			TallazoException;

	public List<TournamentOdd> getTournamentOdds(int tournamentId)
			throws NoConnectionException, IOException, TallazoException;

	public List<LineupItem> getLineup(int eventId)
			throws NoConnectionException, IOException, TallazoException;

	public List<Property> getProperties(String id, String localId) throws NoConnectionException, IOException, TallazoException;

	/**
	 * Both participant ids are boxed Integers, so either may be null at the type level, while the
	 * tournament id is a plain int.
	 */
	public List<TournamentCutTableItemVO> getTournamentCutForEvent(int tournamentID, Integer participantID1, Integer participantID2) throws NoConnectionException, IOException, TallazoException;

	public List<Event> getHeadToHeadEvents(int participantId1, int participantId2) throws NoConnectionException, IOException, TallazoException ;

	/**
	 * Participant ids come together as one string, with oddLive as a separate flag.
	 */
	public List<Event> getNearestEventsForParticipants(String participantIDs, boolean oddLive) throws NoConnectionException, IOException,
			TallazoException ;

	public List<LastResults> getLastMatchesForEvent(int eventID, int days) throws NoConnectionException, IOException, TallazoException;

	public List<TournamentCutTableItemVO> getTennisCutTableItems(int tournamentID, int sportId, int yearsCount) throws NoConnectionException, IOException, TallazoException;

	public List<TournamentTableRow> getTournamentTemplateTable(int participantID) throws NoConnectionException, IOException, TallazoException;

	/**
	 * getTournamentFiltered, getTournament and getTournamentByType all return table rows for one
	 * tournament id; two of them add a filter or type string.
	 */
	public List<TournamentTableRow> getTournamentFiltered(int tournamentID, String filter) throws NoConnectionException, IOException, TallazoException;

	public List<TournamentTableRow> getTournament(int tournamentID) throws NoConnectionException, IOException, TallazoException;

	public List<TournamentTableRow> getTournamentByType(int tournamentID, String type) throws NoConnectionException, IOException, TallazoException;

	public Event getEvent(int eventID) throws NoConnectionException, IOException, TallazoException;

	/**
	 * Takes an existing Event together with a request map and returns an Event; whether that is
	 * the same object depends on the implementation.
	 */
	public Event getAllRelatedDataForEvent(Map<String, String> wsGETParams, Event event) throws NoConnectionException, IOException, TallazoException;

    /**
     * Leaderboard items are fetched per event id, not per tournament.
     */
    public List<LeaderBoardItem> getGolfLeaderBoardItems(int eventID) throws NoConnectionException, IOException, TallazoException;
	
}
