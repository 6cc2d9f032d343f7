/*
 * Wraps a list of EventIncident items under a field named datalist, with matching accessors.
 */
package dk.tallazo.soccer.general.modules.models;

import java.util.List;

public class EventIncidents {

    public List<EventIncident> datalist;

    public List<EventIncident> getDatalist() {
        return datalist;
    }

    public void setDatalist(List<EventIncident> datalist) {
        this.datalist = datalist;
    }
}
