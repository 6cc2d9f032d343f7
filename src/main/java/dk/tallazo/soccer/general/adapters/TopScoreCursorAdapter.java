/*
 * Lists top scorers, each row showing rank, player name, goal count and a team logo. The logo URL
 * template is looked up once in the constructor and reused for every row. Its "id" parameter comes
 * from the row's team participant id when present, otherwise from its team id. Logos load
 * asynchronously through the shared image loader and fall back to a stub drawable on errors
 * reported either directly by bind or later by the callback. Rows are recycled, so each call to
 * getView refills every field from the item at that position.
 */
package dk.tallazo.soccer.general.adapters;

import android.content.Context;
import android.util.Log;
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
import dk.tallazo.soccer.general.modules.models.TopScore;

import java.util.HashMap;
import java.util.List;

public class TopScoreCursorAdapter extends ArrayAdapter<TopScore> {

    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private RequestFactory requestFactory;
    /**
     * Fetched once for the adapter's lifetime; when null, no logos are requested at all.
     */
    RequestTemplate requestTemplate ;

    public TopScoreCursorAdapter(Context context, int textViewResourceId, List<TopScore> objects) {
        super(context, textViewResourceId,objects);
        StandardApplication app = SoccerApplication.getInstance(context);
        // The inflater comes from the application object, so rows inflate with the application's
        // theme.
        this.inflater = LayoutInflater.from(app);
        this.imageLoader = app.getImageLoader();
        this.requestFactory = RequestFactoryWithSelector.getInstance_2();
        this.requestTemplate = requestFactory.getRequest("soccer.url.template.team_logo.mid");
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View view = null;
        if (v == null) {
            LayoutInflater vi = inflater;
            // Inflated without a parent; a recycled view passed in is reused as is.
            view = vi.inflate(R.layout.list_topscorer_row, null);

        } else {
            view = v;
        }
        TopScore topScore = getItem(position);


        TextView rank = (TextView) view.findViewById(R.id.TableLeagueRank);
        ImageView flag = (ImageView)view.findViewById(R.id.teamFlag);
        TextView participantName = (TextView) view.findViewById(R.id.participantName);
        TextView goals = (TextView) view.findViewById(R.id.goals);

        Integer goalsInt = topScore.getGoals();
        if(goals != null) {
            if(goalsInt > 0) {
                goals.setText(goalsInt.toString());
            } else {
                goals.setText(goalsInt.toString());
            }
        }

        participantName.setText(topScore.getName());
        // A null rank makes toString throw; the exception is caught and the rank is shown blank.
        try {
            rank.setText(topScore.getRank().toString());
        } catch (NullPointerException e) {
            rank.setText("");
        }

        HashMap <String, String> params = new HashMap<String, String>();
        if (topScore.getTeamId() != null) params.put("id", topScore.getTeamId().toString());
        // Both ids use the same key, so the participant id replaces the team id when both exist,
        // e.g. team 12 and participant 345 give id=345.
        if (topScore.getTeamParticipantId() != null) params.put("id", topScore.getTeamParticipantId().toString());
        // With neither id the map is empty, no request is made and the flag view keeps its
        // previous image.
        if(requestTemplate != null && params.size() > 0 ) {
            try {
               Log.i("tag", "xx"+requestTemplate.getURIString(params));
                // The callback handles failures that occur after bind has returned, replacing the
                // image with the stub logo.
                ImageLoader.BindResult result =imageLoader.bind(flag, requestTemplate.getURIString(params), new ImageLoader.Callback() {
                    
                    @Override
                    public void onImageLoaded(ImageView view, String url) {
                    }
                    
                    @Override
                    public void onImageError(ImageView view, String url, Throwable error) {
                        view.setImageResource(R.drawable.team_logo_stub);
                        
                    }
                } );
                
                // An ERROR returned directly from bind means no load was started, so the stub is
                // set here.
                if(result == ImageLoader.BindResult.ERROR) {
                    flag.setImageResource(R.drawable.team_logo_stub);
                }
                
                
            } catch (TallazoException e) {
                // A failure to build the URL is only logged; the rest of the row is already
                // filled.
                Log.i("tag", "xx"+e.getMessage());
            }

        
        }

        return view;
    }

}
