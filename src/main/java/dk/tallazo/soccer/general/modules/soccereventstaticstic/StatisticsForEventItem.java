/*
 * Holds one entry of the event statistics that StatisticsForEventResponseProcessor builds with
 * Gson as an element of StatisticsForEventItemDatalist.datalist. Gson matches JSON keys to these
 * field names, so renaming a field such as yellow_cards stops that value from being filled. Every
 * count is an Integer, so a key missing from the reply leaves its field null rather than 0. The
 * getters and setters only read and write the fields, and toString gives a multi-line dump for
 * logging.
 */
package dk.tallazo.soccer.general.modules.soccereventstaticstic;

public class StatisticsForEventItem
{
    /**
     * The fields are package-private, so other classes in this package can reach them without the
     * accessors; Gson sets them by reflection in either case.
     */
    Integer rank;
    Integer participantId;
    Integer shoton;
    Integer crosses;
    Integer yellow_cards;
    Integer red_cards;
    Integer blocked_shots;
    /**
     * name is the only text field; all the others are boxed integer counts or ids.
     */
    String name;
    Integer offside;
    Integer foulcommit;
    Integer corner;
    Integer shotoff;
    Integer counter;
    Integer throwin;
    Integer possession;

    @Override
    public String toString()
    {
        // Each field goes on its own tab-indented line, and null fields print as the word null, so
        // a logged dump shows which keys the reply lacked.
        return "StatisticsForEventItem  [" +
                "\n\trank=" + rank +
                "\n\tparticipantId=" + participantId +
                "\n\tshoton=" + shoton +
                "\n\tcrosses=" + crosses +
                "\n\tyellow_cards=" + yellow_cards +
                "\n\tred_cards=" + red_cards +
                "\n\tblocked_shots=" + blocked_shots +
                "\n\tname=" + name +
                "\n\toffside=" + offside +
                "\n\tfoulcommit=" + foulcommit +
                "\n\tcorner=" + corner +
                "\n\tshotoff=" + shotoff +
                "\n\tcounter=" + counter +
                "\n\tthrowin=" + throwin +
                "\n\tpossession=" + possession +
                "\n]";
    }

    /**
     * Getters return the boxed value as stored. Unboxing a null, as in int r = getRank(), throws
     * NullPointerException, so code that compares or sums these counts needs a null check first.
     */
    public Integer getRank()
    {
        return rank;
    }

    public void setRank(Integer rank)
    {
        this.rank = rank;
    }

    public Integer getParticipantId()
    {
        return participantId;
    }

    public void setParticipantId(Integer participantId)
    {
        this.participantId = participantId;
    }

    public Integer getShoton()
    {
        return shoton;
    }

    public void setShoton(Integer shoton)
    {
        this.shoton = shoton;
    }

    public Integer getCrosses()
    {
        return crosses;
    }

    public void setCrosses(Integer crosses)
    {
        this.crosses = crosses;
    }

    public Integer getYellow_cards()
    {
        return yellow_cards;
    }

    public void setYellow_cards(Integer yellow_cards)
    {
        this.yellow_cards = yellow_cards;
    }

    public Integer getRed_cards()
    {
        return red_cards;
    }

    public void setRed_cards(Integer red_cards)
    {
        this.red_cards = red_cards;
    }

    public Integer getBlocked_shots()
    {
        return blocked_shots;
    }

    public void setBlocked_shots(Integer blocked_shots)
    {
        this.blocked_shots = blocked_shots;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Integer getOffside()
    {
        return offside;
    }

    public void setOffside(Integer offside)
    {
        this.offside = offside;
    }

    public Integer getFoulcommit()
    {
        return foulcommit;
    }

    public void setFoulcommit(Integer foulcommit)
    {
        this.foulcommit = foulcommit;
    }

    public Integer getCorner()
    {
        return corner;
    }

    public void setCorner(Integer corner)
    {
        this.corner = corner;
    }

    public Integer getShotoff()
    {
        return shotoff;
    }

    public void setShotoff(Integer shotoff)
    {
        this.shotoff = shotoff;
    }

    public Integer getCounter()
    {
        return counter;
    }

    public void setCounter(Integer counter)
    {
        this.counter = counter;
    }

    public Integer getThrowin()
    {
        return throwin;
    }

    public void setThrowin(Integer throwin)
    {
        this.throwin = throwin;
    }

    public Integer getPossession()
    {
        return possession;
    }

    public void setPossession(Integer possession)
    {
        this.possession = possession;
    }
}
