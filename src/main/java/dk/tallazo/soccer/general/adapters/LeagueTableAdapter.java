/*
 * Binds league table records to list rows, reusing recycled row views and filling each with a team
 * logo and the record's figures. The logo URL comes from a request template looked up by key in
 * the selected request factory, filled with the record's participant id, and loaded through the
 * application's image loader with a stub image on failure.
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
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;
import dk.tallazo.soccer.general.modules.models.TournamentTableRecord;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;

public class LeagueTableAdapter extends ArrayAdapter<TournamentTableRecord> {
	private static final String TAG=LeagueTableAdapter.class.getSimpleName();
	private TextView rank;
	private TextView team, points, played, goals;
	private ImageLoader il;
	private LayoutInflater li;
	private RequestFactory rf;

	public LeagueTableAdapter(Context context, int textViewResourceId,
			List<TournamentTableRecord> objects) {
		super(context, textViewResourceId, objects);
		// The inflater, image loader and request factory are taken once here, so getView reuses
		// them for every row.
		StandardApplication instance = SoccerApplication.getInstance(context);
		this.li = LayoutInflater.from(instance);
		this.il = instance.getImageLoader();
		this.rf=RequestFactoryWithSelector.getInstance_2();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are inflated only when the list has no recycled view to offer.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.list_leaguetable_row, null);

		}

		TournamentTableRecord r = getItem(position);

		// The field references are rebound on each call to the current row's views.
		played = (TextView) convertView.findViewById(R.id.TableLeaguePlayed);
		rank = (TextView) convertView.findViewById(R.id.TableLeagueRank);
		team = (TextView) convertView.findViewById(R.id.TableLeagueTeam);
		points = (TextView) convertView.findViewById(R.id.TableLeaguePoints);
		goals = (TextView) convertView.findViewById(R.id.TableLeagueGoals);

		ImageView teamFlag = (ImageView) convertView
				.findViewById(R.id.teamFlag);
		RequestTemplate rq=this.rf.getRequest("soccer.url.template.team_logo.mid");
		// Clears any logo left from a recycled row before the new one loads.
		teamFlag.setImageResource(0);
		HashMap<String,String> mp=new HashMap<String,String>();
		mp.put("id",r.getParticipantId().toString());
		
      {    
       // With no template for the key, the row shows no logo.
       if(rq!=null){
              try {
                    ImageLoader.BindResult br=il.bind(teamFlag, rq.getURIString(mp),new ImageLoader.Callback() {
                             
                             @Override
                          public void onImageLoaded(ImageView view, String url) {
                             }
                             
                             @Override
                          public void onImageError(ImageView view, String url, Throwable error) {
                                          view.setImageResource(R.drawable.team_logo_stub);
                             }
                          });
                    // An immediate ERROR from bind shows the stub at once; a later failure reaches
                    // onImageError, which sets the same stub.
                    if(br==ImageLoader.BindResult.ERROR) {
                          
                          teamFlag.setImageResource(R.drawable.team_logo_stub);
                    }
              } catch (TallazoException e) {
                    // A failure building the URL is logged, and the row keeps no logo.
                    LogWrapper.e(TAG, "can't get url for image");
             }
       }
 }
		
		team.setText(r.getName());
		String rank2 = r.getRank();
		// Rank, points and games played are set only when present.
		if (rank2 != null)
			rank.setText(rank2);
		Integer points2 = r.getPoints();
		if (points2 != null)
			points.setText(points2.toString());
		// Goals show as for/against, e.g. 12 scored and 5 conceded give 12/5.
		goals.setText(MessageFormat.format("{0}/{1}",r.getGoalsfor(),r.getGoalsagainst()));
		Integer gamesPlayed = r.getGamesPlayed();
		if (gamesPlayed != null)
			played.setText(gamesPlayed.toString());

		return convertView;
	}

}
