/*
 * Holds one named statistic with a home-side value and an away-side value, as a row for an
 * adapter.
 */
package dk.tallazo.soccer.general.modules.soccereventstaticstic;

public class StatisticsItemsForAdapter
{
    Integer valueHome;
    Integer valueAway;
    String name;

    /**
     * Both values start at 0 so a side with no data shows zero instead of null; name stays null
     * until it is set.
     */
    public StatisticsItemsForAdapter()
    {
        valueHome = 0;
        valueAway = 0;
    }

    public Integer getValueHome()
    {
        return valueHome;
    }

    public void setValueHome(Integer valueHome)
    {
        this.valueHome = valueHome;
    }

    public Integer getValueAway()
    {
        return valueAway;
    }

    public void setValueAway(Integer valueAway)
    {
        this.valueAway = valueAway;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return "StatisticsItemsForAdapter  [" +
                "\n\tvalueHome=" + valueHome +
                "\n\tvalueAway=" + valueAway +
                "\n\tname=" + name +
                "\n]";
    }
}
