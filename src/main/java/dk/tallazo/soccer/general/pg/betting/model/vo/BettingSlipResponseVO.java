/*
 * Wraps a single BettingSlip behind a getter and setter, so a response carries exactly one slip.
 */
package dk.tallazo.soccer.general.pg.betting.model.vo;

import dk.tallazo.soccer.general.pg.betting.model.entities.BettingSlip;

public class BettingSlipResponseVO {

    private BettingSlip bettingSlip;

    public BettingSlip getBettingSlip() {
        return bettingSlip;
    }

    public void setBettingSlip(BettingSlip bettingSlip) {
        this.bettingSlip = bettingSlip;
    }
}
