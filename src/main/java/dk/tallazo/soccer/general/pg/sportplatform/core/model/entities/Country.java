package dk.tallazo.soccer.general.pg.sportplatform.core.model.entities;

import dk.tallazo.soccer.general.modules.models.TournamentsInCountry;

/**
 * A country with its tournaments, as the tournament call lists them: the soccer app's
 * TournamentsInCountry.
 */
public class Country extends TournamentsInCountry {

}
