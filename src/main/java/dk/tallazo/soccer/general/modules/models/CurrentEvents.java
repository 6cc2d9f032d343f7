/*
 * Wraps a list of SoccerEvent items under a field named datalist, reachable directly or through
 * its accessors.
 */
package dk.tallazo.soccer.general.modules.models;

import java.util.List;

public class CurrentEvents {

    public List<SoccerEvent> datalist;

    public List<SoccerEvent> getDatalist() {
        return datalist;
    }

    public void setDatalist(List<SoccerEvent> datalist) {
        this.datalist = datalist;
    }
}
