/*
 * Has the same wiring as BettingSlipDAOImpl: it extends the shared-preference singleton base,
 * passes the context up, and reports BettingSlip through getAEntityClass.
 */
package dk.tallazo.soccer.general.pg.betting.dao.impl;

import android.content.Context;

import dk.tallazo.soccer.general.pg.betting.dao.IBettingSlipDAO;
import dk.tallazo.soccer.general.pg.betting.model.entities.BettingSlip;
import dk.tallazo.soccer.general.pg.v2.model.dao.impl.DAOSingletonSharedPreferenceImpl;

/**
 * DAO for {@link BettingSlip}
 */
public class CompetitionBettingSlipDAOImpl extends DAOSingletonSharedPreferenceImpl<BettingSlip, Long> implements IBettingSlipDAO {

    public CompetitionBettingSlipDAOImpl(Context context) {
        super(context);
    }

    @Override
    public Class<?> getAEntityClass() {
        return BettingSlip.class;
    }
}
