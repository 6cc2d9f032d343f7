package dk.tallazo.soccer.general.lineup;

import java.util.List;

/**
 * holds the json data to be parsed by gson
 *
 */
public class LineupResponse {
    /**
     * Gson leaves this null when the JSON has no "datalist" member.
     */
    public List<LineupEntity> datalist;
}
