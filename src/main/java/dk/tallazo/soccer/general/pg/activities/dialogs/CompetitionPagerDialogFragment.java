/*
 * Shows a competition round as a frameless dialog with a tabbed ViewPager, titled with the round
 * name and start and end dates from the default Properties. The host activity must implement
 * ICompetitionManagable, checked in onAttach. The fragment is registered with the host as a round
 * consumer from attach until detach. Selecting the second tab needs a valid Facebook session;
 * without one a login dialog opens, and a failed login returns the pager to the first tab.
 * Dismissal asks the host dashboard to refresh.
 */
package dk.tallazo.soccer.general.pg.activities.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.android.Facebook;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.logic.ManagerHolder;
import dk.tallazo.soccer.general.pg.activities.adapters.CompetitionTabsPagerAdapter;
import dk.tallazo.soccer.general.pg.activities.adapters.FriendsTabsPagerAdapter;
import dk.tallazo.soccer.general.pg.competition.activities.ICompetitionManagable;
import dk.tallazo.soccer.general.pg.competition.model.entities.CompetitionRound;
import dk.tallazo.soccer.general.pg.dashboard.activities.IRefreshableDashboard;
import dk.tallazo.soccer.general.pg.sportplatform.core.activities.fragments.dialogs.FacebookDialogFragment;
import dk.tallazo.soccer.general.pg.sportplatform.core.activities.fragments.dialogs.OnFacebookLoginFailedListener;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.vo.FollowerCandidateDescriptor;
import dk.tallazo.soccer.general.pg.sportplatform.core.views.SimpleCustomizedTabsIndicator;
import dk.tallazo.soccer.general.pg.v2.facebook.InitDeviceAppCallerFacebookDialogListener;
import dk.tallazo.soccer.general.pg.v2.facebook.logic.MPXFacebookManager;
import dk.tallazo.soccer.general.pg.v2.views.SimpleListView;
import dk.tallazo.soccer.general.pg.v2.views.adapters.FriendsAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CompetitionPagerDialogFragment extends DialogFragment implements ICompetitionManagable.ICompetitionConsumer {

    /**
     * The tag is taken from FriendsTabsPagerAdapter, so log lines from this dialog carry that
     * class name.
     */
    private static String LOG_TAG = FriendsTabsPagerAdapter.class.getSimpleName();

    private SimpleListView simpleListView;
    private TextView competitionTitle;
    protected List<FollowerCandidateDescriptor> list;
    private ICompetitionManagable competitionManagable;
    private View content;
    private TextView emptyText;
    private FriendsAdapter adapter;
    private ProgressBar progressBar;
    private ViewPager viewPager;
    private CompetitionTabsPagerAdapter competitionTabsPagerAdapter;
    private ImageButton buttonClose;
    private SimpleCustomizedTabsIndicator simpleTabsIndicator;
    protected DialogFragment dialogFragment;

    private CompetitionRound competitionRound;

    /**
     * Android rebuilds fragments through the no-argument constructor, so after recreation
     * competitionRound is null until onCompetitionRoundReceived supplies one.
     */
    public CompetitionPagerDialogFragment() {
        super();
        simpleListView = null;
        list = new ArrayList<FollowerCandidateDescriptor>();
    }

    public CompetitionPagerDialogFragment(CompetitionRound competitionRound) {
        super();
        simpleListView = null;
        list = new ArrayList<FollowerCandidateDescriptor>();

        this.competitionRound = competitionRound;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default theme chosen for the no-frame style.
        setStyle(STYLE_NO_FRAME, 0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        LogWrapper.w(LOG_TAG, "CompetitionPagerDialogFragment onAttach");

        // A host of the wrong type fails right at attach, before any consumer registration.
        if (!(activity instanceof ICompetitionManagable)) {
            throw new IllegalArgumentException("need to be ICompetitionManagable to show CompetitionFragmentDialog");
        }
        competitionManagable = (ICompetitionManagable) activity;
        competitionManagable.registerCompetitionConsumer(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        LogWrapper.w(LOG_TAG, "CompetitionPagerDialogFragment onDetach");

        if (competitionManagable != null) {
            competitionManagable.removeCompetitionConsumer(this);
            // Clearing the reference keeps a repeated detach from removing the consumer twice.
            competitionManagable = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The host must also implement IRefreshableDashboard, because the attached activity is
        // cast to it after dismissal.
        super.onDismiss(dialog);
        LogWrapper.w(LOG_TAG, "onDismiss");

        // A dialog closed by its activity's destruction has no activity left to refresh.
        if (getActivity() != null) {
            ((IRefreshableDashboard) getActivity()).refreshDashboard();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.competitions__dialog, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager2);
        simpleTabsIndicator = (SimpleCustomizedTabsIndicator) view.findViewById(R.id.titles);

        progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
        content = view.findViewById(R.id.content);
        emptyText = (TextView) view.findViewById(android.R.id.empty);

        // The adapter receives the round held at this moment, which is null for a fragment built
        // without one.
        competitionTabsPagerAdapter = new CompetitionTabsPagerAdapter(getActivity(), getChildFragmentManager(), competitionRound);

        viewPager.setAdapter(competitionTabsPagerAdapter);

        simpleTabsIndicator.setViewPager(viewPager);

        competitionTitle = (TextView) view.findViewById(R.id.competition_title);

        // Missing properties fall back to the competitions string for the name and to 0 for both
        // dates, so the title still formats.
        Properties p = Properties.getDefaultProperties();
        String competitionRoundName = p.get("COMPETITION_ROUND_NAME", getActivity().getString(R.string.competitions));
        long startDate = p.get("COMPETITION_ROUND_START_DATE", 0l);
        long endDate = p.get("COMPETITION_ROUND_END_DATE", 0l);

        // The date pattern comes from a server string; SimpleDateFormat throws
        // IllegalArgumentException if that pattern is malformed.
        String pattern = StandardApplication.getServerString(R.string.yy_mm_dd);
        Date sDate = new Date(startDate);
        Date eDate = new Date(endDate);

        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        String sDateStr = formatter.format(sDate);
        String eDateStr = formatter.format(eDate);

        // The title is the name, four spaces, the start date, " - " and the end date.
        competitionTitle.setText(competitionRoundName + "    " + sDateStr + " - " + eDateStr);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageSelected(int position) {
                LogWrapper.w(LOG_TAG, "onPageSelected =" + position);
                // Position 1 is the second tab. Its indicator is activated here only when the
                // session is valid; otherwise the login dialog opens and the indicator is left as
                // it was.
                if (position == 1) {
                    // the second tab needs a valid Facebook session
                    ManagerHolder.getInstance_2().getMPXFacebookManager();
                    Facebook facebook = MPXFacebookManager.getFacebookInstance();
                    if (!facebook.isSessionValid()) {
                        // Dismissing any earlier login dialog, with its exceptions ignored, keeps
                        // at most one login dialog tracked in dialogFragment.
                        if (dialogFragment != null) {
                            try {
                                dialogFragment.dismiss();
                            } catch (Exception e) {
                            }
                        }
                        dialogFragment = new FacebookDialogFragment();
                        ((FacebookDialogFragment) dialogFragment).setOnLoginCallback(new InitDeviceAppCallerFacebookDialogListener.Callback() {
                            // A successful login only runs the base callback; nothing here
                            // activates the second tab's indicator.
                            @Override
                            public void onPostExecute(Integer result) {
                                super.onPostExecute(result);
                            }

                        });

                        ((FacebookDialogFragment) dialogFragment).setOnLoginFailedCallback(new OnFacebookLoginFailedListener() {
                            public void OnFacebookLoginFailed() {
                                // setCurrentItem fires onPageSelected with 0, which closes a still
                                // visible login dialog and activates the first tab.
                                viewPager.setCurrentItem(0);
                            }
                        });

                        // The login dialog goes on the activity's fragment manager rather than
                        // this fragment's child manager, so it is shown as a dialog of its own.
                        dialogFragment.show(getActivity().getSupportFragmentManager(), FacebookDialogFragment.class.getSimpleName());
                    } else {
                        simpleTabsIndicator.activateTab(position);
                    }
                } else {

                    // Leaving the second tab closes a login dialog that is still showing.
                    if (dialogFragment != null && dialogFragment.isVisible()) {
                        dialogFragment.dismiss();
                    }

                    simpleTabsIndicator.activateTab(position);
                }

            }

        });

        buttonClose = (ImageButton) view.findViewById(R.id.button_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing leads to onDismiss, which refreshes the host dashboard.
                dismiss();
            }
        });

        // No loading happens in this dialog, so the content is shown at once and the progress bar
        // and empty text stay hidden.
        progressBar.setVisibility(View.INVISIBLE);
        content.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void onCompetitionRoundReceived(CompetitionRound competitionRound) {
        this.competitionRound = competitionRound;
    }

}
