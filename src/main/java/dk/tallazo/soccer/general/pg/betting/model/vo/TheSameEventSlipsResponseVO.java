/*
 * Carries a list of BettingSlip objects with a result size; both fields are public and also have
 * accessors, so callers may read or write them either way.
 */
package dk.tallazo.soccer.general.pg.betting.model.vo;

import dk.tallazo.soccer.general.pg.betting.model.entities.BettingSlip;

import java.util.List;

public class TheSameEventSlipsResponseVO {

    public List<BettingSlip> bettingSlips;
    public Integer resultSize;

    public List<BettingSlip> getBettingSlips() {
        return bettingSlips;
    }

    public void setBettingSlips(List<BettingSlip> bettingSlips) {
        this.bettingSlips = bettingSlips;
    }

    public Integer getResultSize() {
        return resultSize;
    }

    public void setResultSize(Integer resultSize) {
        this.resultSize = resultSize;
    }
}
