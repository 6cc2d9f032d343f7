/*
 * Wraps a list of EventResult items in a datalist field, with matching accessors.
 */
package dk.tallazo.soccer.general.modules.models;

import java.util.List;

public class EventResults {

    public List<EventResult> datalist;

    public List<EventResult> getDatalist() {
        return datalist;
    }

    public void setDatalist(List<EventResult> datalist) {
        this.datalist = datalist;
    }
}
