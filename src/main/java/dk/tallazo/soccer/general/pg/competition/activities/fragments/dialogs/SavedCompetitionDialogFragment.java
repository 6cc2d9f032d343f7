/*
 * Shows a frameless dialog with six texts handed to the constructor. Those texts must survive the
 * dialog being recreated. onSaveInstanceState writes them to the bundle under fixed keys, and
 * onCreate reads them back from the same keys when the framework rebuilds the dialog through the
 * no-argument constructor. onCreateView then copies each stored text into its matching TextView
 * and wires the close button to dismiss.
 */
package dk.tallazo.soccer.general.pg.competition.activities.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.pg.activities.dialogs.IRefreshable;

public class SavedCompetitionDialogFragment extends DialogFragment {
  
  private TextView friendsFilledCoupon;
  private TextView playedGames;
  private TextView odds; 
  private Button buttonClose;
  private TextView round;
  private TextView date;
  private TextView time;
  
  private String friendsFilledCouponD;
  private String oddsD;
  private String playedGamesD;
  private String roundD;
  private String dateD;
  private String timeD;
  
  private static String LOG_TAG = SavedCompetitionDialogFragment.class.getSimpleName();
  
  /**
   * All six parameters are Strings, so the compiler does not catch a swapped argument. Callers
   * must keep the order friendsFilledCoupon, odds, playedGames, date, time, round.
   */
  public SavedCompetitionDialogFragment(String friendsFilledCoupon, String odds, String playedGames, String date, String time, String round){
    friendsFilledCouponD = friendsFilledCoupon;
    oddsD = odds;
    playedGamesD = playedGames;
    dateD = date;
    timeD = time;
    roundD = round;
    
  }

  /** Used by the framework when it recreates the dialog; the texts come from the saved state. */
  public SavedCompetitionDialogFragment() {
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Each key here must match the key read in onCreate. A key changed on only one side leaves
    // that field null after recreation.
    outState.putString("friendsFilledCoupon", friendsFilledCouponD);
    outState.putString("odds", oddsD);
    outState.putString("playedGames", playedGamesD);
    outState.putString("date", dateD);
    outState.putString("time", timeD);
    outState.putString("round", roundD);
  }
  
  private IRefreshable iRefreshable ;
  private String leagueName;
  private SavedCompetitionDialogFragment privateLeagueDialogFragment;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Saved values replace the constructor values only when a saved state exists; on a first show,
    // the constructor texts are kept.
    if (savedInstanceState != null) {
      friendsFilledCouponD = savedInstanceState.getString("friendsFilledCoupon");
      oddsD = savedInstanceState.getString("odds");
      playedGamesD = savedInstanceState.getString("playedGames");
      dateD = savedInstanceState.getString("date");
      timeD = savedInstanceState.getString("time");
      roundD = savedInstanceState.getString("round");
    }
    setStyle(STYLE_NO_FRAME, 0);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.saved_competition_fragment_dialog, container, false);
    friendsFilledCoupon = ((TextView)view.findViewById(R.id.friendsFilledCoupon));
    odds = ((TextView)view.findViewById(R.id.odds));
    playedGames = ((TextView)view.findViewById(R.id.played_games));
    date = ((TextView)view.findViewById(R.id.date));
    time = ((TextView)view.findViewById(R.id.time));
    round = ((TextView)view.findViewById(R.id.round));
    friendsFilledCoupon.setText(friendsFilledCouponD);
    // An empty odds text is shown as "0", while a value such as "2.5" is shown unchanged. The
    // replaced value is also what the next onSaveInstanceState stores.
    if(oddsD.equals("")){
      oddsD="0";
    }
    odds.setText((oddsD));
    playedGames.setText(playedGamesD);
    date.setText(dateD);
    time.setText(timeD);
    round.setText(roundD);
    buttonClose = (Button)view.findViewById(R.id.button_close);
    buttonClose.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        dismiss();
      }
    });
    return view;
  }

}
