/*
 * Shows team participants in an expandable list, one group per position category (coach, keeper,
 * defender and so on) and one child per player. The constructor gets an ordered list of category
 * keys and display names from two semicolon-separated server constants. If either is missing or
 * empty, it picks hardcoded lists instead: enetpulse names when that data source is active,
 * otherwise short keys with Dutch or English names by device language. It then renames the
 * caller's categories wherever a server key matches and builds order, which maps each displayed
 * group position to an index into the caller's arrays. The getters for groups and children all
 * read through order, and an unmatched position (-1) gives a null group with no children.
 */
package dk.tallazo.soccer.general.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;
import dk.tallazo.soccer.general.modules.models.TeamParticipant;

import java.util.ArrayList;
import java.util.Locale;

public class PlayersAdapter extends BaseExpandableListAdapter {
    
    private static final String TAG = PlayersAdapter.class.getSimpleName();

    //cth, gkp, def, mid, for
    private TeamParticipant children[][];
    private String paramKeys[] ;
    /**
     * Private copy of the caller's names, so replacing them with server names never changes the
     * caller's array.
     */
    private String paramNames []; //key, name
    
    /**
     * Category keys and names in server order, split from the semicolon lists; serverNames is
     * indexed with positions found in serverKeys, so it needs at least as many entries.
     */
    private String serverKeys[] ;
    private String serverNames  []; //key, name

    
    // posible keys orders
    public final static String MPX_CONST_TEAM_PARTICIPANTS_POS_KEYS = "teamParticipants_pos_keys"; //e.g. defender;keeper;midfielder;forward
    public final static String MPX_CONST_TEAM_PARTICIPANTS_POS_VALUES = "teamParticipants_pos_values"; //e.g. Defender;Keeper;Midfielder;Forward

    

    private Activity activity;
    /**
     * order[g] is the index into paramKeys/children/paramNames for displayed group g, or -1 when
     * the server key at g has no matching local key.
     */
    private int order[];
    private final static String hardcodedEnglishNames =  "Coach;Goalkeeper;Defender;Midfielder;Forward"; //cth, gkp, def, mid, for
    private final static String hardcodedNetherlandsNames =   "Coach;Keeper;Verdediger;Middenvelder;Aanvaller"; //cth, gkp, def, mid, for
    private final static String hardcodedKeys = "cth;gkp;def;mid;for";
    private final static String hardcodedEnetpulseNames = "coach;keeper;defender;midfielder;forward"; //cth, gkp, def, mid, for
    private final static String hardcodedNLCode = "nl";

    
    
    public PlayersAdapter(Activity inActivity, String paramKeys[], String paramNames[],TeamParticipant children[][]){
        
        //create object
        this.activity =inActivity;
        this.paramKeys = paramKeys;
        this.children = children;
        
        // Only paramKeys.length names are copied, so paramNames must be at least that long.
        this.paramNames = new String[paramKeys.length];
        for (int i=0;i< this.paramNames.length ;i++){
            
            this.paramNames [i] = paramNames[i];
            
        }
        
        // collect categories that have a name
        ArrayList <String> stringKeys  =new ArrayList<String>();
        ArrayList <TeamParticipant []> stringChilds  =new ArrayList<TeamParticipant []>();
        ArrayList <String> stringNames  =new ArrayList<String>();
        
        for (int i=0;i<this.paramNames.length-1 ;i++){
            
            if (this.paramNames[i] != null){
            
                stringKeys.add(this.paramKeys[i]);
                stringChilds.add(children[i]);
                stringNames.add(this.paramNames[i]);
            }
            
        }

        
        this.order = new int[this.paramKeys.length];
        

        // get desired order of keys
        String groupsKeysFromServer =SoccerApplication.getSyncAppConstant(MPX_CONST_TEAM_PARTICIPANTS_POS_KEYS);
        String groupsNamesFromServer = SoccerApplication.getSyncAppConstant(MPX_CONST_TEAM_PARTICIPANTS_POS_VALUES);

        
        // Falling back needs only one of the two constants to be null or empty; both lists are
        // then replaced together so keys and names stay aligned.
        if (groupsKeysFromServer==null || groupsNamesFromServer == null  || groupsKeysFromServer.length() <=0 || groupsNamesFromServer.length() <=0 ){ //hardcode            
            LogWrapper.w(TAG, "MPX: data from server inconsistent: falling back to hardcoded");
            if (RequestFactoryWithSelector.getInstance_2().isDataSourceNamed("enetpulse")) {
                // With enetpulse, keys and names are the same lowercase words, and matching
                // ignores case, so "Keeper" from a local key still matches "keeper".
                groupsKeysFromServer = hardcodedEnetpulseNames; 
            } else {
                groupsKeysFromServer = hardcodedKeys;           
            }
            boolean needsHardcodedNames = Locale.getDefault().getLanguage().equalsIgnoreCase(hardcodedNLCode);            
            if (RequestFactoryWithSelector.getInstance_2().isDataSourceNamed("enetpulse")) {
                groupsNamesFromServer = hardcodedEnetpulseNames;
            } else if (needsHardcodedNames == true ) {
                groupsNamesFromServer = hardcodedNetherlandsNames;
            } else {
                groupsNamesFromServer = hardcodedEnglishNames;
            }
            
        }
        
        LogWrapper.d(TAG, "groupsKeysFromServer: " +  groupsKeysFromServer);
        LogWrapper.d(TAG, "groupsNamesFromServer: " +  groupsNamesFromServer);

        
        serverKeys =groupsKeysFromServer.split(";");
        serverNames = groupsNamesFromServer.split(";");
        
        //map from server
        
        for (int i=0;i< this.paramKeys.length ;i++){ //by position in server
            
            // Looks up local key i in the server keys; on a match the server's name at that
            // position replaces the local one, e.g. local "def" found at server position 2 takes
            // serverNames[2].
            int serverIdx = findInArray(serverKeys, this.paramKeys, i);
           
            if (serverIdx >=0)  this.paramNames[i] = this.serverNames[serverIdx];
                
        }
        
        
        
        
        for (int i=0;i< this.paramKeys.length ;i++){

            // For server position i, finds the local index holding the same key, e.g. server
            // "gkp;def;mid;for;cth" against local "cth;gkp;def;mid;for" gives order [1,2,3,4,0],
            // so the coach group is shown last.
            order[i] = findInArray(this.paramKeys, this.serverKeys, i);
            
            if (order[i]  == -1)
                LogWrapper.w(TAG, "Incosistent categories of players");
        }

    }
    
    
    //get valeValueIndex  from values to his position in array
    public int findInArray(String[] array, String []values, int valueIdx ){
        //e.g. def pos 2 @ defender;keeper;midfielder;forward@
    
        
        if (valueIdx < values.length && valueIdx >= 0) {
            // Returns the first index in array whose entry equals values[valueIdx] ignoring case;
            // an out-of-range valueIdx, a null value or no match gives -1.
            for (int i =0; i < array.length; i++) {
                if (array[i] != null && values[valueIdx]!= null) {
                    if (array[i].equalsIgnoreCase(values[valueIdx]))
                        return i;
                }

            }
        }

        return -1; //nor found; means inconsistant data)
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The group position is translated through order before indexing children, so children and
        // names stay paired with their keys.
        int pos = order[groupPosition];
        if (pos>=0)
            return children[pos][childPosition];
        else 
            return null;
        
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        
        int pos = order[groupPosition];
        if (pos>=0)
            return children[pos].length;
        else 
            return 0;
        
    }

    @Override
    public Object getGroup(int groupPosition) {
       
        int pos = order[groupPosition];
       
        if (pos>=0){
            return paramNames[pos];
        }
        else 
            return null;
        
    }

    @Override
    public int getGroupCount() {
        // Group count follows the local keys, not the server list, so positions with no server key
        // map to -1 and show as empty groups.
        return paramKeys.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            convertView = layoutInflater.inflate(R.layout.club_profile_group_row, null);
        }
        
        TextView categoryView = (TextView) convertView.findViewById(R.id.playerCat);
        // A null group name (unmatched position) leaves the category title empty.
        categoryView.setText((String)getGroup(groupPosition));

        
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView,
                             ViewGroup parent) {
 
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            convertView = layoutInflater.inflate(R.layout.club_profile_player_row, null);
        }
        
        TextView nameView = (TextView) convertView.findViewById(R.id.participantName);
        TextView shirtNumberLabel = (TextView) convertView.findViewById(R.id.participantRank);
        // Null when the group has no mapping; the row is then cleared instead of showing stale
        // text from a recycled view.
        TeamParticipant tp = (TeamParticipant) getChild(groupPosition,childPosition);
        
        if (tp != null) {
            nameView.setText(tp.getName());
            Integer shirtNumber = tp.getShirt_number();
            if (shirtNumber != null){
                shirtNumberLabel.setText(shirtNumber.toString());
            }
            else{
                // A player without a shirt number gets a blank placeholder so the recycled label
                // doesn't keep another player's number.
                shirtNumberLabel.setText(" ");
            }
            
        }
        else{
            nameView.setText("");
            shirtNumberLabel.setText("");
            
        }
        return convertView;
    }
    
    
    }
