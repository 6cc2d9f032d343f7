/*
 * Holds one sporting event as an entity with a Long id: its participants, odds, incidents,
 * per-side results, name/value properties and a status string, plus the sport-specific logic that
 * reads them. Loaders feed loose records in through tryToAddOdd, tryToAddIncident and
 * tryToAddResult, which attach each record by matching the event id or the event-participant ids
 * (epHomeId and epAwayId). These ids must be set before the add methods run. Derived views then
 * read those lists and properties: score text, winner, elapsed minutes, played periods and
 * shortened names. Sport checks compare the event's sport id with integers from
 * StandardApplication.getServerInteger.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.model.entities;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.vo.SportRules;
import dk.tallazo.soccer.general.pg.v2.model.entities.AEntity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * getId(), inherited from AEntity, is the event key that tryToAddOdd compares against incoming
 * odds.
 */
public class Event extends AEntity<Long> {

    private static final long serialVersionUID = 639031321915204512L;
    public static String C_STATUS_TYPE_NOT_STARTED = "notstarted";
    public static String C_STATUS_TYPE_FINISHED = "finished";
    public static String C_STATUS_TYPE_IN_PROGRESS = "inprogress";
    public static String C_STATUS_TYPE_INTERRUPTED = "interrupted";
    public static String C_STATUS_TYPE_CANCELLED = "cancelled";
    public static final String C_PROPERTY_WINNER = "Winner";
    public static final String C_PROPERTY_SERVE = "firsttoserve";
    public static final String C_PROPERTY_ELAPSED_TIME = "ElapsedTime";

    private String name;

    private String International;

    @Deprecated
    private int sportFK = 0;

    private int sportId = 0;

    /**
     * The default "not_set" matches none of the C_STATUS_TYPE constants, so every is-status check
     * returns false until a real status is stored.
     */
    private String status_type = "not_set";

    private Integer tournamentID;

    private String tournament;
    
    private Integer countryID;
    
    private String countryName;

    private Integer awayId;

    private String awayName;

    private Integer awayCountry;

    private Integer awayId2;

    private String awayName2;

    private Integer away2Country;
    
    private Integer homeId;

    private String homeName;

    private Integer homeCountry;

    private String homeId2;

    private String homeName2;

    private Integer home2Country;
    
    private String livestats;

    private String Ranking;

    private String Cup;

    private String wonLost;

    private String startdate;

    @Deprecated
    private String homeScore;

    @Deprecated
    private String awayScore;

    /**
     * Event-participant ids, distinct from homeId and awayId; incidents and results are routed to
     * a side by comparing their foreign keys with these.
     */
    private Integer epAwayId = null;
    private Integer epHomeId = null;
    private Integer epAwayId2 = null;
    private Integer epHomeId2 = null;

    private Integer templateId;

    private String Live;

    /**
     * Holds both sides' incidents together, while homeIncidents and awayIncidents each hold one
     * side; tryToAddIncident keeps all three in step.
     */
    private List<Incident> incidents = new ArrayList<Incident>();
    
    private List<Incident> homeIncidents = new ArrayList<Incident>();
    private List<Incident> awayIncidents = new ArrayList<Incident>();

    private List<Result> homeResults = new ArrayList<Result>();

    private List<Result> awayResults = new ArrayList<Result>();

    private List<Comment> comments = new ArrayList<Comment>();
    
    /**
     * Name/value pairs searched linearly by name; getElapsedTime and getPerioudsCount read
     * particular names from here.
     */
    List<Property> properties = new ArrayList<Property>();

    /**
     * One odd per outcome; drawOdd may stay null for sports without a draw, which getOddsAsString
     * and getBetIndexByOdd allow for.
     */
    private Odd homeOdd = null;
    private Odd drawOdd = null;
    private Odd awayOdd = null;

    boolean incidentsIsSorted = false;

    /**
     * Returns an empty string unless both home and away odds exist; for example home "1.5", draw
     * "3.2" and away "4.0" give "1:1.5 X:3.2 2:4.0", and the X part is dropped when drawOdd is
     * null.
     */
    public String getOddsAsString() {
        StringBuilder buffer = new StringBuilder();
        if (homeOdd == null || awayOdd == null) {
            return buffer.toString();
        }

        buffer.append("1:").append(homeOdd.getButtonText()).append(" ");

        if (drawOdd != null) buffer.append("X:").append(drawOdd.getButtonText()).append(" ");
        buffer.append("2:").append(awayOdd.getButtonText());

        return buffer.toString();
    }

    /**
     * The draw is tested first and gives 0, home gives 1 and away gives 2; an odd matching none of
     * them also returns 0. The argument must be non-null, because odd.equals is called on it once
     * the draw test fails.
     */
    public int getBetIndexByOdd(Odd odd) {
        int result = 0;

        if (drawOdd != null && drawOdd.equals(odd)) {
            result = 0;
        } else if (odd.equals(homeOdd)) {
            result = 1;
        } else if (odd.equals(awayOdd)) {
            result = 2;
        }
        return result;
    }

    public Integer getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Integer templateId) {
        this.templateId = templateId;
    }

    /**
     * wonLost must have been set, because toUpperCase is called on it directly.
     */
    public String getWonLost() {
        return wonLost.toUpperCase();
    }

    public void setWonLost(String wonLost) {
        this.wonLost = wonLost;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInternational() {
        return International;
    }

    public void setInternational(String international) {
        International = international;
    }

    /**
     * Falls back to the deprecated sportFK while sportId is still 0, so events filled only through
     * the old field still resolve a sport.
     */
    public int getSportId() {
        return sportId == 0 ? sportFK : sportId;
    }

    /**
     * Zero is ignored, so once a nonzero id is stored it cannot be reset to 0 through this setter.
     */
    public void setSportId(int sportId) {
        if (sportId != 0) this.sportId = sportId;
    }

    public Integer getTournamentID() {
        return tournamentID;
    }

    public void setTournamentID(Integer tournamentID) {
        this.tournamentID = tournamentID;
    }

    public String getTournament() {
        return tournament;
    }

    public void setTournament(String tournament) {
        this.tournament = tournament;
    }

    public Integer getCountryID() {
        return countryID;
    }

    public void setCountryID(Integer countryID) {
        this.countryID = countryID;
    }    
    
    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
    
    public Integer getAwayId() {
        return awayId;
    }

    public void setAwayId(Integer awayId) {
        this.awayId = awayId;
    }

    public String getAwayName() {
        return awayName;
    }

    public void setAwayName(String awayName) {
        this.awayName = awayName;
    }

    public Integer getAwayCountry() {
        return awayCountry;
    }

    public void setAwayCountry(Integer awayCountry) {
        this.awayCountry = awayCountry;
    }
    
    public Integer getAwayId2() {
        return awayId2;
    }

    public void setAwayId2(Integer awayId2) {
        this.awayId2 = awayId2;
    }

    public String getAwayName2() {
        return awayName2;
    }

    public void setAwayName2(String awayName2) {
        this.awayName2 = awayName2;
    }    
    
    public Integer getAway2Country() {
        return away2Country;
    }

    public void setAway2Country(Integer away2Country) {
        this.away2Country = away2Country;
    }     
    
    public Integer getHomeId() {
        return homeId;
    }

    public void setHomeId(Integer homeId) {
        this.homeId = homeId;
    }

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public Integer getHomeCountry() {
        return homeCountry;
    }

    public void setHomeCountry(Integer homeCountry) {
        this.homeCountry = homeCountry;
    }
    
    public String getHomeId2() {
        return homeId2;
    }

    public void setHomeId2(String homeId2) {
        this.homeId2 = homeId2;
    }    
    
    public String getHomeName2() {
        return homeName2;
    }
    
    /**
     * Splits on spaces and hyphens and replaces every chunk except the last with its first letter
     * and a dot, keeping the separators. For example, "Ab Cd-Ef" gives "A. C.-Ef". String.replace
     * changes every occurrence, so a chunk that also appears inside a later chunk is shortened
     * there too. Two separators in a row produce an empty chunk, and charAt(0) on it throws.
     */
    public static String getShortNameFrom(String name){
        String[] chunks = name.split("[ -]");    
        String newName = name;        
        for (int i = 0; i < chunks.length - 1; i++) {
            newName = newName.replace(chunks[i], chunks[i].charAt(0) + ".");
        }                
        
        return newName;
    }

    public void setHomeName2(String homeName2) {
        this.homeName2 = homeName2;
    }
       
    
    public Integer getHome2Country() {
        return home2Country;
    }

    public void setHome2Country(Integer home2Country) {
        this.home2Country = home2Country;
    }    
    
    public String getLivestats() {
        return livestats;
    }

    public void setLivestats(String livestats) {
        this.livestats = livestats;
    }        
    
    public String getRanking() {
        return Ranking;
    }

    public void setRanking(String ranking) {
        Ranking = ranking;
    }

    public String getStartdate() {
        return startdate;
    }

    /**
     * The format pattern is applied in the device's default time zone, while getLStartDate reads
     * the stored value as GMT, so the result is a local rendering of the start.
     */
    public String getLStartDateFormatted(String format) {
        DateFormat df2 = new SimpleDateFormat(format);
        return df2.format(getLStartDate());
    }

    public String getLStartDateDebug() {
        return getLStartDateFormatted("yyyy-MM-dd HH:mm");
    }

    /**
     * startdate is read as GMT in the pattern "yyyy-MM-dd HH:mm:ss.S"; if it fails to parse, the
     * current time is returned instead, which makes played minutes come out near zero.
     */
    public Date getLStartDate() {
        String serverDateFormat = "yyyy-MM-dd HH:mm:ss.S";
        String timezone = "GMT";
        java.text.DateFormat serverSetFormat = new SimpleDateFormat(serverDateFormat);

        serverSetFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        Date res;
        try {
            res = serverSetFormat.parse(getStartdate());

        } catch (ParseException e) {
            res = new Date();
        }

        return res;
    }

    /**
     * Tennis shows played sets and hockey or basketball show played periods, each followed by a
     * server-supplied label; other sports show elapsed minutes with "m", or "-" when
     * getElapsedTime returns -1.
     */
    public String getCurrentTimeLabel() {

        String label = "";

        if (isTennis()) {
            label = getTennisPlayedSets() + " " + StandardApplication.getServerString(R.string.set);
        } else if (isHockey() || isBasketball()) {
            label = getPlayedPeriods() + " " + StandardApplication.getServerString(R.string.periods_short);
        } else {
            int elapsedTime = getElapsedTime();
            label = elapsedTime != -1 ? elapsedTime + "m" : "-";
        }

        return label;
    }

    /**
     * Only soccer and handball have timing rules; every other sport gets null, and callers treat
     * that as "no clock".
     */
    public SportRules getRules() {
        SportRules rules = null;
        if (isSoccer()) {
            rules = SportRules.SOCCER;
        } else if (isHandball()) {
            rules = SportRules.HANDBALL;
        }
        return rules;
    }

    /**
     * A finished event reports 100 whatever its clock says. Otherwise the result is elapsed
     * minutes divided by full time and clamped to 0..100; if getFullTimeLength() were 90, 45
     * minutes would give 50. An elapsed value of -1 clamps to 0.
     */
    public float getPlayedPercents() {
        float percents = 0;
        if (isFinished()) {
            return 100;
        }

        SportRules rules = getRules();
        if (rules == null) return percents;
        percents = ((float) getElapsedTime()) * 100f / ((float) rules.getFullTimeLength());
        if (percents < 0) percents = 0;

        if (percents >= 100) percents = 100;

        return percents;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getLive() {
        return Live;
    }

    public void setLive(String live) {
        Live = live;
    }

    public String getStatus_type() {
        return status_type;
    }

    public void setStatus_type(String status_type) {
        this.status_type = status_type;
    }

    public String getCup() {
        return Cup;
    }

    public void setCup(String cup) {
        Cup = cup;
    }

    public Integer getEpAwayId2() {
        return epAwayId2;
    }

    public void setEpAwayId2(Integer epAwayId2) {
        this.epAwayId2 = epAwayId2;
    }

    public Integer getEpHomeId2() {
        return epHomeId2;
    }

    public void setEpHomeId2(Integer epHomeId2) {
        this.epHomeId2 = epHomeId2;
    }

    public Integer getEpAwayId() {
        return epAwayId;
    }

    public void setEpAwayId(Integer epAwayId) {
        this.epAwayId = epAwayId;
    }

    public Integer getEpHomeId() {
        return epHomeId;
    }

    public void setEpHomeId(Integer epHomeId) {
        this.epHomeId = epHomeId;
    }

    /**
     * Home comes first here, while getEventParticipantsIds puts away first; a null id is rendered
     * as "null".
     */
    public String getEventHomeAwayIds() {
        return getHomeId() + "," + getAwayId();
    }

    public String getEventParticipantsIds() {
        return getEpAwayId() + "," + getEpHomeId();
    }

    public List<Incident> getHomeIncidents() {
        return homeIncidents;
    }

    public List<Incident> getAwayIncidents() {
        return awayIncidents;
    }

    public Odd getHomeOdd() {
        return homeOdd;
    }

    public void setHomeOdd(Odd homeOdd) {
        this.homeOdd = homeOdd;
    }

    public Odd getDrawOdd() {
        return drawOdd;
    }

    public void setDrawOdd(Odd drawOdd) {
        this.drawOdd = drawOdd;
    }

    public Odd getAwayOdd() {
        return awayOdd;
    }

    public void setAwayOdd(Odd awayOdd) {
        this.awayOdd = awayOdd;
    }

    public List<Result> getHomeResults() {
        return homeResults;
    }

    /**
     * Returns the first home result whose result type equals id, or null; each stored result must
     * have a non-null result type, because it is unboxed.
     */
    public Result getHomeResultById(int id) {
        Result result;
        for (Result r : homeResults) {
            if (r.getResultType().intValue() == id) {
                result = r;
                return result;
            }
        }
        result = null;
        return result;
    }

    /**
     * Mirror of getHomeResultById over the away list.
     */
    public Result getAwayResultById(int id) {
        Result result;
        for (Result r : awayResults) {
            if (r.getResultType().intValue() == id) {
                result = r;
                return result;
            }
        }
        result = null;
        return result;
    }

    public List<Result> getAwayResults() {
        return awayResults;
    }

    /**
     * Sorts the shared list in place by elapsed, largest first (the comparator returns 1 when lhs
     * is smaller), and returns the live list rather than a copy.
     */
    public List<Incident> getIncidents() {
        Collections.sort(incidents, new Comparator<Incident>() {
            @Override
            public int compare(Incident lhs, Incident rhs) {
                return lhs.elapsed.intValue() < rhs.elapsed.intValue() ? 1
                        : lhs.elapsed.intValue() == rhs.elapsed.intValue() ? 0 : -1;
            }
        });
        return incidents;
    }

    /**
     * Returns the last element in the list's current order, or null when empty; after getIncidents
     * has run, that is the incident with the smallest elapsed value.
     */
    public Incident getLastIncident() {
        return incidents.size() > 0 ? incidents.get(incidents.size() - 1) : null;
    }

    /**
     * Same lookup as getResultByResultCode: the first result on the chosen side whose code equals
     * resultCode, or null.
     */
    public Result result(String resultCode, boolean home) {
        List<Result> list = home ? getHomeResults() : getAwayResults();
        for (Result r : list) {
            if (r.getResult_code().equals(resultCode)) {
                return r;
            }
        }
        return null;
    }

    /**
     * The status checks call equals on the stored status, so a null status set through
     * setStatus_type throws here.
     */
    public boolean isLive() {
        return getStatus_type().equals(C_STATUS_TYPE_IN_PROGRESS);
    }

    public boolean isFinished() {
        return getStatus_type().equals(C_STATUS_TYPE_FINISHED);
    }

    public boolean isComming() {
        return getStatus_type().equals(C_STATUS_TYPE_NOT_STARTED);
    }

    public boolean isCannceled() {
        return getStatus_type().equals(C_STATUS_TYPE_CANCELLED);
    }

    public boolean isInterrupted() {
        return getStatus_type().equals(C_STATUS_TYPE_INTERRUPTED);
    }

    /**
     * Returns true whenever the event id matches, even if the participant matches neither side;
     * any participant other than away or home is stored as the draw odd. Both getAwayId() and
     * getHomeId() must be non-null, because they are unboxed. The away side is compared before the
     * home side.
     */
    public boolean tryToAddOdd(Odd odd) {
        if (odd.getEventId().intValue() == getId().intValue()) {
            if (odd.getParticipantId().intValue() == getAwayId().intValue()) {
                setAwayOdd(odd);
            } else if (odd.getParticipantId().intValue() == getHomeId().intValue()) {
                setHomeOdd(odd);
            } else {
                setDrawOdd(odd);
            }
            return true;
        }

        return false;
    }

    /**
     * An incident is accepted only if its event-participant key equals epAwayId or epHomeId; it is
     * then appended to the combined list and its side list, and its home flag is set. A null key
     * returns false without touching any list, and epAwayId must be non-null when a key is
     * present.
     */
    public boolean tryToAddIncident(Incident incident) {
        boolean added = false;
        if(incident.getEvent_participantsFK()!=null){
            if (incident.getEvent_participantsFK().intValue() == getEpAwayId().intValue()) {
                incidents.add(incident);
                incidentsIsSorted = false;    
                incident.setHome(false);
                added = getAwayIncidents().add(incident);
    
            } else if (incident.getEvent_participantsFK().intValue() == getEpHomeId().intValue()) {
                incidents.add(incident);
                incident.setHome(true);
                incidentsIsSorted = false;             
                added = getHomeIncidents().add(incident);
    
            }
        }
        
        return added;
    }

    /**
     * Routes by the result's event-participant id, with away checked before home; a null id or an
     * unmatched one leaves both lists unchanged and returns false.
     */
    public boolean tryToAddResult(Result result) {

        if (result.getEpId() != null) {
            if (result.getEpId().intValue() == getEpAwayId().intValue()) {
                return getAwayResults().add(result);
            } else if (result.getEpId().intValue() == getEpHomeId().intValue()) {
                return getHomeResults().add(result);
            }
        }

        return false;
    }

    public Result getResultByResultCode(String resultCode, boolean home) {
        List<Result> list = home ? getHomeResults() : getAwayResults();
        for (Result r : list) {
            if (r.getResult_code().equals(resultCode)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Finished events use the "finalresult" codes and live events use "runningscore"; both sides
     * must be found, giving text like "2 - 1", and otherwise "-" is returned.
     */
    public CharSequence getResultText() {
        Result homeResult = null;
        Result awayResult = null;

        if (isFinished()) {
            homeResult = getResultByResultCode("finalresult", true);
            awayResult = getResultByResultCode("finalresult", false);
        } else if (isLive()) {
            homeResult = getResultByResultCode("runningscore", true);
            awayResult = getResultByResultCode("runningscore", false);
        }

        return homeResult != null && awayResult != null ? homeResult.getValue() + " - " + awayResult.getValue() : "-";
    }

    public boolean isSoccer() {
        return getSportId() == StandardApplication.getServerInteger(R.integer.id_sport_soccer);
    }

    public boolean isTennis() {
        return getSportId() == StandardApplication.getServerInteger(R.integer.id_sport_tennis);
    }
    
    /**
     * A doubles match needs a second name on both sides that is neither null nor empty.
     */
    public boolean isTennisInPairs() {
        return isTennis() && (homeName2 != null && awayName2 != null && !homeName2.equals("") && !awayName2.equals(""));
    }    

    public boolean isHandball() {
        return getSportId() == StandardApplication.getServerInteger(R.integer.id_sport_handball);

    }

    public boolean isBasketball() {
        return getSportId() == StandardApplication.getServerInteger(R.integer.id_sport_basketball);
    }

    public boolean isHockey() {
        return getSportId() == StandardApplication.getServerInteger(R.integer.id_sport_icehockey);
    }

    public boolean isGolf() {
        return getSportId() == StandardApplication.getServerInteger(R.integer.id_sport_golf);
    }

    public boolean hasPeriods() {
        return isTennis() || isBasketball() || isHockey();
    }

    /**
     * Reads a comma-separated list of result-type ids for the sport from server strings; callers
     * parse each entry with Integer.valueOf, so each entry must be a plain integer.
     */
    public String[] getResultTypesFotEventPeriods() {
        String csv;
        if (isTennis()) {
            csv = StandardApplication.getServerString(R.string.result_types_4_grid_tennis);
        } else if (isHockey()) {
            csv = StandardApplication.getServerString(R.string.result_types_4_grid_icehockey);
        } else if (isBasketball()) {
            csv = StandardApplication.getServerString(R.string.result_types_4_grid_basketball);
        } else {
            csv = StandardApplication.getServerString(R.string.result_types_defaults);
        }
        return csv.split(",");
    }

    /**
     * Adds home and away values for every period id. For example, sets of 6-4 and 3-6 give 19
     * games. Each value must parse as an integer, or Integer.valueOf throws NumberFormatException.
     */
    public int getTennisPlayedGames() {
        int sum = 0;

        for (String id : getResultTypesFotEventPeriods()) {
            int iid = Integer.valueOf(id);
            Result hr = getHomeResultById(iid);
            Result ar = getAwayResultById(iid);

            if (hr != null) sum += Integer.valueOf(hr.getValue());

            if (ar != null) sum += Integer.valueOf(ar.getValue());
        }

        return sum;
    }

    /**
     * Counts the period ids that have a home result; away results are not consulted, so a period
     * recorded only for away is not counted.
     */
    public int getPlayedPeriods() {
        int sum = 0;

        for (String id : getResultTypesFotEventPeriods()) {
            int iid = Integer.valueOf(id);
            Result hr = getHomeResultById(iid);

            if (hr != null) sum++;
        }

        return sum;
    }

    public int getTennisPlayedSets() {
        return getPlayedPeriods();
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    /**
     * Tennis reads the "Sets" property and otherwise defaults to 5; basketball gives 4, hockey 3,
     * and other sports -1.
     */
    public int getPerioudsCount() {
        if (isTennis()) {
            for (Property p : properties) {
                if (p.getName().equals(Event.C_PROPERTY_NAME_SETS)) return Integer.valueOf(p.getValue());
            }
            return 5;
        } else if (isBasketball())
            return 4;
        else if (isHockey())
            return 3;

        return -1;
    }

    public static final String C_PROPERTY_NAME_SETS = "Sets";

    /**
     * An "ElapsedTime" property overrides the clock. Without it, soccer and handball compute
     * minutes from the start time using their rules, and other sports return -1.
     */
    public int getElapsedTime() {
        for (Property p : properties) {
            if (p.getName().equals(C_PROPERTY_ELAPSED_TIME)) return Integer.valueOf(p.getValue());
        }

        return isSoccer() ? getPlayedMinutes(SportRules.SOCCER) : isHandball() ? getPlayedMinutes(SportRules.HANDBALL) : -1;
    }

    public int getPlayedMinutes(final SportRules sportRules) {

        Date now = new Date();
        Date start = getLStartDate();

        // The millisecond difference is divided as a long before rounding, so the value is whole
        // minutes truncated, e.g. 119 999 ms gives 1. With getTimeLenght() 45 and getPauseLenght()
        // 15, startSecondHalf is 60: 50 minutes after start reports 45 (the pause), and 70 reports
        // 55 if 70 is below getFullTimeLength() plus getPauseLenght(). A start in the future gives a negative count,
        // which passes through unchanged.
        int minutes = Math.round((now.getTime() - start.getTime()) / 60000L);
        int startSecondHalf = sportRules.getTimeLenght() + sportRules.getPauseLenght();

        // Counts that equal a boundary exactly (getTimeLenght() or startSecondHalf) match no
        // branch and are returned as computed.
        if (minutes > sportRules.getTimeLenght() && minutes < startSecondHalf) {
            minutes = sportRules.getTimeLenght();
        } else if (minutes > startSecondHalf && minutes < sportRules.getFullTimeLength() + sportRules.getPauseLenght()) {
            minutes = minutes - sportRules.getPauseLenght();
        } else if (minutes >= sportRules.getFullTimeLength() + sportRules.getPauseLenght()) {
            minutes = sportRules.getFullTimeLength();
        }

        return minutes;
    }

    /**
     * Returns the first property whose name equals name, or null; duplicates after the first are
     * never reached.
     */
    public Property getProperty(String name) {

        for (Property p : properties) {
            if (p.getName().equals(name)) return p;
        }

        return null;
    }

    /**
     * Tennis wins only when the home final result value is "won". Otherwise the deprecated score
     * fields are compared when both are set, and failing that the "finalresult" values are
     * compared numerically. A draw is not a win, and a non-numeric final result falls back to the
     * "won" text. Non-numeric deprecated scores are not caught and throw.
     */
    public boolean isHomeWinner() {

        if (isTennis()) {
            Result homeResult = getResultByResultCode("finalresult", true);
            return homeResult != null && homeResult.getValue().equals("won");
        } else if (homeScore != null && awayScore != null) {
            if (Integer.valueOf(homeScore) <= Integer.valueOf(awayScore)) {
                return false;
            }
        } else {
            Result homeResult = getResultByResultCode("finalresult", true);
            Result awayResult = getResultByResultCode("finalresult", false);

            if (homeResult == null || awayResult == null) return false;
            try {
                if (Integer.valueOf(homeResult.getValue()) <= Integer.valueOf(awayResult.getValue())) return false;
            } catch (Exception e1) {
                return homeResult != null && homeResult.getValue().equals("won");

            }
        }

        return true;
    }

    /**
     * Mirror of isHomeWinner for the away side; in a draw both methods return false.
     */
    public boolean isAwayWinner() {

        if (isTennis()) {
            Result awayResult = getResultByResultCode("finalresult", false);
            return awayResult != null && awayResult.getValue().equals("won");
        } else if (homeScore != null && awayScore != null) {
            if (Integer.valueOf(homeScore) >= Integer.valueOf(awayScore)) {
                return false;
            }
        } else {
            Result homeResult = getResultByResultCode("finalresult", true);
            Result awayResult = getResultByResultCode("finalresult", false);

            if (homeResult == null || awayResult == null) return false;
            try {
                if (Integer.valueOf(homeResult.getValue()) >= Integer.valueOf(awayResult.getValue())) return false;
            } catch (Exception e1) {
                return awayResult != null && awayResult.getValue().equals("won");

            }
        }

        return true;
    }

    /**
     * A draw matches only tId 0. For example, with home id 7 and a home win, 7 matches, while 0 or
     * the away id does not.
     */
    public boolean isThisTeamIdCorrectResult(int tId) {
        return (isHomeWinner() && getHomeId() == tId) || (isAwayWinner() && getAwayId() == tId) || (!isAwayWinner() && !isHomeWinner() && tId == 0);
    }

    /**
     * Returns 0 when neither side has won, which covers draws and events without usable results.
     */
    public int getWinnerId() {
        return isHomeWinner() ? getHomeId() : isAwayWinner() ? getAwayId() : 0;
    }

    /**
     * Appends " / " and the partner name whenever a second name exists, even an empty one, so an
     * empty partner gives a trailing " / ".
     */
    public String getFullHomeName() {
        String fname = getHomeName();
        if (getHomeName2() != null) fname += " / " + getHomeName2();

        return fname;
    }

    public String getFullAwayName() {
        String fname = getAwayName();
        if (getAwayName2() != null) fname += " / " + getAwayName2();

        return fname;
    }
    
    /**
     * Only tennis shortens the primary name, but a second name is shortened whenever present,
     * whatever the sport.
     */
    public String getFullHomeNameShort() {
        String fname = getHomeName();
        if (isTennis()) {
            fname = getShortNameFrom(getHomeName());
        }
        
        if (getHomeName2() != null) fname += " / " + getShortNameFrom(getHomeName2());

        return fname;
    }

    public String getFullAwayNameShort() {
        String fname = getAwayName();
        if (isTennis()) {
            fname = getShortNameFrom(getAwayName());
        }        
        
        if (getAwayName2() != null) fname += " / " + getShortNameFrom(getAwayName2());

        return fname;
    }

    /**
     * These static checks take a raw sport id, so, unlike the instance checks, they never fall
     * back to the deprecated sportFK.
     */
    public static boolean isSoccer(int sportId) {
        return sportId == StandardApplication.getServerInteger(R.integer.id_sport_soccer);
    }

    public static boolean isTennis(int sportId) {
        return sportId == StandardApplication.getServerInteger(R.integer.id_sport_tennis);
    }

    public static boolean isHandball(int sportId) {
        return sportId == StandardApplication.getServerInteger(R.integer.id_sport_handball);

    }

    public static boolean isBasketball(int sportId) {
        return sportId == StandardApplication.getServerInteger(R.integer.id_sport_basketball);
    }

    public static boolean isHockey(int sportId) {
        return sportId == StandardApplication.getServerInteger(R.integer.id_sport_icehockey);
    }

    public static boolean isGolf(int sportId) {
        return sportId == StandardApplication.getServerInteger(R.integer.id_sport_golf);
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }
    
}
