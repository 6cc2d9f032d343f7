/*
 * Wraps a list of BettingSlip objects behind a getter and setter; the setter keeps the given list
 * reference as is.
 */
package dk.tallazo.soccer.general.pg.betting.model.vo;

import dk.tallazo.soccer.general.pg.betting.model.entities.BettingSlip;

import java.util.List;

public class BettingSlipsResponseVO {

    private List<BettingSlip> bettingSlips;

    public List<BettingSlip> getBettingSlips() {
        return bettingSlips;
    }

    public void setBettingSlips(List<BettingSlip> bettingSlips) {
        this.bettingSlips = bettingSlips;
    }
}
