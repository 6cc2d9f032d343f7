/*
 * Holds a tournament received from the server and works out its schedule status from two date
 * strings. The start and end strings are parsed lazily into local dates cut to midnight and then
 * cached. isComming, isFinished, isLive, isOld, isFar and the golf day counters all compare those
 * cached dates with the current clock. The name and template id getters each fall back to a second
 * field, so the source may fill either field of a pair. Properties are looked up by name, and
 * tournaments sort by their raw start string in reverse order.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.model.entities;

import android.text.format.DateFormat;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.utils.datetime.DateTimeUtils;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.pg.v2.model.entities.AEntity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Tournament extends AEntity<Long> implements Comparable<Tournament>{
	
	/**
	 * Filter codes kept as plain, non-final ints; no method of this class reads them.
	 */
	public static int FILTER_ALL = 0;
	public static int FILTER_HOME = 1;
	public static int FILTER_AWAY = 2;
	
	private static final long serialVersionUID = -880501083121647788L;
	/**
	 * Name/value pairs searched by getPropertyString; it starts empty, so a lookup finds nothing
	 * instead of failing.
	 */
	List<Property> properties = new ArrayList<Property>();
	/**
	 * Raw server strings. startDate and endDate cache the parsed values on first use, and the
	 * setters do not clear them, so changing a string after a date getter has run leaves the old
	 * date in place.
	 */
	String startdate;
	Date startDate;
	String enddate;
	Date endDate;
	String gender;
	String season;
	String tournamentName;
	String templateName;
	String country;
	String name;
	Integer countryId;
	Integer tournamentTemplateId;
	
	List<LeaderBoardItem> golfLeaderBoard = new ArrayList<LeaderBoardItem>();
	
	Integer templateId;
	
	private boolean checked;
	
	private int order;

	/**
	 * Starts as the shared immutable empty list, so callers must assign a new list rather than add
	 * to this one.
	 */
	public List<TournamentOdd> oddList = Collections.emptyList();
	
	public List<LeaderBoardItem> getGolfLeaderBoard() {
		return golfLeaderBoard;
	}

	public void setGolfLeaderBoard(List<LeaderBoardItem> golfLeaderBoard) {
		this.golfLeaderBoard = golfLeaderBoard;
	}

	public List<Property> getProperties() {
		return properties;
	}

	public void setProperties(List<Property> properties) {
		this.properties = properties;
	}	
	
	/**
	 * Prefers templateId and falls back to tournamentTemplateId only when templateId is null;
	 * returns null when both are null.
	 */
	public Integer getTemplateId() {
		if(templateId == null){
			if(tournamentTemplateId != null){
				return tournamentTemplateId;
			}
		}
		
		return templateId;
	}

	public void setTemplateId(Integer templateId) {
		this.templateId = templateId;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startDate) {
		this.startdate = startDate;
	}
	
	public String getSeason() {
		return season;
	}

	public void setSeason(String season) {
		this.season = season;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * Returns name, or tournamentName when name is null; getTournamentName mirrors this with the
	 * preference reversed.
	 */
	public String getName() {
		if(name == null){
			if(tournamentName != null){
				return tournamentName;
			}
		}
		
		return name;
	}
	public String getTournamentName() {
		if(tournamentName == null){
			if(name != null){
				return name;
			}
		}
		return tournamentName;
	}

	public void setTournamentName(String tournamentName) {
		this.tournamentName = tournamentName;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String endDate) {
		this.enddate = endDate;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}
	
	/**
	 * One-based day of the tournament while it is live, otherwise -1. For example, 30 hours after
	 * start midnight is 108000000 ms, which divided by 86400000 gives 1, plus 1 makes day 2.
	 */
	public int getGolfDay() {
		int days = -1;
		
		if(isLive()) {
			long msecs = new Date().getTime() - getStartDateAsDate().getTime();
			days = (int)msecs / (1000*60*60*24) + 1;
		}
		
		return days;
	}
	
	/**
	 * Both dates are cut to midnight, so the difference is whole days, and the +1 counts the end
	 * day itself: a Thursday-to-Sunday event gives 3 + 1 = 4.
	 */
	public int getGolfDaysCount() {
		long msecs = getEndDateAsDate().getTime() - getStartDateAsDate().getTime();
		int days = (int)msecs / (1000*60*60*24) + 1;
		return days;
	}
	
	/**
	 * Live from start midnight until the end day has fully passed, as bounded by isComming and
	 * isFinished.
	 */
	public boolean isLive() {
		return !isComming() && !isFinished();
	}
	
	public boolean isOld(){
		// 5 * 1000 * 60 * 60 * 24 is 432000000 ms, or five days, which fits in an int; a
		// tournament is old when its end day lies more than five days back.
		Date now = new Date(new Date().getTime() - 5 * 1000 * 60 * 60 * 24);
		return getEndDateAsDate().before(now);
	}

	public boolean isFar(){
		// A tournament is far when its start day lies more than five days ahead of now.
		Date now = new Date(new Date().getTime() + 5 * 1000 * 60 * 60 * 24);
		return getStartDateAsDate().after(now);
	}

	
	public boolean isComming() {
		Date now = new Date();
		return getStartDateAsDate().after(now);
	}
	
	public boolean isFinished() {
		Date now = new Date();
		// The end date is midnight of the last day, so one day is added: a tournament ending on
		// Sunday counts as finished only from Monday midnight.
		Date finish = new Date(getEndDateAsDate().getTime() + 1000 * 60 * 60 * 24);
		return finish.before(now);
	}
	
	public Date getStartDateAsDate(){
		// The cached value is returned even when it came from the fallback, so a failed parse is
		// not retried.
		if (startDate != null) return startDate;
		
		// Parsed once and cached; falls back to a date five years back on parse errors.
		try{
			// The pattern and the server time offset come from server-configured resources; a
			// NumberFormatException from these lookups or from the conversion leads to the same
			// fallback as a parse failure.
			String parsePattern = StandardApplication.getServerString(R.string.parse_tournament_date_pattern);
			Integer parseOffset = StandardApplication.getServerInteger(R.integer.parse_tournament_date_offset);
			
			startDate = DateTimeUtils.convertTimeFromServerTZToLocalTZ(getStartdate(), parsePattern, parseOffset.intValue());
			// Dropping the time of day makes start and end compare as whole local days.
			startDate = truncateDateToDay(startDate);
		}
		catch(NumberFormatException e){
			startDate = new Date();
			// Moving the fallback five years back makes the status checks treat it as long past.
			startDate.setYear(startDate.getYear() - 5);
		}
		catch (ParseException e) {
			startDate = new Date();
			startDate.setYear(startDate.getYear() - 5);
		}
		return startDate;
	}
	
	/**
	 * Applies the same lazy parse, truncation and five-year fallback as getStartDateAsDate to the
	 * end string.
	 */
	public Date getEndDateAsDate() throws NullPointerException {
		if (endDate != null) return endDate; 
			
		// Parsed once and cached; falls back to a date five years back on parse errors.
		try{
			String parsePattern = StandardApplication.getServerString(R.string.parse_tournament_date_pattern);
			Integer parseOffset = StandardApplication.getServerInteger(R.integer.parse_tournament_date_offset);

			endDate = DateTimeUtils.convertTimeFromServerTZToLocalTZ(getEnddate(), parsePattern, parseOffset.intValue());
			endDate = truncateDateToDay(endDate);
		}
		catch(NumberFormatException e){
			endDate = new Date();
			endDate.setYear(endDate.getYear() - 5);
		}
		catch (ParseException e) {
			endDate = new Date();
			endDate.setYear(endDate.getYear() - 5);
		}
		return endDate;
	}
	
	/**
	 * Formats both days with the server-supplied display pattern as "start - end"; any exception
	 * leaves the empty string.
	 */
	public String getTournamentDateStr(){
		
		String date = "";
		
		try{
			Date startDate = getStartDateAsDate();
			Date endDate = getEndDateAsDate();
			
			String pattern = StandardApplication.getServerString(R.string.golf_display_dates_format);
			date = DateFormat.format(pattern, startDate) + " - " + DateFormat.format(pattern, endDate);
		}
		catch(Exception e){
		}
		
		return date;
	}
	
	/**
	 * Uses the default Calendar time zone, so the result is local midnight.
	 */
	protected Date truncateDateToDay(Date date){
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		return cal.getTime();
	}

    @Override
    public int compareTo(Tournament another) {
        // Compares the raw start strings with the arguments swapped, which gives reverse string
        // order; both start strings must be non-null.
        return another.getStartdate().compareTo(getStartdate());
    }

	public String getCountryName() {
		return country;
	}
	
	public void setCountry(String country) {
		this.country = country;
	}

	public Integer getCountryId() {
		return countryId;
	}

	public void setCountryId(Integer countryId) {
		this.countryId = countryId;
	}
	
	/**
	 * Returns the value of the first property whose name equals the argument, or an empty string
	 * when none matches.
	 */
	public String getPropertyString(String includeClassField) {
        for (Property property : properties) {
             if (property.getName().equals(includeClassField)) {
                   return property.getValue();
             }
       }
       return "";
	}
	
	public CharSequence getStartDateShort(){
		// Fixed pattern of day and abbreviated month, such as "05 Mar", whatever the server
		// display pattern is.
		return DateFormat.format("dd MMM", getStartDateAsDate());
	}

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

	/**
	 * Plain flags set by callers; no other method here reads checked or order.
	 */
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
