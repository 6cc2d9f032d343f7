/*
 * Serializable pair of a result code and a text value, tagged with an event participant id.
 * SoccerEvent holds one of these for the home side and one for the away side, and reads getValue
 * as that side's score.
 */
package dk.tallazo.soccer.general.modules.models;

import java.io.Serializable;

public class EventResult implements Serializable {

    private static final long serialVersionUID = 1L;

    String result_code;
    /**
     * Kept as text; the score methods in SoccerEvent insert it into output strings as it stands
     * and never parse it.
     */
    String value;
    Integer epId;

    public EventResult() {

    }

    public String getResult_code() {
        return result_code;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getEpId() {
        return epId;
    }

    public void setEpId(Integer epId) {
        this.epId = epId;
    }

    @Override
    public String toString() {
        final StringBuilder strBld = new StringBuilder("EventResult  [\n");
        strBld.append("\tresult_code=");
        strBld.append(result_code);
        strBld.append("\n");
        strBld.append("\tvalue=");
        strBld.append(value);
        strBld.append("\n");
        strBld.append("\tepId=");
        strBld.append(epId);
        strBld.append("\n");
        strBld.append("]");
        return strBld.toString();
    }

}
