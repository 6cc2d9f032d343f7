/*
 * Serializable holder of a competition's id and start date, so it can be passed whole as a Bundle
 * or Intent extra. startDate stays null until it is set.
 */
package dk.tallazo.soccer.general.pg.competition.model.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * A competition (season), one ad of the competition search. Its rounds are CompetitionRound.
 */
public class Competition implements Serializable {
    private int id;
    private Date startDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
}
