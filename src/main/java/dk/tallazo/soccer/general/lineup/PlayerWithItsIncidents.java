/*
 * Combines one lineup row with the match incidents that belong to that player and a shirt drawable
 * resource id, for display in list rows. The constructor copies the row and then filters the
 * incident list, and a static helper sets a row's icons and goal count from the filtered list. The
 * class is Serializable so a list of players can be carried in a Bundle, as the bench dialog reads
 * it.
 */
package dk.tallazo.soccer.general.lineup;

import android.widget.ImageView;
import android.widget.TextView;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.soccer.general.modules.models.EventIncident;
import dk.tallazo.soccer.general.modules.models.EventIncidents;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlayerWithItsIncidents extends LineupEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = PlayerWithItsIncidents.class.getSimpleName();

    public List<EventIncident> incidents;

    public int shirtDrawable;

    /**
     * copyFrom must run before findMyIncidents, because the matching reads participantFK and name
     * from the copied row.
     */
    public PlayerWithItsIncidents(LineupEntity entity, EventIncidents inIncidents, final int shirtDrawable) {
        copyFrom(entity);
        findMyIncidents(inIncidents);
        this.shirtDrawable = shirtDrawable;
    }

    /**
     * from custom model build list of incidents
     *
     * @param inIncidents
     *            holder of the incidents in the given match
     */
    public void findMyIncidents(final EventIncidents inIncidents) {
        // The list is replaced on every call, so repeated calls do not pile up; a null holder or
        // null datalist leaves it empty.
        incidents = new ArrayList<EventIncident>();

        if (inIncidents != null && inIncidents.datalist != null) {

            for (EventIncident eventIncident : inIncidents.datalist) {
                if (eventIncident != null && eventIncident.getParticipantId() != null) {
                    // The long participantFK is compared with the int value of the incident's
                    // participant id.
                    if (this.participantFK == eventIncident.getParticipantId().intValue()) {
                        incidents.add(eventIncident);
                    }
                    // substitution incidents (20, 32) are also matched by the substituted person's name
                    if ((eventIncident.getIncident_typeFK().equals(EventIncident.INCIDENTTYPE_SUBSTITUTION_IN) || eventIncident
                            .getIncident_typeFK().equals(EventIncident.INCIDENTTYPE_SUBSTITUTION_OUT))) {
                        // A substitution incident whose participant id also matched is added a
                        // second time here; a null name throws once a substitution incident is
                        // reached.
                        if (this.name.equals(eventIncident.getC_SubPerson())) {
                            incidents.add(eventIncident);
                        }
                    }
                }
            }
        }
    }

    /**
     * Every incident overwrites the icon of its slot: goal types go left, card types go right and
     * substitutions go to the switch icon, so the last incident of each kind wins. Example: goal,
     * yellow card, goal gives the goal icon left, the yellow card icon right and goals text "2".
     * playerIncidents must not be null.
     */
    public static void setPlayerIncidentIcons(final List<EventIncident> playerIncidents,
            final ImageView leftPitchIco,
            ImageView rightPitchIco,
            final ImageView switchPitchIco,
            final TextView goals) {

        for (EventIncident incident : playerIncidents) {

            LogWrapper.w(TAG, "incident = " + incident);

            switch (incident.getIncident_typeFK()) {
                case EventIncident.INCIDENTTYPE_GOAL:
                case EventIncident.INCIDENTTYPE_PENALTYGOAL:
                case EventIncident.INCIDENTTYPE_OWNGOAL:
                case EventIncident.INCIDENTTYPE_GOAL2:
                    leftPitchIco.setImageResource(EventIncident.getIncidentIconId(incident.getIncident_typeFK()));
                    break;
                case EventIncident.INCIDENTTYPE_YELLOWCARD:
                case EventIncident.INCIDENTTYPE_SECONDYELLOWCARD:
                case EventIncident.INCIDENTTYPE_REDCARD:
                    rightPitchIco.setImageResource(EventIncident.getIncidentIconId(incident.getIncident_typeFK()));
                    break;
                case EventIncident.INCIDENTTYPE_SUBSTITUTION_IN:
                    switchPitchIco
                            .setImageResource(EventIncident.getIncidentIconId(incident.getIncident_typeFK()));
                    LogWrapper.w(TAG, "INCIDENTTYPE_SUBSTITUTION_IN");
                    break;
                case EventIncident.INCIDENTTYPE_SUBSTITUTION_OUT:
                    switchPitchIco
                            .setImageResource(EventIncident.getIncidentIconId(incident.getIncident_typeFK()));
                    LogWrapper.w(TAG, "INCIDENTTYPE_SUBSTITUTION_OUT");
                    break;
                default:
                    break;
            }
        }

        // Incidents of the four goal types are counted, and the text is set only once the count
        // passes one, so for zero or one goal the TextView keeps whatever it already held.
        Integer goalsCount = 0;
        for (EventIncident incident : playerIncidents) {
            Integer iType = incident.getIncident_typeFK();
            if (iType.equals(EventIncident.INCIDENTTYPE_GOAL)
                    || iType.equals(EventIncident.INCIDENTTYPE_PENALTYGOAL)
                    || iType.equals(EventIncident.INCIDENTTYPE_OWNGOAL)
                    || iType.equals(EventIncident.INCIDENTTYPE_GOAL2)) {
                ++goalsCount;
            }

            if (goalsCount > 1) {
                goals.setText(goalsCount.toString());
            }

        }
    }
}
