/*
 * Serializable, cloneable record of one match incident, such as a goal, a card or a substitution.
 * Its numeric type id is matched against the INCIDENTTYPE constants by the static
 * getIncidentIconId to choose a drawable resource. SoccerEvent keeps these records in a map keyed
 * by getId, so the id decides their order there. Its toString gives a multi-line dump of every
 * field for logging.
 */
package dk.tallazo.soccer.general.modules.models;

import dk.tallazo.soccer.general.R;

import java.io.Serializable;

public class EventIncident implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * Type ids compared against incident_typeFK; several different ids are treated as the same
     * kind of incident when an icon is chosen.
     */
    public static final int INCIDENTTYPE_GOAL = 7;
    public static final int INCIDENTTYPE_GOAL2 = 12;
    public static final int INCIDENTTYPE_YELLOWCARD = 14;
    public static final int INCIDENTTYPE_SECONDYELLOWCARD = 15;
    public static final int INCIDENTTYPE_REDCARD = 16;
    public static final int INCIDENTTYPE_PENALTYGOAL = 8;
    public static final int INCIDENTTYPE_OWNGOAL = 10;
    public static final int INCIDENTTYPE_SUBSTITUTION_IN = 20;
    public static final int INCIDENTTYPE_SUBSTITUTION_OUT = 32;

    Integer id;
    Integer eventFK;
    Integer event_participantsFK;
    Integer n_ActionSet;
    Integer n_ActionCode;
    String incident_code;
    Integer elapsed;
    String name;
    String c_SubPerson;
    Integer participantId;
    /**
     * Holds one of the INCIDENTTYPE ids; getIncidentIconId turns it into an icon.
     */
    Integer incident_typeFK; // based on static id's

    @Override
    public String toString() {
        // Each field is written on its own tab-indented line, and a null field prints as "null".
        final StringBuilder strBld = new StringBuilder("EventIncident  [\n");
        strBld.append("\tid=");
        strBld.append(id);
        strBld.append("\n");
        strBld.append("\teventFK=");
        strBld.append(eventFK);
        strBld.append("\n");
        strBld.append("\tevent_participantsFK=");
        strBld.append(event_participantsFK);
        strBld.append("\n");
        strBld.append("\tn_ActionSet=");
        strBld.append(n_ActionSet);
        strBld.append("\n");
        strBld.append("\tn_ActionCode=");
        strBld.append(n_ActionCode);
        strBld.append("\n");
        strBld.append("\tincident_code=");
        strBld.append(incident_code);
        strBld.append("\n");
        strBld.append("\telapsed=");
        strBld.append(elapsed);
        strBld.append("\n");
        strBld.append("\tname=");
        strBld.append(name);
        strBld.append("\n");
        strBld.append("\tc_SubPerson=");
        strBld.append(c_SubPerson);
        strBld.append("\n");
        strBld.append("\tparticipantId=");
        strBld.append(participantId);
        strBld.append("\n");
        strBld.append("\tincident_typeFK=");
        strBld.append(incident_typeFK);
        strBld.append("\n");
        strBld.append("]");
        return strBld.toString();
    }

    public EventIncident() {

    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getEventFK() {
        return eventFK;
    }

    public void setEventFK(Integer eventFK) {
        this.eventFK = eventFK;
    }

    public Integer getEvent_participantsFK() {
        return event_participantsFK;
    }

    public void setEvent_participantsFK(Integer event_participantsFK) {
        this.event_participantsFK = event_participantsFK;
    }

    public Integer getN_ActionSet() {
        return n_ActionSet;
    }

    public void setN_ActionSet(Integer n_ActionSet) {
        this.n_ActionSet = n_ActionSet;
    }

    public Integer getN_ActionCode() {
        return n_ActionCode;
    }

    public void setN_ActionCode(Integer n_ActionCode) {
        this.n_ActionCode = n_ActionCode;
    }

    public String getIncident_code() {
        return incident_code;
    }

    public void setIncident_code(String incident_code) {
        this.incident_code = incident_code;
    }

    public Integer getElapsed() {
        return elapsed;
    }

    public void setElapsed(Integer elapsed) {
        this.elapsed = elapsed;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getC_SubPerson() {
        return c_SubPerson;
    }

    public void setC_SubPerson(String c_SubPerson) {
        this.c_SubPerson = c_SubPerson;
    }

    public Integer getParticipantId() {
        return participantId;
    }

    public void setParticipantId(Integer participantId) {
        this.participantId = participantId;
    }

    public Integer getIncident_typeFK() {
        return incident_typeFK;
    }

    public void setIncident_typeFK(Integer incident_typeFK) {
        this.incident_typeFK = incident_typeFK;
    }

    /**
     * The Integer argument is unboxed by the switch, so passing null throws a
     * NullPointerException. The result is 0 for any id that no case matches, which callers can
     * test to mean "no icon". For example 10 (own goal) and 8 (penalty goal) both give the goal
     * icon, while 32 (substitution out) gives the same switch icon as 20.
     */
    public static int getIncidentIconId(Integer incidentTypeId) {
        int inRes = 0;

        switch (incidentTypeId) {
            case INCIDENTTYPE_GOAL:
            case INCIDENTTYPE_OWNGOAL:
            case INCIDENTTYPE_PENALTYGOAL:
            case INCIDENTTYPE_GOAL2:
                inRes = R.drawable.ic_pitch_goal;
                break;

            case INCIDENTTYPE_YELLOWCARD:
                inRes = R.drawable.ic_pitch_yellow_card;
                break;

            case INCIDENTTYPE_SECONDYELLOWCARD:
                inRes = R.drawable.ic_pitch_yellowred;
                break;

            case INCIDENTTYPE_REDCARD:
                inRes = R.drawable.ic_pitch_red_card;
                break;

            case INCIDENTTYPE_SUBSTITUTION_IN:
                inRes = R.drawable.ic_matchdetails_switch;
                break;

            case INCIDENTTYPE_SUBSTITUTION_OUT:
                inRes = R.drawable.ic_matchdetails_switch;
                break;

            // Unknown type ids leave inRes at 0.
            default:
                break;
        }

        return inRes;
    }

    /**
     * Object.clone is allowed here only because the class implements Cloneable. The copy is
     * shallow, but every field is an Integer or a String, which cannot be changed in place, so the
     * copy and the original do not affect each other.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
