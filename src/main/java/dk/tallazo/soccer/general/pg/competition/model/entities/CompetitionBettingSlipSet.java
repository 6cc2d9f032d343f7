/*
 * Extends a betting slip set so that its string form also carries the odds of every outcome of its
 * event, and reads such odds back out of a slip's text. toString appends a comma and then
 * "teamId=odds" pairs separated by semicolons: home, then draw under id 0 unless the event is
 * tennis, then away. The static helpers read the slip's text as pairs of that same semicolon and
 * equals shape. They prefer the slip's own odds when the asked team is the slip's chosen team.
 */
package dk.tallazo.soccer.general.pg.competition.model.entities;

import dk.tallazo.soccer.general.pg.betting.model.entities.BettingSlipSet;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Event;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Odd;

public class CompetitionBettingSlipSet extends BettingSlipSet {

    @Override
    public String toString() {
        return super.toString() + getOtherOddData();
    }
    
    /**
     * Builds the pair list from the event, which must be non-null because it is used without a
     * check. With home 12 at 1.5, draw 2.0 and away 7 at 3.1 this gives ",12=1.5;0=2.0;7=3.1"; for
     * tennis the draw pair is left out, giving ",12=1.5;7=3.1".
     */
    private String getOtherOddData() {
        StringBuilder sb = new StringBuilder();
        sb.append(',');
        Event ev = getEvent(); 
        
        int teamId = ev.getHomeId();
        Odd odd = ev.getHomeOdd();
        writeOdd(sb, teamId, odd);
        sb.append(';');
        
        if (!ev.isTennis()) {
            teamId = 0;
            odd = ev.getDrawOdd();
            writeOdd(sb, teamId, odd);
            sb.append(';');
            
        }
        
        teamId = ev.getAwayId();
        odd = ev.getAwayOdd();
        writeOdd(sb, teamId, odd);
        
        
        return sb.toString();
    }

    protected void writeOdd(StringBuilder sb, int teamId, Odd odd) {
        sb.append(teamId); 
        sb.append("="); 
        sb.append(odd.getOdds());
    }

    @Override
    public int getEventId() {
        // Keeps the id already set, and the parent's answer when there is no event; only an unset
        // id with an event present falls back to the event's id.
        if (eventId != 0 ||  getEvent() == null)
            return super.getEventId();
        
        return getEvent().getId().intValue();
    }
    
    /**
     * Returns 0 when the text is null, when no pair matches, or when a pair before the match is
     * malformed, because the exception ends the scan and is swallowed. Example: with text
     * "12=1.5;0=2.0" and teamId 0, the first pair does not match and the second gives 2.0.
     */
    public static float getOddValueForTeam(BettingSlipSet betSlSet, int teamId) {
        if (betSlSet.getTeamId() == teamId) {
            return betSlSet.getOddsValue();
        }
        
        String txt = betSlSet.getText();
        
        try {
            if (txt != null) {
                String[] odds = betSlSet.getText().split(";");
                for (int i = 0; i < odds.length; i++) {
                    String[] att = odds[i].split("=");
                    int otherTeamid = Integer.parseInt(att[0]);
                    if (otherTeamid == teamId) {
                        float odd = Float.parseFloat(att[1]);
                        return odd;
                    }
                }
                
            } else 
                return 0f;
        
        } catch (Exception e) {
            
        }
    
        return 0f;
    }
    
    /**
     * Runs the same lookup as getOddValueForTeam but returns an Odd that always carries the
     * participant id. Its odds stay unset when nothing matches or parsing fails. teamId must be
     * non-null, since it is unboxed for the comparison.
     */
    public static Odd makeOdd(BettingSlipSet betSlSet, Integer teamId) {
        Odd ret = new Odd();
        ret.setParticipantId(teamId); 
        
        if (betSlSet.getTeamId() == teamId.intValue()) {
            ret.setOdds(betSlSet.getOddsValue());
        }
        else {
            if (betSlSet.getText() == null)
                return ret; 
            
            try {
                String[] odds = betSlSet.getText().split(";");
                for (int i = 0; i < odds.length; i++) {
                    String[] att = odds[i].split("=");
                    int otherTeamid = Integer.parseInt(att[0]);
                    if (otherTeamid == teamId.intValue()) {
                        float oddValue = Float.parseFloat(att[1]);
                        ret.setOdds(oddValue);
                        break;
                    }
                }
                
            } catch (Exception e) {
                
            }
        }
        
        return ret; 
    }

}
