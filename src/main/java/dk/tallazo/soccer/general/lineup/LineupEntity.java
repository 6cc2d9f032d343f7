/*
 * Plain record for one lineup row, filled by Gson, whose fields can be copied into another
 * instance, as PlayerWithItsIncidents does.
 */
package dk.tallazo.soccer.general.lineup;

import java.io.Serializable;

/**
 * holds data to be parsed by gson
 * 
 */
public class LineupEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int TYPEFK_GOALKEEPER = 1;
    public static final int TYPEFK_DEFFENDER = 2;
    public static final int TYPEFK_MIDDLEFIELDER = 3;
    public static final int TYPEFK_STRIKER = 4;
    public static final int TYPEFK_SUBSTITUTE = 5;

    public String countryName;
    public int enet_pos;
    public int lineup_typeFK;
    public String name;

    public long participantFK;
    public int pos;
    public int shirt_number;

    /**
     * Copies each of the seven fields by plain assignment, so a field added to the class must be
     * added here too; a null entity throws NullPointerException.
     */
    public void copyFrom(LineupEntity entity) {
        countryName = entity.countryName;
        enet_pos = entity.enet_pos;
        lineup_typeFK = entity.lineup_typeFK;
        name = entity.name;
        participantFK = entity.participantFK;
        pos = entity.pos;
        shirt_number = entity.shirt_number;
    }
}
