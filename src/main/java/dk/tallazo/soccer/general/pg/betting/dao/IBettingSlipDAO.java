package dk.tallazo.soccer.general.pg.betting.dao;

import dk.tallazo.soccer.general.pg.betting.model.entities.BettingSlip;
import dk.tallazo.soccer.general.pg.v2.model.dao.ISingletonDAO;

/**
 * <p>
 * Interface for all {@link BettingSlip} inherited DAOs
 */
public interface IBettingSlipDAO extends ISingletonDAO<BettingSlip, Long> {
}
