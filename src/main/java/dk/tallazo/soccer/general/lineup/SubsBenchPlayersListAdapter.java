/*
 * Shows one substitute player per row: the shirt number on the shirt drawable, the name, the
 * incident icons and the goal count. Rows are recycled through ListView's convertView. A
 * ViewHolder stored in the view tag means the child views are looked up only once per inflated
 * row.
 */
package dk.tallazo.soccer.general.lineup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.modules.models.EventIncident;

import java.util.List;

public class SubsBenchPlayersListAdapter extends ArrayAdapter<PlayerWithItsIncidents> {
    private static final String TAG = SubsBenchPlayersListAdapter.class.getSimpleName();

    public SubsBenchPlayersListAdapter(Context context, List<PlayerWithItsIncidents> objects) {
        // Resource id 0 is passed because getView inflates its own row layout and never uses the
        // base adapter's default view.
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.lineup_subs_player_row, null);

            viewHolder = ViewHolder.create(convertView);

        }
        else {
            try {
                // A convertView whose tag is not a ViewHolder fails the cast, and a fresh holder
                // is built for it instead.
                viewHolder = (ViewHolder) convertView.getTag();
            }
            catch (Exception e) {
                viewHolder = ViewHolder.create(convertView);
            }
        }

        PlayerWithItsIncidents man = getItem(position);

        // clean before populating
        viewHolder.leftPitchIco.setImageDrawable(null);
        viewHolder.rightPitchIco.setImageDrawable(null);
        viewHolder.switchPitchIco.setImageDrawable(null);

        // String.valueOf matters here: passing the int shirt number straight to setText would
        // treat it as a string resource id.
        viewHolder.lineupPlayerNumber.setText(String.valueOf(man.shirt_number));

        viewHolder.lineupPlayerNumber.setBackgroundResource(man.shirtDrawable);

        viewHolder.lineupPlayerName.setText(man.name);

        final List<EventIncident> incidents = man.incidents;
        // Only slots with a matching incident get an icon, which is why the three icons are
        // cleared first on a recycled row.
        PlayerWithItsIncidents.setPlayerIncidentIcons(incidents, viewHolder.leftPitchIco, viewHolder.rightPitchIco,
                viewHolder.switchPitchIco, viewHolder.goals);

        return convertView;

    }

    // used to cache views
    private static class ViewHolder {

        public TextView lineupPlayerNumber;
        public TextView lineupPlayerName;
        public TextView goals;
        public ImageView leftPitchIco;
        public ImageView rightPitchIco;
        public ImageView switchPitchIco;

        /**
         * Finds the six child views once and stores the holder as the view's tag for later reuse.
         */
        public static ViewHolder create(final View view) {
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.lineupPlayerNumber = (TextView) view.findViewById(R.id.LineupPlayerNumber);
            viewHolder.lineupPlayerName = (TextView) view.findViewById(R.id.LineupPlayerName);
            viewHolder.leftPitchIco = (ImageView) view.findViewById(R.id.pitch_icon_left);
            viewHolder.rightPitchIco = (ImageView) view.findViewById(R.id.pitch_icon_right);
            viewHolder.switchPitchIco = (ImageView) view.findViewById(R.id.switch_pitch);
            viewHolder.goals = (TextView) view.findViewById(R.id.Goals);

            view.setTag(viewHolder);

            return viewHolder;
        }
    }

}
