/*
 * Renders a match header from one SoccerEvent: start time and date, the two-part score,
 * elapsed-time text, team names and team logos. Each constructor inflates md_score_board into the
 * view and caches its children, so update can then be called any number of times to refresh them
 * in place. update picks between a not-started panel and an in-progress-or-finished panel by the
 * event's status type. loadTeamLogo fills each logo through the application's shared image loader,
 * using a URL built from a request template.
 */
package dk.tallazo.soccer.general.modules.livelist.matchdetails;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ScoreBoardView extends FrameLayout {

  private static final String TAG = ScoreBoardView.class.getSimpleName();
  
  /**
   * Always this view itself; children are looked up through it after inflation.
   */
  ViewGroup root;

  FrameLayout matchStateViewRoot;
  LinearLayout matchStateNotStarted;
  LinearLayout matchStateInProgressOrFinished;

  TextView matchStartTime;
  TextView matchStartDate;

  TextView eventResultPart1;
  TextView eventResultPart2;
  TextView elapsedTime;

  TextView homeTeam;
  TextView awayTeam;

  ImageView homeTeamLogo;
  ImageView awayTeamLogo;

  public ScoreBoardView(Context context) {
    super(context);
    init();
  }

  public ScoreBoardView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public ScoreBoardView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * Inflating with this as parent attaches the layout's views directly under this FrameLayout, so
   * the findViewById calls below must come after the inflate or they return null.
   */
  private void init() {
    root = this;
    LayoutInflater inflater = LayoutInflater.from(getContext());
    inflater.inflate(R.layout.md_score_board, this);

    // initialize inner controls
    matchStateViewRoot = (FrameLayout) root.findViewById(R.id.matchStateViewRoot);
    matchStateNotStarted = (LinearLayout) root.findViewById(R.id.matchStateNotStarted);
    matchStateInProgressOrFinished = (LinearLayout) root.findViewById(R.id.matchStateInProgressOrFinished);

    matchStartTime = (TextView) root.findViewById(R.id.matchStartTime);
    matchStartDate = (TextView) root.findViewById(R.id.matchStartDate);

    eventResultPart1 = (TextView) root.findViewById(R.id.eventResultPart1);
    eventResultPart2 = (TextView) root.findViewById(R.id.eventResultPart2);
    elapsedTime = (TextView) root.findViewById(R.id.elapsedTime);

    homeTeam = (TextView) root.findViewById(R.id.HomeTeam);
    awayTeam = (TextView) root.findViewById(R.id.AwayTeam);

    homeTeamLogo = (ImageView) root.findViewById(R.id.LogoHomeTeam);
    awayTeamLogo = (ImageView) root.findViewById(R.id.LogoAwayTeam);
}


  /**
   * Must run after init, since every field written here is set there. The date patterns come from
   * string resources, so each locale can set its own format, and a new SimpleDateFormat is built
   * on every call.
   */
  public void update(SoccerEvent event) {
    // populate content from event
    String matchStartTimeFormat = getContext().getString(R.string.MATCH_DETAILS_VS_STARTING_TIME);
    SimpleDateFormat startTimeOutputFormatter = new SimpleDateFormat(matchStartTimeFormat);
    String matchStartDateFormat = getContext().getString(R.string.MATCH_DETAILS_VS_STARTING_DATE);
    SimpleDateFormat startDateOutputFormatter = new SimpleDateFormat(matchStartDateFormat);

    // Both texts are formatted from the same Date, one as a time and one as a date.
    Date startDate = event.getStartDateInLocalTZAsDate();
    matchStartTime.setText(startTimeOutputFormatter.format(startDate));
    matchStartDate.setText(startDateOutputFormatter.format(startDate));

    String livestats1 = SoccerEvent.getResultScoreStringPart1(event);
    String livestats2 = SoccerEvent.getResultScoreStringPart2(event);

    eventResultPart1.setText(livestats1);
    eventResultPart2.setText(livestats2);

    homeTeam.setText(event.getHomeName());
    awayTeam.setText(event.getAwayName());

    loadTeamLogo(homeTeamLogo, event.getHomeId().toString());
    loadTeamLogo(awayTeamLogo, event.getAwayId().toString());

    // Only the exact status type "notstarted" shows the start-time panel; any other value, null
    // included, shows the score panel.
    if ("notstarted".equals(event.getStatus_type())) {
      matchStateNotStarted.setVisibility(View.VISIBLE);
      matchStateInProgressOrFinished.setVisibility(View.GONE);
    } else {
      matchStateNotStarted.setVisibility(View.GONE);
      matchStateInProgressOrFinished.setVisibility(View.VISIBLE);
    }

    // elapsed time 
    switch (SoccerEvent.getEventStatusFlag(event)) {
      case 1:
      case 3:
      case 4:
        elapsedTime.setText(getContext().getString(R.string.elapsedTime_mins, SoccerEvent.getEventPlayedTimeWithoutBreakConstrained(event)));
        break;
      case 2:
        elapsedTime.setText(getContext().getString(R.string.elapsedTime_break));
        break;
      case 5:
        elapsedTime.setText(getContext().getString(R.string.elapsedTime_finished));
        break;
      default:
        elapsedTime.setText("");
    }
  }

  /**
   * Builds the logo URL from the "soccer.url.template.team_logo.mid" request template, with the
   * club id as its "id" value, and binds it to the ImageView. If no template is found, the view is
   * left unchanged.
   */
  private void loadTeamLogo(ImageView teamLogo, String clubId) {
    Log.i(TAG, "xx "+clubId);

    ImageLoader il = SoccerApplication.getInstance(getContext()).getImageLoader();
    RequestTemplate rq = RequestFactoryWithSelector.getInstance_2().getRequest("soccer.url.template.team_logo.mid");
    HashMap<String, String> mp = new HashMap<String, String>();
    mp.put("id", clubId);
    if (rq != null) {
      try {
        String uriString = rq.getURIString(mp);
        ImageLoader.BindResult br = il.bind(teamLogo, uriString, new ImageLoader.Callback() {
          @Override
          public void onImageLoaded(ImageView imageView, String url) {
            // do nothing for now
          }

          @Override
          public void onImageError(ImageView imageView, String url, Throwable error) {
            imageView.setImageResource(R.drawable.new_icon);          }
        });
        // A bind that fails at once gets the stub image here; a failure reported later through
        // onImageError gets new_icon instead.
        if (br == ImageLoader.BindResult.ERROR) {
          teamLogo.setImageResource(R.drawable.team_logo_stub);
        }

      } catch (TallazoException e) {
        LogWrapper.e(TAG, "can't get url for TeamLogo image: clubId = "+clubId);
      }
    }
  }
}
