/*
 * Wraps a list of TeamParticipant items under a field named datalist, with matching accessors.
 */
package dk.tallazo.soccer.general.modules.models;

import java.util.List;

public class TeamParticipants {

    public List<TeamParticipant> datalist;

    public List<TeamParticipant> getDatalist() {
        return datalist;
    }

    public void setDatalist(List<TeamParticipant> datalist) {
        this.datalist = datalist;
    }
}
