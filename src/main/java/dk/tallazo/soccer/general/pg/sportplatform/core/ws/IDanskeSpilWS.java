/*
 * Source of game odds: either the single most popular entry or a list of them.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.ws;

import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.GameOddsInfo;

import java.util.List;

public interface IDanskeSpilWS {

	public GameOddsInfo getMostPopularGameOddInfo();

	public List<GameOddsInfo> getListOfMostPopularGameOddInfo();

}
