/*
 * Shows a frameless dialog that hosts a CompetitionFragment for one competition round and user,
 * under a header built from the default properties. The two-argument constructor stores the round
 * and the user id. onCreateView then inflates the layout, wires the close button to dismiss,
 * formats the header and adds the child fragment into the content container, but only on a first
 * creation. When the framework recreates the dialog, the child fragment manager restores the
 * existing child instead of this code adding a new one.
 */
package dk.tallazo.soccer.general.pg.competition.activities.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.pg.competition.activities.fragments.CompetitionFragment;
import dk.tallazo.soccer.general.pg.competition.model.entities.CompetitionRound;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CompetitionDialogFragment2 extends DialogFragment {
  
  private ProgressBar progressBar;
  private TextView emptyText;
  private View content;
  private ImageButton buttonClose;
  private CompetitionRound competitionRound;
  private TextView competitionTitle;
  private Integer userId;

  public CompetitionDialogFragment2(CompetitionRound competitionRound, Integer userId) {
    this.competitionRound = competitionRound;
    this.userId = userId;
  }

  /**
   * Used by the framework when it recreates the dialog; the child fragment is then restored from
   * saved state.
   */
  public CompetitionDialogFragment2() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // STYLE_NO_FRAME removes the window frame, and theme 0 lets the style choose its default
    // theme.
    setStyle(STYLE_NO_FRAME, 0);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.competition_fragment_dialog, container, false);
    progressBar = (ProgressBar)view.findViewById(android.R.id.progress);
    content = (View)view.findViewById(R.id.content);
    emptyText = (TextView)view.findViewById(android.R.id.empty);

    buttonClose = (ImageButton)view.findViewById(R.id.button_close);
    buttonClose.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        dismiss();
      }
    });
    competitionTitle = (TextView)view.findViewById(R.id.competition_title);
    
      // The header reads "<name> <start>-<end>". The name falls back to the competitions string. A
      // missing start or end date falls back to 0 milliseconds, which formats as the epoch date.
      Properties props = Properties.getDefaultProperties();
      String title = props.get("COMPETITION_ROUND_NAME", getActivity().getString(R.string.competitions));
      long start = props.get("COMPETITION_ROUND_START_DATE", 0L);
      long end = props.get("COMPETITION_ROUND_END_DATE", 0L);
      // The date pattern comes from a server string resource, so the layout of both dates is set
      // there rather than in this code.
      String timeFormatString = StandardApplication.getServerString(R.string.yy_mm_dd);
      Date startDate = new Date(start);
      Date endDate = new Date(end);
      SimpleDateFormat timeSimpleDateFormat = new SimpleDateFormat(timeFormatString);

      String startDateString = timeSimpleDateFormat.format(startDate);
      String endDateString = timeSimpleDateFormat.format(endDate);
      
      competitionTitle.setText(title + " " + startDateString + "-" + endDateString);
      
    
    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
  
    // The child is added only when savedInstanceState is null, so a restored child is not
    // duplicated alongside the one the child fragment manager brings back.
    if (savedInstanceState == null) {
      Fragment competitionDialog = new CompetitionFragment(competitionRound, userId, true);
      ft.add(R.id.content, competitionDialog);
      ft.commit();
    }
    // The child is attached straight away, so the progress bar and empty text are hidden and the
    // content is shown at once, with no loading state.
    progressBar.setVisibility(View.INVISIBLE);
    content.setVisibility(View.VISIBLE);
    emptyText.setVisibility(View.INVISIBLE);

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
  }

}
