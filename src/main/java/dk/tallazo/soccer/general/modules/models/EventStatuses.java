/*
 * Wraps a list of EventStatus items under a field named datalist, with matching accessors.
 */
package dk.tallazo.soccer.general.modules.models;

import java.util.List;

public class EventStatuses {

    public List<EventStatus> datalist;

    public List<EventStatus> getDatalist() {
        return datalist;
    }

    public void setDatalist(List<EventStatus> datalist) {
        this.datalist = datalist;
    }
}
