/*
 * Static helpers and constants for building live-data requests: URL template keys, request
 * parameter names, date strings in the server's formats, a comma-separated list of the listed
 * sport ids, and default parameter maps. Formats, sport ids and default values are read from
 * resources through StandardApplication's getServerString and getServerInteger, so this class
 * holds only resource ids. The default maps are built in layers: getWSGETParamsBySportId calls
 * getWSGETParamsDefault(sportId), which calls getWSGETParamsDefault(). Each layer adds keys to one
 * fresh HashMap.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.ws;

import android.text.format.DateFormat;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.soccer.general.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LiveDataWSMPXConfiguration {

	/**
	 * These are lookup keys that name URL templates, not URLs themselves.
	 */
	public static final String URL_TEMPLATE_TOURNAMENT_TABLE = "url.tpl.tournament_table";
	public static final String URL_TEMPLATE_TOURNAMENT = "url.tpl.tournament";
	public static final String URL_TEMPLATE_TOURNAMENT_BY_ID = "url.tpl.tournament_by_id";
	public static final String URL_TEMPLATE_LIVE_SCREEN = "url.tpl.live_screen";
	public static final String URL_TEMPLATE_COUNTRY_LOGO = "url.tpl.country_logo";
	public static final String URL_TEMPLATE_CURRENT_EVENTS = "url.tpl.current_events";
	public static final String URL_TEMPLATE_EVENT_COMMENTS = "url.tpl.comments";
	public static final String URL_TEMPLATE_EVENT_INCIDENT = "url.tpl.event_incident";
	public static final String URL_TEMPLATE_EVENT_RESULTS = "url.tpl.event_results";
	public static final String URL_TEMPLATE_EVENT_STATUS = "url.tpl.event_status";
	public static final String URL_TEMPLATE_LIVE_NOW = "url.tpl.live_now";
	public static final String URL_TEMPLATE_ODDS = "url.tpl.event_odds";
	public static final String URL_TEMPLATE_TEAM_LOGO = "url.tpl.team_logo";
	public static final String URL_TEMPLATE_TOURNAMENT_ODDS = "url.tpl.get_odds_for_participants";
	public static final String URL_TEMPLATE_TOURNAMENT_TEMPLATE_TABLE = "url.tpl.tournament_template_table";

	public static final String URL_TEMPLATE_TOPSCORES = "url.tpl.topscores.new";
	public static final String URL_TEMPLATE_LINEUP = "url.tpl.lineup";
	public static final String URL_TEMPLATE_HEAD2HEAD = "url.tpl.head2head";
	public static final String URL_TEMPLATE_PROPERTIES = "url.tpl.properties";
	public static final String URL_TEMPLATE_TOP_EVENTS = "url.tpl.top_events";
	public static final String URL_TEMPLATE_PARTICIPANTS_EVENTS = "url.tpl.participants_events";
    public static final String URL_TEMPLATE_STATISTIC = "url.tpl.statistic";
	public static final String URL_TEMPLATE_LAST_RESULTS = "url.tpl.last_results";
    public static final String URL_TEMPLATE_LEADERBOARD = "url.tpl.leaderboard";

	/**
	 * Request parameter names are case-sensitive map keys and their casing varies, for example
	 * sportIDs against Sport, so they must be used exactly as written.
	 */
	public static final String WS_GET_PARAM_SPORT_IDS = "sportIDs";
	public static final String WS_GET_PARAM_RESULT_TYPES = "ResultTypes";
	public static final String WS_GET_PARAM_PARTICIPANTS_IDS = "Participants";
	public static final String WS_GET_PARAM_EVENTS = "events";
	public static final String WS_GET_PARAM_LIVE_ODDS = "LiveOdds";
	public static final String WS_GET_PARAM_FETCH_SIZE = "fetchSize";
	public static final String WS_GET_PARAM_LANGUAGE_TYPE = "LanguageType";
	public static final String WS_GET_PARAM_TOURNAMENTS = "tournaments";
	public static final String WS_GET_PARAM_TOURNAMENT = "tournament";
	public static final String WS_GET_PARAM_TOURNAMENT_ID = "tournamentId";
	public static final String WS_GET_PARAM_TOURNAMENT_TEMPALTE = "tournamentTemplate";
	public static final String WS_GET_PARAM_EVENT_ID = "eventId";
	public static final String WS_GET_PARAM_SPORT = "Sport";
	public static final String WS_GET_PARAM_DAYS = "Days";
	public static final String WS_GET_PARAM_PARTICIPANT_ID1 = "ParticipantId1";
	public static final String WS_GET_PARAM_PARTICIPANT_ID2 = "ParticipantId2";
	public static final String WS_GET_PARAM_PROPERTIES = "Properties";
	public static final String WS_GET_PARAM_PROPERTIES_OBJECT = "Object";
	public static final String WS_GET_PARAM_PROPERTIES_OBJECT_IDS = "ObjectIds";
	public static final String WS_GET_PARAM_START_DATE = "StartDate";
	public static final String WS_GET_PARAM_END_DATE = "EndDate";
	public static final String WS_GET_PARAM_EVENTPARTICIPANT = "Eventparticipant";
	public static final String WS_GET_PARAM_ADVANCED = "Advanced";

	static Map<Integer, String> resultTypeSportMap = new HashMap<Integer, String>();
	static Calendar calendar = Calendar.getInstance();

	public static String getNowDateStringInServerFormat() {
		return getDateStringInServerFormat(0);
	}

	/**
	 * delta is a number of days added to today's day of month. A lenient Calendar, which is the
	 * default, rolls overflow into the next or previous month. So delta 1 on the 31st of a 31-day
	 * month gives the 1st of the next month, and delta -1 on the 1st gives the last day of the
	 * previous month. The time of day stays the current one, and the result uses the date-time
	 * format.
	 */
	public static String getDateStringInServerFormat(int delta) {
		calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH,
				calendar.get(Calendar.DAY_OF_MONTH) + delta);
		Date date = calendar.getTime();
		String format = StandardApplication
				.getServerString(R.string.toServerTimeFormat);
		CharSequence s = DateFormat.format(format, date);
		return s.toString();
	}

	/**
	 * These are resource ids, not the sport ids themselves; getAllSportIdsCsv resolves each one
	 * and keeps this order.
	 */
	static int[] sportIds = {
			R.integer.id_sport_basketball,
			R.integer.id_sport_soccer,
			R.integer.id_sport_icehockey,
			R.integer.id_sport_tennis,
			R.integer.id_sport_cycling,
            R.integer.id_sport_golf,
            R.integer.id_sport_handball,
            R.integer.id_sport_nfl,
	};

	public static String getAllSportIdsCsv() {
		String ids = "";
		for (int i = 0; i < sportIds.length; i++) {
			ids += StandardApplication.getServerString(sportIds[i]) + ",";
		}
		// Drops the trailing comma: entries resolving to x and y build "x,y," and become "x,y";
		// with no entries nothing is trimmed.
		if (ids.length() > 0) {
			ids = ids.substring(0, ids.length() - 1);
		}
		return ids;
	}

	public static String getDateInServerDateTimeFormat(Date date) {
		String format = StandardApplication
				.getServerString(R.string.toServerTimeFormat);
		String dateStr = DateFormat.format(format, date).toString();
		return dateStr;
	}

	/**
	 * Same as the method above but with the date-only format, so the result has no time part.
	 */
	public static String getDateInServerDateFormat(Date date) {
		String format = StandardApplication
				.getServerString(R.string.toServerDateFormat);
		String dateStr = DateFormat.format(format, date).toString();
		return dateStr;
	}


	/**
	 * Adds one sport-specific default on top of the common map: result types for basketball, ice
	 * hockey and tennis, properties for soccer, and nothing for any other id. Each resource id is
	 * resolved and compared in turn. Example: the tennis id yields five keys, Days, StartDate,
	 * LanguageType, Sport and ResultTypes.
	 */
	public static Map<String, String> getWSGETParamsBySportId(int sportId){
		Map<String, String> params = getWSGETParamsDefault(sportId);

		if (sportId == StandardApplication.getServerInteger(R.integer.id_sport_basketball)) {
			params.put(WS_GET_PARAM_RESULT_TYPES, StandardApplication.getServerString(R.string.result_types_defaults_basketball));
		} else if (sportId == StandardApplication.getServerInteger(R.integer.id_sport_icehockey)) {
			params.put(WS_GET_PARAM_RESULT_TYPES, StandardApplication.getServerString(R.string.result_types_defaults_icehockey));
		} else if (sportId == StandardApplication.getServerInteger(R.integer.id_sport_soccer)) {
			params.put(WS_GET_PARAM_PROPERTIES, StandardApplication.getServerString(R.string.properties_defaults_soccer));
		} else if (sportId == StandardApplication.getServerInteger(R.integer.id_sport_tennis)) {
			params.put(WS_GET_PARAM_RESULT_TYPES, StandardApplication.getServerString(R.string.result_types_defaults_tennis));
		}

		return params;
	}

	public static Map<String, String> getWSGETParamsDefault(int sportId) {
		Map<String, String> m = getWSGETParamsDefault();
		// The sport id goes in as its decimal text, so 7 becomes "7".
		m.put(WS_GET_PARAM_SPORT, String.valueOf(sportId));
		return m;
	}

	/**
	 * Returns a new mutable map on each call, so callers can add keys freely. StartDate is the
	 * current date-time in server format at the moment of the call, and Days and LanguageType are
	 * fixed at "1".
	 */
	public static Map<String, String> getWSGETParamsDefault() {
		Map<String, String> m = new HashMap<String, String>();
		m.put(WS_GET_PARAM_DAYS, "1");
		m.put(WS_GET_PARAM_START_DATE, getNowDateStringInServerFormat());
		m.put(WS_GET_PARAM_LANGUAGE_TYPE, "1");
		return m;
	}
}
