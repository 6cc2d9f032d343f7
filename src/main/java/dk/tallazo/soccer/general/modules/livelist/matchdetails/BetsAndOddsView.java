package dk.tallazo.soccer.general.modules.livelist.matchdetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.modules.models.Bets;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class BetsAndOddsView extends FrameLayout implements
		android.view.View.OnClickListener {
	private static final String TAG = BetsAndOddsView.class.getSimpleName();

	TextView oddsStr;
	SoccerEvent soccerEvent;
    private static final int HOME = 1;
    private static final int AWAY = 2;
    /**
     * Nothing in this class changes it, so the deep link always carries vote 1.
     */
    String userVote = "1";

	public BetsAndOddsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BetsAndOddsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BetsAndOddsView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {

		// update writes to oddsStr, so it relies on this lookup having run after the layout's
		// children were inflated.
		oddsStr = (TextView) this.findViewById(R.id.odds_str);
		
		//setup Deep linking
		this.setOnClickListener(this);
	}

	
	protected void startDeepLinkAsync() {

		  new AsyncTask<String, Void, String>() {

		    @Override
		    protected String doInBackground(String... params) {

		      String eventId;
				String urlstr = null;
		      BufferedReader streamReader = null;
		      try {
		        eventId = params[0];
		        
		        String vote = params[1];
					
					SoccerApplication app = (SoccerApplication) SoccerApplication.getInstance(BetsAndOddsView.this.getContext());

					urlstr = app.getSyncAppConstant("RLZSoccerGetOddsDeepLinkURL");
					// The ${bet} placeholder becomes the event id and vote joined by a bar, e.g.
					// event 123 with vote 1 gives 123|1.
					urlstr = urlstr.replace("${bet}", eventId +"|" + vote);
		        URL url = new URL(urlstr);
		        URLConnection urlConnection = url.openConnection();
		        InputStream in = new BufferedInputStream(urlConnection
		            .getInputStream());

		        streamReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		        StringBuilder responseStrBuilder = new StringBuilder();

		        String inputStr;
		        // readLine strips line breaks, so the body is joined without them before it is
		        // parsed.
		        while ((inputStr = streamReader.readLine()) != null)
		          responseStrBuilder.append(inputStr);
		        JSONObject jobj = new JSONObject(responseStrBuilder.toString());
		        // getString throws JSONException when the url key is absent; that and IO failures
		        // are printed, and the method ends at return null.
		        String ret = jobj.getString("url");
		        return ret;
		      } catch (MalformedURLException e) {
		        e.printStackTrace();
		      } catch (IOException e) {
		        e.printStackTrace();
		      } catch (JSONException e) {
		        e.printStackTrace();
		      } finally {
		        if (streamReader != null) {
		          try {
		            streamReader.close();
		          } catch (IOException e1) {
		          }
		        }
		      }
		      return null;
		    }

		    @Override
		    protected void onPostExecute(String result) {
		      // A null result, from any failure, opens nothing.
		      if (getContext() != null && result != null) {
		        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
		        getContext().startActivity(browserIntent);
		      }
		    };

		  }.execute(soccerEvent.getId().toString(), userVote);

	}



	public void update(SoccerEvent se, Activity activity) {
		soccerEvent =se;
		if (se.getBets() == null || se.getBets().size() == 0) {
			setVisibility(View.GONE);
			return;
		}
		// Each $n slot is filled by the first bet of its kind, and slots with no bet stay as
		// literal text; e.g. home 1.8 and away 4.2 give "1: 1.8    $2    3: 4.2".
		String oddsVal = "$1    $2    $3";
		for (Bets bets : se.getBets()) {
			if (bets.getHomeAway() == HOME) { // Home
				oddsVal = oddsVal.replace("$1", "1: " + bets.getOdds());
			} else if(bets.getHomeAway() == AWAY) { // Away
				oddsVal = oddsVal.replace("$3", "3: " + bets.getOdds());
			} else {
				// Any homeAway other than 1 or 2 fills the draw slot.
				oddsVal = oddsVal.replace("$2", "x: "+ bets.getOdds());
			}
		}

		oddsStr.setText(oddsVal);
		setVisibility(View.VISIBLE);
	}

    @Override
    public void onClick(View btn) {
        // The server boolean selects between opening the URL directly and resolving it over the
        // network first.
        boolean simpleDeeplink = SoccerApplication.getInstance(getContext()).getServerBoolean(R.bool.odds_deeplink_simple);
        if (simpleDeeplink) {
            SoccerApplication app = (SoccerApplication) SoccerApplication.getInstance(BetsAndOddsView.this.getContext());
            String urlstr = app.getSyncAppConstant("RLZSoccerGetOddsDeepLinkURL");
            // Simple mode opens the configured URL without substituting the bet, so it does not
            // depend on soccerEvent.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstr));
            getContext().startActivity(browserIntent);
        } else {
            startDeepLinkAsync();
        }
    }


}
