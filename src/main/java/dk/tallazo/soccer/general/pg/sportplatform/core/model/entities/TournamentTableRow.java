package dk.tallazo.soccer.general.pg.sportplatform.core.model.entities;

import dk.tallazo.soccer.general.modules.models.TournamentTableRecord;

/**
 * One row of a tournament table: the soccer app's TournamentTableRecord.
 */
public class TournamentTableRow extends TournamentTableRecord {

}
