/*
 * Binds the shared-preference singleton DAO base to BettingSlip entities keyed by Long; the
 * context goes to the base class, and getAEntityClass reports the stored entity type.
 */
package dk.tallazo.soccer.general.pg.betting.dao.impl;

import android.content.Context;

import dk.tallazo.soccer.general.pg.betting.dao.IBettingSlipDAO;
import dk.tallazo.soccer.general.pg.betting.model.entities.BettingSlip;
import dk.tallazo.soccer.general.pg.v2.model.dao.impl.DAOSingletonSharedPreferenceImpl;

/**
 * <p>
 * DAO class for {@link BettingSlip}
 */
public class BettingSlipDAOImpl extends DAOSingletonSharedPreferenceImpl<BettingSlip, Long>
        implements IBettingSlipDAO {

    public BettingSlipDAOImpl(Context context) {
        super(context);
    }

    @Override
    public Class<?> getAEntityClass() {
        return BettingSlip.class;
    }
}
