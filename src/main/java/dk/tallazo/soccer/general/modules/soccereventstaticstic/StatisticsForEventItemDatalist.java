/*
 * Top-level object that Gson fills from the statistics reply; datalist stays null when the reply
 * has no datalist key.
 */
package dk.tallazo.soccer.general.modules.soccereventstaticstic;

import java.util.List;

public class StatisticsForEventItemDatalist
{
    public List<StatisticsForEventItem> datalist;

    public List<StatisticsForEventItem> getDatalist()
    {
        return datalist;
    }

    public void setDatalist(List<StatisticsForEventItem> datalist)
    {
        this.datalist = datalist;
    }
}
