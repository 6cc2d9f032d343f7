/*
 * Fetches sports data (results, incidents, statuses, odds, line-ups, tables, events, comments and
 * more) by looking up a RequestTemplate by key from the RequestFactory singleton, filling a string
 * parameter map and parsing the reply into a typed list. A Gson TypeToken describes each
 * DatalistResponse<T>, and its list comes out through getDatalist. Most methods call the template
 * directly and return an empty list when no template is registered for the key. Odds, properties,
 * tournaments, events, top events, live-screen items and comments instead go through
 * executeDatalistThruCacheProxy and executeThruCacheProxy. These keep the raw response string in
 * the ACache singleton under an MD5 key built from the template key and parameters, and write it
 * back on a background thread after a fetch. The three public tournament-table getters all funnel
 * into one private getTournament that adds optional parameters only when they are non-null.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.ws.impl;

import com.google.gson.reflect.TypeToken;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;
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
import dk.tallazo.soccer.general.pg.sportplatform.core.ws.ILiveDataWS;
import dk.tallazo.soccer.general.pg.sportplatform.core.ws.LiveDataWSMPXConfiguration;
import dk.tallazo.soccer.general.pg.v2.model.entities.vo.DatalistResponse;
import dk.tallazo.soccer.general.pg.v2.ws.ACache;
import dk.tallazo.soccer.general.pg.v2.ws.responseprocessors.SimpleDataListResponseProcessor;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no per-instance state beyond a static log tag, so any instance behaves the same; all
 * shared state lives in the RequestFactory and ACache singletons.
 */
public class TjeckScoresLiveDataWS implements ILiveDataWS {
    /**
     * Simple class name used as the tag for every informational log line written by this class.
     */
    private static final String LOG_TAG = TjeckScoresLiveDataWS.class.getSimpleName();

    @Override
    @SuppressWarnings("unchecked")
    public List<Result> getResults(String ids) throws NoConnectionException, IOException, TallazoException {
        // Takes the event ids as one preformatted string and sends it unchanged as the "events"
        // parameter, so any joining of several ids must be done by the caller.
        LogWrapper.i(LOG_TAG, "getResults() ");

        RequestTemplate requestTemplate = RequestFactory.getInstance().getRequest("url.tpl.event_results");

        List<Result> datalist;
        // A null template means no URL is registered for the key, so no request is made.
        if (requestTemplate != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("events", ids);

            // The anonymous TypeToken subclass keeps the full generic type
            // DatalistResponse<Result> at runtime, which erasure would otherwise lose; the
            // processor needs it to build typed Result objects.
            Type responseType = new TypeToken<DatalistResponse<Result>>() {
            }.getType();
            // execute with a processor returns the parsed DatalistResponse, and getDatalist
            // unwraps the list handed back to the caller.
            datalist = requestTemplate.execute(params, new SimpleDataListResponseProcessor<Result>(responseType))
                    .getDatalist();
        } else {
            // Collections.emptyList is immutable, so callers that add to the returned list work
            // only when a template was found and the parsed list accepts changes.
            datalist = Collections.<Result>emptyList();
        }

        return datalist;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Incident> getIncidents(Map<String, String> params) throws NoConnectionException, IOException,
            TallazoException {
        // Unlike the other getters, the caller supplies the whole parameter map, so the query keys
        // sent for incidents are decided outside this class.
        LogWrapper.i(LOG_TAG, "getIncidents() ");

        RequestTemplate requestTemplate = RequestFactory.getInstance().getRequest("url.tpl.event_incident");

        List<Incident> datalist;
        if (requestTemplate != null) {

            Type responseType = new TypeToken<DatalistResponse<Incident>>() {
            }.getType();
            datalist = requestTemplate.execute(params, new SimpleDataListResponseProcessor<Incident>(responseType))
                    .getDatalist();
        } else {
            datalist = Collections.<Incident>emptyList();
        }

        return datalist;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Status> getStatuses(String eids) throws NoConnectionException, IOException, TallazoException {
        LogWrapper.i(LOG_TAG, "getIncidents() ");

        RequestTemplate requestTemplate = RequestFactory.getInstance().getRequest("url.tpl.event_status");

        // Builds the parameter map before the template check, so the map is created even on the
        // empty-list path.
        Map<String, String> params = new HashMap<String, String>();
        params.put("events", eids);

        List<Status> datalist;
        if (requestTemplate != null) {

            Type responseType = new TypeToken<DatalistResponse<Status>>() {
            }.getType();
            datalist = requestTemplate.execute(params, new SimpleDataListResponseProcessor<Status>(responseType))
                    .getDatalist();
        } else {
            datalist = Collections.<Status>emptyList();
        }

        return datalist;
    }

    @Override
    public Event getAllRelatedDataForEvent(Map<String, String> params, Event currentEvent) throws NoConnectionException,
            IOException, TallazoException {
        // Makes no request and ignores params; the event passed in is handed back unchanged.
        return currentEvent;
    }

    @Override
    public List<Odd> getOdds(Map<String, String> params) throws NoConnectionException, IOException, TallazoException {
        // Goes through the cache proxy, so a repeat call with an identical params map within the
        // C_CACHE_MINUTE lifetime reuses the stored response instead of hitting the network.
        LogWrapper.i(LOG_TAG, "getOdds() ");

        Type responseType = new TypeToken<DatalistResponse<Odd>>() {
        }.getType();
        ResponseProcessor<?> rp = new SimpleDataListResponseProcessor<Odd>(responseType);
        // The helper returns Object, so the cast to List<Odd> is unchecked and relies on the
        // processor built just above.
        return (List<Odd>) executeDatalistThruCacheProxy("url.tpl.event_odds", params, rp, ACache.C_CACHE_MINUTE);
    }

    @SuppressWarnings("unchecked")
	@Override
    public List<TournamentOdd> getTournamentOdds(int tournamentId) throws NoConnectionException, IOException,
            TallazoException {

        // Converts the tournament id to text under the "tournamentId" key; no log line is written
        // for this request.
        RequestTemplate requestTemplate = RequestFactory.getInstance().getRequest("url.tpl.get_odds_for_participants");

        List<TournamentOdd> datalist;
        if (requestTemplate != null) {

            Type responseType = new TypeToken<DatalistResponse<TournamentOdd>>() {
            }.getType();

            Map<String, String> params = new HashMap<String, String>();
            params.put("tournamentId", String.valueOf(tournamentId));
            datalist = requestTemplate.execute(params, new SimpleDataListResponseProcessor<TournamentOdd>(responseType))
                    .getDatalist();
        } else {
            datalist = Collections.<TournamentOdd>emptyList();
        }

        return datalist;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<LineupItem> getLineup(int eventparticipant) throws NoConnectionException, IOException,
            TallazoException {
        LogWrapper.i(LOG_TAG, "getLineup() ");

        RequestTemplate requestTemplate = RequestFactory.getInstance().getRequest("url.tpl.lineup");

        Map<String, String> params = new HashMap<String, String>();
        // Parameter keys must match the template's placeholders exactly, including case, which
        // differs between requests here ("Eventparticipant", "ParticipantId1", "eventId").
        params.put("Eventparticipant", String.valueOf(eventparticipant));
        List<LineupItem> datalist;

        if (requestTemplate != null) {
            Type responseType = new TypeToken<DatalistResponse<LineupItem>>() {
            }.getType();
            datalist = requestTemplate.execute(params, new SimpleDataListResponseProcessor<LineupItem>(responseType))
                    .getDatalist();
        } else {
            datalist = Collections.<LineupItem>emptyList();
        }

        return datalist;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Event> getHeadToHeadEvents(int participantId1, int participantId2) throws NoConnectionException,
            IOException, TallazoException {
        LogWrapper.i(LOG_TAG, "getHeadToHeadEvents() ");

        RequestTemplate requestTemplate = RequestFactory.getInstance().getRequest("url.tpl.head2head");

        List<Event> datalist;
        if (requestTemplate != null) {
            Type responseType = new TypeToken<DatalistResponse<Event>>() {
            }.getType();

            Map<String, String> params = new HashMap<String, String>();

            // The two participant ids are sent under separate numbered keys, so swapping the
            // arguments swaps which participant fills each slot in the request.
            params.put("ParticipantId1", String.valueOf(participantId1));
            params.put("ParticipantId2", String.valueOf(participantId2));
            datalist = requestTemplate.execute(params, new SimpleDataListResponseProcessor<Event>(responseType))
                    .getDatalist();
        } else {
            datalist = Collections.<Event>emptyList();
        }

        return datalist;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Property> getProperties(String object, String epIdsCsv) throws NoConnectionException, IOException,
            TallazoException {
        LogWrapper.i(LOG_TAG, "getProperties() ");

        // Both values go into the map even when null; in that case the cache key text holds the
        // word "null" for that entry, giving a separate cache entry.
        Map<String, String> params = new HashMap<String, String>();
        params.put("Object", object);
        params.put("ObjectIds", epIdsCsv);
        Type responseType = new TypeToken<DatalistResponse<Property>>() {
        }.getType();
        ResponseProcessor<?> rp = new SimpleDataListResponseProcessor<Property>(responseType);
        // Properties are cached under the C_CACHE_5_MINUTE lifetime, keyed by object type and the
        // id list text.
        return (List<Property>) executeDatalistThruCacheProxy("url.tpl.properties", params, rp, ACache.C_CACHE_5_MINUTE);
    }

    /**
     * Shared builder for the tournament-table calls: id is always sent, while leagueType, filter
     * and event are added only when non-null. For example, getTournamentByType(12, "home") sends
     * id=12 and leagueType=home and nothing else.
     */
    @SuppressWarnings("unchecked")
	private List<TournamentTableRow> getTournament(int id, String leagueType, String filter, Integer eventId)
            throws NoConnectionException, IOException, TallazoException {
        LogWrapper.i(LOG_TAG, "getTournament() ");

        RequestTemplate requestTemplate = RequestFactory.getInstance().getRequest("url.tpl.tournament_table");

        List<TournamentTableRow> datalist;
        if (requestTemplate != null) {

            Type responseType = new TypeToken<DatalistResponse<TournamentTableRow>>() {
            }.getType();

            Map<String, String> params = new HashMap<String, String>();
            // Concatenating with an empty string turns the int into its decimal text, the same as
            // String.valueOf.
            params.put("id", id + "");
            if (leagueType != null) {
                params.put("leagueType", leagueType);
            }

            if (filter != null) {
                params.put("filter", filter);
            }

            if (eventId != null) {
                params.put("event", String.valueOf(eventId));
            }

            // This path bypasses ACache, so each call makes a fresh request.
            datalist = requestTemplate.execute(params,
                    new SimpleDataListResponseProcessor<TournamentTableRow>(responseType)).getDatalist();
        } else {
            datalist = Collections.<TournamentTableRow>emptyList();
        }

        return datalist;
    }

    @Override
    public List<TournamentTableRow> getTournament(int id) throws NoConnectionException, IOException, TallazoException {
        // Passes null for every optional slot, so only the id is sent.
        return getTournament(id, null, null, null);
    }

    @Override
    public List<TournamentTableRow> getTournamentByType(int id, String type) throws NoConnectionException, IOException,
            TallazoException {

        // Fills only the leagueType slot of the shared builder.
        return getTournament(id, type, null, null);
    }

    @Override
    public List<TournamentTableRow> getTournamentFiltered(int id, String filtered) throws NoConnectionException,
            IOException, TallazoException {

        // Fills only the filter slot of the shared builder.
        return getTournament(id, null, filtered, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<LastResults> getLastMatchesForEvent(int eventId, int fetchSize) throws NoConnectionException,
            IOException, TallazoException {
        // Sends the event id and the requested row count as text; the count is passed through
        // without any range check.
        LogWrapper.i(LOG_TAG, "getLastMatchesForEvent() ");

        RequestTemplate requestTemplate = RequestFactory.getInstance().getRequest("url.tpl.last_results");

        List<LastResults> datalist;
        if (requestTemplate != null) {
            Type responseType = new TypeToken<DatalistResponse<LastResults>>() {
            }.getType();

            Map<String, String> params = new HashMap<String, String>();
            params.put("eventId", String.valueOf(eventId));
            params.put("fetchSize", String.valueOf(fetchSize));
            datalist = requestTemplate.execute(params, new SimpleDataListResponseProcessor<LastResults>(responseType))
                    .getDatalist();
        } else {
            datalist = Collections.<LastResults>emptyList();
        }

        return datalist;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Country> getTournaments(int sportId, String seasonIds) throws NoConnectionException, IOException,
            TallazoException {
        // Returns the tournament list grouped as Country entries, cached for the C_CACHE_1_DAY
        // lifetime.
        LogWrapper.i(LOG_TAG, "getTournaments() ");

        Type responseType = new TypeToken<DatalistResponse<Country>>() {
        }.getType();

        Map<String, String> params = new HashMap<String, String>();
        params.put("Sport", Integer.toString(sportId));
        // Leaving out SeasonIDs when null gives a request and cache key different from those that
        // include it.
        if (seasonIds != null) {
            params.put("SeasonIDs", seasonIds);
        }

        ResponseProcessor<?> rp = new SimpleDataListResponseProcessor<Country>(responseType);
        return (List<Country>) executeDatalistThruCacheProxy("url.tpl.tournament", params, rp, ACache.C_CACHE_1_DAY);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<TopscorerTable.Topscorer> getTopscorers(int tournamentId) throws NoConnectionException, IOException,
            TallazoException {
        LogWrapper.i(LOG_TAG, "getTopscorers() ");

        // Sends the tournament id under the lower-case "tournament" key and parses each row as a
        // TopscorerTable.Topscorer.
        RequestTemplate requestTemplate = RequestFactory.getInstance().getRequest("url.tpl.topscores.new");

        List<TopscorerTable.Topscorer> datalist;
        if (requestTemplate != null) {

            Type responseType = new TypeToken<DatalistResponse<TopscorerTable.Topscorer>>() {
            }.getType();

            Map<String, String> params = new HashMap<String, String>();
            params.put("tournament", String.valueOf(tournamentId));

            datalist = requestTemplate.execute(params,
                    new SimpleDataListResponseProcessor<TopscorerTable.Topscorer>(responseType)).getDatalist();
        } else {
            datalist = Collections.<TopscorerTable.Topscorer>emptyList();
        }

        return datalist;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Event> getEvents(int sportId, String events, String epIds, String startDate, Integer days,
            String tournaments, boolean advanced) throws NoConnectionException, IOException, TallazoException {
        // Logs every argument so the exact query behind a cached or fetched result can be traced.
        LogWrapper.i(LOG_TAG, "getEventsForSport() " + sportId + " " + events + " " + epIds + " " + startDate + " "
                + days + " " + tournaments);

        Map<String, String> params = new HashMap<String, String>();
        params.put("Sport", Integer.toString(sportId));
        // Optional filters are added only when non-null, so absent filters are omitted from both
        // the request and the cache key rather than sent empty.
        if (epIds != null) {
            params.put("participants", epIds);
        }
        if (events != null) {
            params.put("events", events);
        }
        // A missing start date falls back to the current date in the server's format. Because the
        // date text becomes part of the cache key, a new date string produces a new cache entry.
        if (startDate == null) {
            startDate = LiveDataWSMPXConfiguration.getNowDateStringInServerFormat();
        }
        params.put("StartDate", startDate);
        // Days defaults to "1" when not given, so a call with days null and one with days 1 share
        // the same parameters and cache entry.
        params.put("Days", days != null ? days.toString() : "1");
        if (tournaments != null) {
            params.put("tournaments", tournaments);
        }
        // Advanced is sent only when true; false leaves the key out rather than sending "false".
        if (advanced) {
            params.put("Advanced", "true");
        }

        Type responseType = new TypeToken<DatalistResponse<Event>>() {
        }.getType();

        ResponseProcessor<?> rp = new SimpleDataListResponseProcessor<Event>(responseType);
        // Event lists are cached under the C_CACHE_HOUR lifetime.
        return (List<Event>) executeDatalistThruCacheProxy("url.tpl.current_events", params, rp, ACache.C_CACHE_HOUR);
    }

    /**
     * Unwraps the list from the cached-or-fetched response. The processor must yield a
     * DatalistResponse, otherwise the cast throws ClassCastException.
     */
    private Object executeDatalistThruCacheProxy(String urlTemplateKey, Map<String, String> params,
            ResponseProcessor<?> rp, int minutes) throws NoConnectionException, IOException, TallazoException {

        return ((DatalistResponse<?>) executeThruCacheProxy(urlTemplateKey, params, rp, minutes))
                .getDatalist();
    }

    /**
     * Read-through cache: the raw response string is looked up under the hashed key, fetched on a
     * miss, and parsed by rp in both cases, so the cache stores text rather than parsed objects
     * and every call parses again.
     */
    private Object executeThruCacheProxy(final String urlTemplateKey, final Map<String, String> params,
            ResponseProcessor<?> rp, final int minutes) throws NoConnectionException, IOException, TallazoException {

        LogWrapper.i(LOG_TAG, "executeThrueCacheProxy ()");
        // Start time used only to log how long the lookup or fetch took.
        final long start = System.currentTimeMillis();

        // The key covers the template key and every parameter, so calls differing in any parameter
        // value get separate entries.
        final String key = createCahceKey(urlTemplateKey, params);
        String cache = ACache.getInstance().get(key);

        if (cache == null) {
            LogWrapper.i(LOG_TAG, "fetch");
            // On a miss the template is fetched without a processor, which returns the raw
            // response text so the same string can be both stored and parsed.
            RequestTemplate requestTemplate = RequestFactory.getInstance().getRequest(urlTemplateKey);
            // Declared final so the anonymous thread below can capture it.
            final String cacheRes = requestTemplate.execute(params);
            cache = cacheRes;
            // Writes to the cache on its own thread so the caller gets its result without waiting
            // for the write; until the write finishes, another call with the same key still finds
            // nothing and fetches again.
            new Thread() {
                public void run() {
                    ACache.getInstance().write(key, cacheRes, minutes);
                }
            }.start();
            long end = System.currentTimeMillis();
            // Logged under the "ACache" tag as FETCHED with the elapsed milliseconds, to set
            // network time against the CACHED branch.
            LogWrapper.i("ACache", urlTemplateKey + " FETCHED " + (end - start) + "ms");
        } else {
            long end = System.currentTimeMillis();
            LogWrapper.i("ACache", urlTemplateKey + " CACHED " + (end - start) + "ms");
        }

        // Both branches feed the same string form to the processor, so cached and fresh data are
        // parsed identically.
        return rp.processResponse(cache);
    }

    /**
     * Builds the cache key by appending each entry as name=value after the template key and an
     * underscore, then hashing with ACache.MD5. For example, "url.tpl.comments" with eventId 42
     * becomes "url.tpl.comments_eventId=42" before hashing. Entries are joined with no separator,
     * in the map's iteration order.
     */
    private String createCahceKey(String urlTemplateKey, Map<String, String> auxiliary) {
        String key = urlTemplateKey + "_";
        for (Map.Entry<String, String> pair : auxiliary.entrySet()) {
            key = key + pair.getKey() + "=" + pair.getValue();
        }
        return ACache.MD5(key);
    }

    @Override
    public List<Event> getTopEvents() throws NoConnectionException, IOException, TallazoException {
        // No parameters are sent, so the cache key depends only on the template key and all
        // callers share one entry.
        Map<String, String> params = new HashMap<String, String>();
        Type responseType = new TypeToken<DatalistResponse<Event>>() {
        }.getType();
        ResponseProcessor<?> rp = new SimpleDataListResponseProcessor<Event>(responseType);
        return (List<Event>) executeDatalistThruCacheProxy("url.tpl.top_events", params, rp, ACache.C_CACHE_HOUR);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<LiveScreenItem> getLiveScreenItems() throws NoConnectionException, IOException, TallazoException {
        // Also parameterless, sharing a single cache entry under the C_CACHE_5_MINUTE lifetime.
        Map<String, String> params = new HashMap<String, String>();
        Type responseType = new TypeToken<DatalistResponse<LiveScreenItem>>() {
        }.getType();
        ResponseProcessor<?> rp = new SimpleDataListResponseProcessor<LiveScreenItem>(responseType);
        return (List<LiveScreenItem>) executeDatalistThruCacheProxy("url.tpl.live_screen", params, rp, ACache.C_CACHE_5_MINUTE);
    }

    @Override
    public Event getEvent(int eventId) throws NoConnectionException, IOException, TallazoException {
        // Reuses getEvents with sport 0, the id as the events filter, today's start date and one
        // day, so the result goes through the hourly cache too.
        List<Event> events = getEvents(0, String.valueOf(eventId), null, null, null, null, false);
        // Returns the first event, or null when the list is empty; any extra events are ignored.
        return events.size() > 0 ? events.get(0) : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<TournamentTableRow> getTournamentTemplateTable(int tournamentTemplateId) throws NoConnectionException,
            IOException, TallazoException {
        LogWrapper.i(LOG_TAG, "getTournamentTemplateTable() ");

        // Sends the tournament template id and parses each row as a TournamentTableRow; not
        // cached.
        final RequestTemplate requestTemplate = RequestFactory.getInstance().getRequest(
                "url.tpl.tournament_template_table");

        List<TournamentTableRow> datalist;

        if (requestTemplate != null) {
            Type responseType = new TypeToken<DatalistResponse<TournamentTableRow>>() {
            }.getType();
            Map<String, String> params = new HashMap<String, String>();
            params.put("tournamentTemplate", String.valueOf(tournamentTemplateId));
            datalist = requestTemplate.execute(params,
                    new SimpleDataListResponseProcessor<TournamentTableRow>(responseType)).getDatalist();
        } else {
            datalist = Collections.<TournamentTableRow>emptyList();
        }

        return datalist;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Tournament> getTournamentById(int tournamentId) throws NoConnectionException, IOException,
            TallazoException {

        LogWrapper.i(LOG_TAG, "getTournamentById() ");
        final RequestTemplate requestTemplate = RequestFactory.getInstance().getRequest("url.tpl.tournament_by_id");
        List<Tournament> datalist;
        // This map holds the id as an Integer rather than its text, unlike the string maps used
        // elsewhere, and passes it to execute as-is.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tournamentId", tournamentId);

        if (requestTemplate != null) {
            Type responseType = new TypeToken<DatalistResponse<Tournament>>() {
            }.getType();
            datalist = requestTemplate.execute(params, new SimpleDataListResponseProcessor<Tournament>(responseType))
                    .getDatalist();
        } else {
            datalist = Collections.<Tournament>emptyList();
        }
        return datalist;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Tournament> getTournamentsByCountry(int sportId, int countryId, String seasonIds) 
    throws NoConnectionException, IOException, TallazoException {
        // Logs under the same method label as getTournaments, although this is a separate method.
        LogWrapper.i(LOG_TAG, "getTournaments() ");

        // Uses the same template key as getTournaments but calls it directly without the cache,
        // adds a Country filter and parses rows as Tournament instead of Country.
        final RequestTemplate requestTemplate = RequestFactory.getInstance().getRequest("url.tpl.tournament");

        List<Tournament> datalist;
        if (requestTemplate != null) {
            Type responseType = new TypeToken<DatalistResponse<Tournament>>() {
            }.getType();

            Map<String, String> params = new HashMap<String, String>();
            params.put("Sport", Integer.toString(sportId));
            params.put("Country", Integer.toString(countryId));
            if (seasonIds != null) {
                params.put("SeasonIDs", seasonIds);
            }

            datalist = requestTemplate.execute(params,
                    new SimpleDataListResponseProcessor<Tournament>(responseType)).getDatalist();
        } else {
            datalist = Collections.<Tournament>emptyList();
        }

        return datalist;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<TournamentCutTableItemVO> getTournamentCutForEvent(int id, Integer eventId, Integer area)
            throws NoConnectionException, IOException, TallazoException {
        LogWrapper.i(LOG_TAG, "getTournamentCutForEvent() ");

        // Uses the same tournament-table template as getTournament but parses rows as cut-table
        // items.
        RequestTemplate requestTemplate = RequestFactory.getInstance().getRequest("url.tpl.tournament_table");

        List<TournamentCutTableItemVO> datalist;
        if (requestTemplate != null) {

            Type responseType = new TypeToken<DatalistResponse<TournamentCutTableItemVO>>() {
            }.getType();

            Map<String, String> params = new HashMap<String, String>();
            params.put("id", id + "");

            if (eventId != null) {
                params.put("event", String.valueOf(eventId));
            }

            // The area argument is sent under the "fetchSize" key, and only when non-null.
            if (area != null) {
                params.put("fetchSize", String.valueOf(area));
            }

            datalist = requestTemplate.execute(params,
                    new SimpleDataListResponseProcessor<TournamentCutTableItemVO>(responseType)).getDatalist();
        } else {
            datalist = Collections.<TournamentCutTableItemVO>emptyList();
        }

        return datalist;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<TournamentCutTableItemVO> getTennisCutTableItems(int tournamentTemplateId, int eventId, int fetchSize)
            throws NoConnectionException, IOException, TallazoException {
        LogWrapper.i(LOG_TAG, "getTennisCutTable() ");

        // Shares the template used by getTournamentTemplateTable, adding fetchSize and eventId and
        // parsing rows as cut-table items.
        final RequestTemplate requestTemplate = RequestFactory.getInstance().getRequest(
                "url.tpl.tournament_template_table");

        List<TournamentCutTableItemVO> datalist;

        if (requestTemplate != null) {
            Type responseType = new TypeToken<DatalistResponse<TournamentCutTableItemVO>>() {
            }.getType();
            Map<String, String> params = new HashMap<String, String>();
            params.put("tournamentTemplate", String.valueOf(tournamentTemplateId));
            params.put("fetchSize", String.valueOf(fetchSize));
            // All three values are primitives here, so every parameter is always sent.
            params.put("eventId", String.valueOf(eventId));
            datalist = requestTemplate.execute(params,
                    new SimpleDataListResponseProcessor<TournamentCutTableItemVO>(responseType)).getDatalist();
        } else {
            datalist = Collections.<TournamentCutTableItemVO>emptyList();
        }

        return datalist;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<LeaderBoardItem> getGolfLeaderBoardItems(int tournamentId) throws NoConnectionException, IOException,
            TallazoException {
        LogWrapper.i(LOG_TAG, "getGolfLeaderBoardItems() ");

        // Requests leaderboard rows for one tournament, identified under the "tournament" key.
        final RequestTemplate requestTemplate = RequestFactory.getInstance().getRequest("url.tpl.leaderboard");

        List<LeaderBoardItem> datalist;

        Map<String, String> params = new HashMap<String, String>();
        params.put("tournament", Integer.toString(tournamentId));

        if (requestTemplate != null) {
            Type responseType = new TypeToken<DatalistResponse<LeaderBoardItem>>() {
            }.getType();
            datalist = requestTemplate.execute(params,
                    new SimpleDataListResponseProcessor<LeaderBoardItem>(responseType)).getDatalist();
        } else {
            datalist = Collections.<LeaderBoardItem>emptyList();
        }

        return datalist;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Event> getNearestEventsForParticipants(String participants, boolean future) throws NoConnectionException,
    IOException, TallazoException {
        LogWrapper.i(LOG_TAG, "getNearestEventsForParticipants() " + participants);
        
        final RequestTemplate requestTemplate = RequestFactory.getInstance().getRequest("url.tpl.participants_events");
        
        List<Event> datalist;
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("Participants", participants);
        // The boolean is sent as "1" for upcoming events and "0" otherwise.
        params.put("Next", future ? "1" : "0");
        
        if (requestTemplate != null) {
            Type responseType = new TypeToken<DatalistResponse<Event>>() {}.getType();
            datalist = requestTemplate.execute(params,
                    new SimpleDataListResponseProcessor<Event>(responseType)).getDatalist();
        } else {
            datalist = Collections.<Event>emptyList();
        }

        return datalist;
    }

	@Override
	@SuppressWarnings("unchecked")
	public List<Comment> getComments(int eventId) throws NoConnectionException, IOException, TallazoException {

		// Keyed by event id alone, so comments for one event are shared from the cache for the
		// C_CACHE_5_MINUTE lifetime.
		Map<String, String> params = new HashMap<String, String>();
		params.put("eventId", Integer.toString(eventId));

        Type responseType = new TypeToken<DatalistResponse<Comment>>(){}.getType();
        ResponseProcessor<?> rp = new SimpleDataListResponseProcessor<Comment>(responseType);
        return (List<Comment>) executeDatalistThruCacheProxy("url.tpl.comments", params, rp, ACache.C_CACHE_5_MINUTE);
	}
}
