/*
 * Serializable model of one soccer match, holding team, tournament and score data together with
 * its incidents and bets. Static helpers work out a match phase, played minutes and score text
 * from the gap between the clock and the parsed kick-off time. That time is parsed from the
 * startdate string on first use and then cached. Scores come first from the home and away
 * EventResult values, and otherwise from the text in livestats.
 */
package dk.tallazo.soccer.general.modules.models;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.soccer.general.app.SoccerApplication;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class SoccerEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final String TAG = SoccerEvent.class.getSimpleName();

    /**
     * MATCH_LENGTH is 45 + 15 + 45 = 105 minutes, which counts both halves and the break;
     * MATCH_LENGTH_NO_BREAK leaves out the break and is 90.
     */
    public static final int MATCH_LENGTH = 105;
    public static final int MATCH_LENGTH_NO_BREAK = 90;
    public static final int MATCH_BREAK_LENGTH = 15;
    public static final int MATCH_HALF_LENGTH = 45;

    public static final int MATCH_STATUS_FLAG_NOTSTARTED = 0;
    public static final int MATCH_STATUS_FLAG_1STHALF = 1;
    public static final int MATCH_STATUS_FLAG_BREAK = 2;
    public static final int MATCH_STATUS_FLAG_2NDHALF = 3;
    public static final int MATCH_STATUS_FLAG_EXTRATIME = 4;
    public static final int MATCH_STATUS_FLAG_FINISHED = 5;

    public static final String EVENT_STATUS_NOTSTARTED = "notstarted";
    public static final String EVENT_STATUS_INPROGRESS = "inprogress";
    public static final String EVENT_STATUS_FINISHED = "finished";


    Integer id;
    String name;
    Integer tournamentID;
    String startdate;
    String status_type;
    String tournament;
    Integer countryID;
    String countryName;
    Integer templateId;
    String templateName;
    Integer homeId;
    Integer epHomeId;
    String homeName;
    String homeCountry;
    Integer awayId;
    Integer epAwayId;
    String awayName;
    String awayCountry;
    EventResult resultAway;
    EventResult resultHome;
    String TournamentStage;
    String livestats;

    Integer epId;   //Event Participant ID
    Integer value;

    private Date startDate;

    /**
     * A TreeMap keyed by incident id, so iteration and lastKey follow ascending id, and adding an
     * incident with an id that is already present replaces the old one.
     */
    private TreeMap<Integer, EventIncident> incidents = new TreeMap<Integer, EventIncident>();

    List<Bets> bets;

	public SoccerEvent() {

    }

    /**
     * Always returns three strings: the home id, a literal "0" and the away id. A null id becomes
     * the string "null" through String.valueOf(Object).
     */
    public String[] getParticipantIds() {
        return new String[] {String.valueOf(getHomeId()), "0", String.valueOf(getAwayId())};
    }

    /**
     * Copies the values in ascending id order; changing the returned list does not change the map.
     */
    public List<EventIncident> getIncidentsAsList() {
        return new ArrayList<EventIncident>(incidents.values());
    }

    public EventResult getResultHome() {
        return resultHome;
    }

    public void setResultHome(EventResult resultHome) {
        this.resultHome = resultHome;
    }

    public String getStartdate(){
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public EventResult getResultAway() {
        return resultAway;
    }

    public void setResultAway(EventResult resultAway) {
        this.resultAway = resultAway;
    }

    /**
     * Returns the incident with the highest id, which need not be the one with the highest elapsed
     * minute. It returns null when the map is null or empty, because lastKey would throw on an
     * empty map.
     */
    public EventIncident getLastIncident() {
        if (getIncidents() == null || getIncidents().size() == 0) {
            return null;
        }
        return getIncidents().get(getIncidents().lastKey());
    }

    /**
     * A TreeMap that uses natural ordering rejects a null key, so an incident whose id is null
     * makes this throw a NullPointerException.
     */
    public void addIncident(EventIncident incident) {
        getIncidents().put(incident.getId(), incident);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getTournamentID() {
        return tournamentID;
    }

    public void setTournamentID(Integer tournamentID) {
        this.tournamentID = tournamentID;
    }

    /**
     * Reads and writes the same startdate field as getStartdate and setStartdate.
     */
    public String getStartDateInServerTZAsString() {
        return startdate;
    }

    public void setStartDateInServerTZAsString(String startDate) {
        this.startdate = startDate;
    }

    public String getStatus_type() {
        return status_type;
    }

    public void setStatus_type(String status_type) {
        this.status_type = status_type;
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

    public Integer getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Integer templateId) {
        this.templateId = templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public Integer getHomeId() {
        return homeId;
    }

    public void setHomeId(Integer homeId) {
        this.homeId = homeId;
    }

    public Integer getEpHomeId() {
        return epHomeId;
    }

    public void setEpHomeId(Integer epHomeId) {
        this.epHomeId = epHomeId;
    }

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public String getHomeCountry() {
        return homeCountry;
    }

    public void setHomeCountry(String homeCountry) {
        this.homeCountry = homeCountry;
    }

    public Integer getAwayId() {
        return awayId;
    }

    public void setAwayId(Integer awayId) {
        this.awayId = awayId;
    }

    public Integer getEpAwayId() {
        return epAwayId;
    }

    public void setEpAwayId(Integer epAwayId) {
        this.epAwayId = epAwayId;
    }

    public String getAwayName() {
        return awayName;
    }

    public void setAwayName(String awayName) {
        this.awayName = awayName;
    }

    public String getAwayCountry() {
        return awayCountry;
    }

    public void setAwayCountry(String awayCountry) {
        this.awayCountry = awayCountry;
    }

    public String getTournamentStage() {
        return TournamentStage;
    }

    public void setTournamentStage(String tournamentStage) {
        TournamentStage = tournamentStage;
    }

    public String getLivestats() {
        return livestats;
    }

    public void setLivestats(String livestats) {
        this.livestats = livestats;
    }

    @Override
    public String toString() {
        final StringBuilder strBld = new StringBuilder("SoccerEvent  [\n");
        strBld.append("\tid=");
        strBld.append(id);
        strBld.append("\n");

        strBld.append("\tname=");
        strBld.append(name);
        strBld.append("\n");

        strBld.append("\ttournamentID=");
        strBld.append(tournamentID);
        strBld.append("\n");

        strBld.append("\tstartdate=");
        strBld.append(startdate);
        strBld.append("\n");

        strBld.append("\tstatus_type=");
        strBld.append(status_type);
        strBld.append("\n");

        strBld.append("\ttournament=");
        strBld.append(tournament);
        strBld.append("\n");

        strBld.append("\tcountryID=");
        strBld.append(countryID);
        strBld.append("\n");

        strBld.append("\tcountryName=");
        strBld.append(countryName);
        strBld.append("\n");

        strBld.append("\ttemplateId=");
        strBld.append(templateId);
        strBld.append("\n");

        strBld.append("\ttemplateName=");
        strBld.append(templateName);
        strBld.append("\n");

        strBld.append("\thomeId=");
        strBld.append(homeId);
        strBld.append("\n");

        strBld.append("\tepHomeId=");
        strBld.append(epHomeId);
        strBld.append("\n");

        strBld.append("\thomeName=");
        strBld.append(homeName);
        strBld.append("\n");

        strBld.append("\thomeCountry=");
        strBld.append(homeCountry);
        strBld.append("\n");

        strBld.append("\tawayId=");
        strBld.append(awayId);
        strBld.append("\n");

        strBld.append("\tepAwayId=");
        strBld.append(epAwayId);
        strBld.append("\n");

        strBld.append("\tawayName=");
        strBld.append(awayName);
        strBld.append("\n");

        strBld.append("\tawayCountry=");
        strBld.append(awayCountry);
        strBld.append("\n");

        strBld.append("\tTournamentStage=");
        strBld.append(TournamentStage);
        strBld.append("\n");

        strBld.append("\tlivestats=");
        strBld.append(livestats);
        strBld.append("\n");

        // Prints the startDate field set through setStartDateInLocalTZAsDate, not the parsed and
        // cached jdate.
        strBld.append("\tstartDate=");
        strBld.append(startDate);
        strBld.append("\n");

        strBld.append("]");
        return strBld.toString();
    }

    /**
     * Cache of the parsed startdate. It is filled on the first successful parse and is not cleared
     * when startdate is changed later.
     */
    Date jdate = null;

    /**
     * After one successful parse, every later call returns the same Date object. When parsing
     * fails, the current time is returned and nothing is cached, so the next call tries the parse
     * again. Because of this fallback, elapsed time works out to about 0 minutes, and
     * getEventStatusFlag then reports the first half. This method does not read the startDate
     * field.
     */
    public Date getStartDateInLocalTZAsDate() {
    	Date inRV = null;
    	
    	
    	if (jdate != null) {
    		return jdate;
    	} else {
    		try {
    			jdate = SoccerApplication.getSoccerEventDateFormatter().parse(startdate);
    			return jdate;
    		} catch (ParseException e) {
    			inRV = new Date();
    		}
    	}
    	return inRV;
    }

    public void setStartDateInLocalTZAsDate(Date startDate) {
        this.startDate = startDate;
    }

    public TreeMap<Integer, EventIncident> getIncidents() {
        return incidents;
    }

    public void setIncidents(TreeMap<Integer, EventIncident> incidents) {
        this.incidents = incidents;
    }

    /**
     * Maps elapsed minutes to a phase: below 0 is not started, 0 to 45 is the first half, 46 to 60
     * is the break, 61 to 105 is the second half and above 105 is finished. For example, 50
     * minutes gives BREAK and 70 gives 2NDHALF. A null event counts as 0 minutes and so gives the
     * first half.
     */
    public static int getEventStatusFlag(SoccerEvent e) {
        int inStatus = -1;
        long inTime = getTimeElapsedSinceEventStartDate(e);

        if (inTime >= 0) {

            if (inTime <= MATCH_HALF_LENGTH) {
                inStatus = MATCH_STATUS_FLAG_1STHALF;

            } else if (inTime > MATCH_HALF_LENGTH && inTime <= MATCH_HALF_LENGTH+MATCH_BREAK_LENGTH) {
                inStatus = MATCH_STATUS_FLAG_BREAK;

            } else if (inTime > MATCH_HALF_LENGTH+MATCH_BREAK_LENGTH && inTime <= MATCH_LENGTH) {
                inStatus = MATCH_STATUS_FLAG_2NDHALF;

            } else if (inTime > MATCH_LENGTH) {
                inStatus = MATCH_STATUS_FLAG_FINISHED;
            }

        } else {
            inStatus = MATCH_STATUS_FLAG_NOTSTARTED;
        }

        return  inStatus;
    }

    /**
     * Converts wall-clock minutes into minutes of play by taking out the break. For example, 30
     * stays 30, 50 becomes 45, 80 becomes 80 - 15 = 65, and 120 becomes 90. Zero and negative
     * values before kick-off are returned unchanged.
     */
    public static long getEventPlayedTimeWithoutBreakConstrained(SoccerEvent e) {
        long inResult = getTimeElapsedSinceEventStartDate(e);

        if (inResult > 0) {

            if (inResult > MATCH_HALF_LENGTH && inResult <= MATCH_HALF_LENGTH+MATCH_BREAK_LENGTH) {
                inResult = MATCH_HALF_LENGTH;

            } else if (inResult > MATCH_HALF_LENGTH+MATCH_BREAK_LENGTH && inResult <= MATCH_LENGTH) {
                inResult = inResult-MATCH_BREAK_LENGTH;

            } else if (inResult > MATCH_LENGTH) {
                inResult = MATCH_LENGTH_NO_BREAK;

            }

        }

        return  inResult;
    }

    /**
     * Caps the elapsed minutes at 105 and leaves every other value, including negative ones, as it
     * is.
     */
    public static long getEventElapsedTimeWithBreakConstrained(SoccerEvent e) {
        long inResult = getTimeElapsedSinceEventStartDate(e);

        if (inResult > 0) {

            if (inResult > MATCH_LENGTH) {
                inResult = MATCH_LENGTH;

            }

        }

        return  inResult;
    }

    /**
     * Returns 0 for a null event. Integer division truncates toward zero, so anything from 59999
     * ms before kick-off to 59999 ms after it gives 0 minutes. For example, -59999 / 1000 is -59,
     * and -59 / 60 is 0.
     */
    private static long getTimeElapsedSinceEventStartDate(SoccerEvent e) {
        long inTime = 0;

        if (e != null) {
            Date jdate = e.getStartDateInLocalTZAsDate();

            if (jdate != null) {
                inTime = Calendar.getInstance().getTimeInMillis() - jdate.getTime();
                inTime = inTime / 1000 / 60;
            }
        }

        return inTime;
    }

    /**
     * Prefers "home - away" built from both result values, for example "2 - 1". It falls back to
     * livestats when that is not empty, and to "0 - 0" otherwise. A null event throws on the first
     * line. Every call also logs the livestats text and the whole event dump.
     */
    public static String getResultScoreString(SoccerEvent e) {
        EventResult home = e.getResultHome();
        EventResult away = e.getResultAway();
        String livestats = e.getLivestats();
        String inResult;

        if (home != null && away != null && home.getValue() != null && away.getValue() != null) {
            inResult = String.format("%s - %s", home.getValue(), away.getValue());
        } else if (livestats != null && !livestats.equals("")) {
            inResult = livestats;
        } else {
            inResult = "0 - 0";
        }

        LogWrapper.d(TAG, String.format("LiveStats : %s for:\n %s", livestats, e.toString()));
		return inResult;
    }

    public static String getResultScoreStringPart1(SoccerEvent e) {
        return getResultScoreStringUnified(0, e);
    }

    public static String getResultScoreStringPart2(SoccerEvent e) {
        return getResultScoreStringUnified(1, e);
    }

    /**
     * Position 0 reads the home result and position 1 the away result; any other position finds no
     * result and goes straight to livestats. A result value, when present, is returned as it is.
     * Otherwise livestats is split on "-", so "2 - 1" gives "2" for position 0 and "1" for
     * position 1 after trimming. A missing part, such as position 1 of "3", throws inside the try
     * and the method returns "0".
     */
    public static String getResultScoreStringUnified(int position, SoccerEvent e) {
        String inResult = "0";
        EventResult ri = null;

        if (position == 0) {
            ri = e.getResultHome();
        } else if (position == 1) {
            ri = e.getResultAway();
        }

        if (ri != null && ri.getValue() != null) {
            inResult = String.format("%s", ri.getValue());
        } else {
            String livestats = e.getLivestats();

            // Empty text and the literal word "livestats" are skipped, so either one gives "0".
            if (livestats != null && !livestats.equals("") && !livestats.equalsIgnoreCase("livestats")) {
                try {
                    String[] values = livestats.split("-");
                    inResult = values[position].trim();
                } catch (Exception exc) {
                    // swallow this one
                }
            }
        }

        return inResult;
    }

    String city;

    public String getCityName() {
        return city;
    }

    public void setCityName(String city) {
        this.city = city;
    }

    public List<Bets> getBets() {
        return bets;
    }

    public void setBets(List<Bets> bets) {
        this.bets = bets;
    }

    public void setEpId(Integer epId) {
        this.epId = epId;
    }

    public Integer getEpId() {
        return epId;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * Returns "0" only when there is no result object; a result whose value is null gives null.
     */
    public String getScoreAway() {
        return getResultAway() != null ? getResultAway().getValue() : "0";
    }

    /**
     * Returns "0" only when there is no home result object; a home result whose value is null
     * gives null.
     */
    public String getScoreHome() {
        return getResultHome() != null ? getResultHome().getValue() : "0";
    }




}
