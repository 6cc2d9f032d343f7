/*
 * Serializable holder for one betting odds entry tied to an event and a participant, filled and
 * read only through its getters and setters. The class has no logic of its own, so every field
 * keeps whatever value was last set and starts at 0 or null.
 */
package dk.tallazo.soccer.general.modules.models;

import java.io.Serializable;

public class Bets implements Serializable {
    /**
     * Plain int, so an entry that was never given an event id reads as 0 rather than null.
     */
    int eventId;
    String subtype;
    String oddsType;
    int odds_providerFK;
    int participantId;
    String eventName;
    /**
     * The odds are held as text exactly as supplied; nothing here parses or checks them, so
     * callers must convert them to a number themselves.
     */
    String odds;
    /**
     * Stored as a bare int with no constants defined in this class; the meaning of each value is
     * left to the code that sets and reads it.
     */
    int homeAway;

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getOddsType() {
        return oddsType;
    }

    public void setOddsType(String oddsType) {
        this.oddsType = oddsType;
    }

    public int getOdds_providerFK() {
        return odds_providerFK;
    }

    public void setOdds_providerFK(int odds_providerFK) {
        this.odds_providerFK = odds_providerFK;
    }

    public int getParticipantId() {
        return participantId;
    }

    public void setParticipantId(int participantId) {
        this.participantId = participantId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getOdds() {
        return odds;
    }

    public void setOdds(String odds) {
        this.odds = odds;
    }

    public int getHomeAway() {
        return homeAway;
    }

    public void setHomeAway(int homeAway) {
        this.homeAway = homeAway;
    }
}
