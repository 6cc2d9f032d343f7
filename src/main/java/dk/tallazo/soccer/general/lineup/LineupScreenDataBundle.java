package dk.tallazo.soccer.general.lineup;

import dk.tallazo.soccer.general.modules.models.EventIncidents;

/**
 * bundle of data used across this module only.
 *
 */
public class LineupScreenDataBundle {

    /**
     * Each field is null when its response processor returns null.
     */
    public LineupResponse lineupHome;
    public LineupResponse lineupAway;
    public EventIncidents incidents;
}
