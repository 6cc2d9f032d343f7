/*
 * Feeds the action bar's list navigation: each SoccerABNavigationListItem becomes a row whose
 * label is its text id resolved through StandardApplication.getServerString and drawn in white.
 * The collapsed selector shows only the label, while the drop-down rows also show the item's icon.
 */
package dk.tallazo.soccer.general.actionbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.soccer.general.R;

import java.util.ArrayList;

public class NavigationAdapter extends ArrayAdapter<SoccerABNavigationListItem> {

	/**
	 * Both row methods are overridden and inflate their own layouts, so the resource id handed to
	 * ArrayAdapter here plays no part in drawing; ActionBarHelper passes 0.
	 */
	public NavigationAdapter(Context context, int textViewResourceId,
			ArrayList<SoccerABNavigationListItem> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SoccerABNavigationListItem navigationItem = getItem(position);

		// A fresh header layout is inflated on every call rather than reusing convertView.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.navigation_header, parent, false);

		TextView text = (TextView) view.findViewById(R.id.abs__tab);

		String txt = StandardApplication.getServerString(navigationItem.getText());

		text.setTextColor((getContext().getResources().getColor(
				android.R.color.white)));
		text.setText(txt);

		return view;
	}

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
    	SoccerABNavigationListItem navigationItem = getItem(position);
    	
    	View v = LayoutInflater.from(getContext()).inflate(R.layout.navigation_item, parent, false);
    	
		ImageView icon = (ImageView) v.findViewById(R.id.abs__tab_icon);
		
		icon.setImageResource(navigationItem.getIcon());

		TextView text = (TextView) v.findViewById(R.id.abs__tab);

		String txt =  StandardApplication.getServerString(navigationItem.getText());

		text.setTextColor((getContext().getResources().getColor(
				android.R.color.white)));
		text.setText(txt);
    	
        return v;
    }
}
