/*
 * Fills one row view per SoccerEvent in a list with the home and away team names, the local
 * kickoff time, both team logos and a middle label. Logo URLs come from a request template filled
 * with each team's id and are loaded asynchronously by the application's ImageLoader, which shows
 * a stub image on failure. The middle label shows the score only for finished events that have
 * both results, and "vs" in every other case.
 */
package dk.tallazo.soccer.general.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;
import dk.tallazo.soccer.general.modules.models.EventResult;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class TwoTeamsCursorAdapter extends ArrayAdapter<SoccerEvent>{

	private RequestFactory rf ;
	private LayoutInflater li ; 
	private SimpleDateFormat sdfOut; 
	private ImageLoader il;

	
	/**
	 * textViewResourceId goes to ArrayAdapter, but getView inflates its own layout. The image
	 * loader and request factory are taken from shared application-level instances.
	 */
	public TwoTeamsCursorAdapter(Context context, int textViewResourceId,List<SoccerEvent> objects) {
		super(context, textViewResourceId, objects);
		StandardApplication stApp = SoccerApplication.getInstance(context);
		li = LayoutInflater.from(stApp);
		il = stApp.getImageLoader();
		rf = RequestFactoryWithSelector.getInstance_2();
		// Formats 24-hour time without a leading zero on the hour, e.g. 9:05 or 21:30, in the
		// device's default time zone.
		sdfOut = new SimpleDateFormat("H:mm");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
           // A new view is inflated only when none is offered for recycling.
           convertView = LayoutInflater.from(getContext()).inflate(R.layout.results_n_shedule,  null);
        }

        SoccerEvent sec = getItem(position);
        
        ImageView homeLogo =  (ImageView) convertView.findViewById(R.id.homeLogo);
		ImageView awayLogo =  (ImageView) convertView.findViewById(R.id.awayLogo);
		TextView homeText = (TextView) convertView.findViewById(R.id.homeText);
		TextView awayText = (TextView) convertView.findViewById(R.id.awayText);
		TextView vsText = (TextView) convertView.findViewById(R.id.vsText);
		TextView timeHours = (TextView) convertView.findViewById(R.id.timeHours);
	
		// A recycled view still shows the previous event's logos and text. Clearing them here
		// keeps stale content from showing while new images load or when a step below leaves a
		// field unset.
		homeLogo.setImageResource(0);
		awayLogo.setImageResource(0);
		homeText.setText("");
		awayText.setText("");
		vsText.setText("");
		timeHours.setText("");

		homeText.setText(sec.getHomeName());
		awayText.setText(sec.getAwayName());
		// The template is expanded with an "id" parameter. A missing template leaves the logo
		// blank.
		RequestTemplate rq = rf.getRequest("soccer.url.template.team_logo.mid");
		HashMap <String , String> mp = new HashMap <String , String>();
		// getHomeId must be non-null, since calling toString on it otherwise throws.
		mp.put("id", sec.getHomeId().toString());
		if (rq != null)
		try{
			ImageLoader.BindResult br = il.bind(homeLogo, rq.getURIString(mp), new ImageLoader.Callback()
			{
		          public void onImageError(ImageView view, String url, Throwable error)
		          {
		              view.setImageResource(R.drawable.team_logo_stub);
		          }
		          public void onImageLoaded(ImageView view, String url)
		          {
		                // This method will be called when there is new bitmap was set for the view.
		          }
			});
			// An immediate ERROR result sets the stub right away, while the callback covers
			// failures that happen during the asynchronous load. A TallazoException from building
			// the URL leaves the logo empty.
			if (br == ImageLoader.BindResult.ERROR) homeLogo.setImageResource(R.drawable.team_logo_stub);
		}catch(TallazoException e){};
		rq = rf.getRequest("soccer.url.template.team_logo.mid");
		// The same map is reused, so overwriting "id" switches the URL to the away team.
		mp.put("id", sec.getAwayId().toString());
		if (rq != null)
		try{
			ImageLoader.BindResult br = il.bind(awayLogo, rq.getURIString(mp), new ImageLoader.Callback()
			{
		          public void onImageError(ImageView view, String url, Throwable error)
		          {
		              view.setImageResource(R.drawable.team_logo_stub);
		          }
		          public void onImageLoaded(ImageView view, String url)
		          {
		                // This method will be called when there is new bitmap was set for the view.
		          }
			});
			if (br == ImageLoader.BindResult.ERROR) awayLogo.setImageResource(R.drawable.team_logo_stub);
		}catch(TallazoException e){};
		 
		EventResult home = sec.getResultHome();
		EventResult away = sec.getResultAway();
		 
		// The kickoff time is always shown, whether or not results exist.
		timeHours.setText(sdfOut.format(sec.getStartDateInLocalTZAsDate()));
		if ( home != null && away != null)
		{
			String status_type = sec.getStatus_type();
			if (status_type != null) {
				// Only an event marked "finished" that has both results shows a score. A null
				// status or any other status falls back to "vs".
				if (status_type.equals("finished")){
					Integer h = new Integer(home.getValue());  
					if (h==null) h=0;
					Integer a = new Integer(away.getValue());
					if (a==null) a=0;
					// Passing strings rather than numbers stops MessageFormat from grouping
					// digits. Home 2 and away 1 give "2-1".
					vsText.setText(MessageFormat.format("{0}-{1}", h.toString(),a.toString()));
				}
				else vsText.setText("vs");
			}
			else vsText.setText("vs");
		}else vsText.setText("vs");
		return convertView;
    

	}
	 
	
}
