/*
 * Shows a frameless dialog with a tabbed, pageable leaderboard for a competition round and a
 * social group, built from data handed in rather than loaded. The round, group and member list
 * come in through the constructor. They are saved into the instance state and read back in
 * onCreate, so a dialog recreated through the no-argument constructor rebuilds the same pager.
 * onCreateView passes them, with the hooks getLayout, getUiLayout and isRequiredFriends, into a
 * LeaderboardTabsPagerAdapter and links the tab indicator to the pager. The host must implement
 * ICompetitionManagable and IRefreshableDashboard.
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

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.pg.activities.adapters.FriendsTabsPagerAdapter;
import dk.tallazo.soccer.general.pg.activities.adapters.LeaderboardTabsPagerAdapter;
import dk.tallazo.soccer.general.pg.competition.activities.ICompetitionManagable;
import dk.tallazo.soccer.general.pg.competition.model.entities.CompetitionRound;
import dk.tallazo.soccer.general.pg.dashboard.activities.IRefreshableDashboard;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.vo.FollowerCandidateDescriptor;
import dk.tallazo.soccer.general.pg.sportplatform.core.views.SimpleCustomizedTabsIndicator;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialGroup;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialGroupMember;
import dk.tallazo.soccer.general.pg.v2.views.PassiveViewPager;
import dk.tallazo.soccer.general.pg.v2.views.SimpleListView;
import dk.tallazo.soccer.general.pg.v2.views.adapters.FriendsAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LeaderboardPagerDialogFragment extends DialogFragment implements ICompetitionManagable.ICompetitionConsumer {

	private static String LOG_TAG = FriendsTabsPagerAdapter.class.getSimpleName();

	private LeaderboardTabsPagerAdapter competitionLeaderboardTabsPagerAdapter;

	private PassiveViewPager viewPager;
	private SimpleCustomizedTabsIndicator simpleTabsIndicator;
	private TextView emptyText;
	private ProgressBar progressBar;
	private View content;
	private ImageButton buttonClose;
	private FriendsAdapter adapter;

	private SimpleListView simpleListView = null;

	protected List<FollowerCandidateDescriptor> list = new ArrayList<FollowerCandidateDescriptor>();
	protected List<SocialGroupMember> fullGroups;

	private ICompetitionManagable competitionManagable;
	protected CompetitionRound competitionRound;
	protected SocialGroup socialGroup;

	public LeaderboardPagerDialogFragment(CompetitionRound competitionRound, SocialGroup socialGroup,
		List<SocialGroupMember> fullGroups) {
		this.fullGroups = fullGroups;
		this.competitionRound = competitionRound;
		this.socialGroup = socialGroup;
	}

	/** Used by the framework when it recreates the dialog; the data comes from the saved state. */
	public LeaderboardPagerDialogFragment() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// fullGroups is cast to Serializable, so the list passed in must be a serializable
		// implementation or saving state throws ClassCastException; a null list passes the cast.
		outState.putSerializable("competitionRound", competitionRound);
		outState.putSerializable("socialGroup", socialGroup);
		outState.putSerializable("fullGroups", (Serializable) fullGroups);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// On first creation the bundle is null and the constructor's values stay; after recreation
		// the saved values replace the nulls left by the no-arg constructor.
		if (savedInstanceState != null) {
			competitionRound = (CompetitionRound) savedInstanceState.getSerializable("competitionRound");
			socialGroup = (SocialGroup) savedInstanceState.getSerializable("socialGroup");
			fullGroups = (List<SocialGroupMember>) savedInstanceState.getSerializable("fullGroups");
		}
		int style = DialogFragment.STYLE_NO_FRAME;
		int theme = 0;
		setStyle(style, theme);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogWrapper.w(LOG_TAG, "LeaderboardPagerDialogFragment onAttach");
		// The host must supply competition rounds; registration lasts until onDetach removes this
		// consumer and clears the reference.
		if (activity instanceof ICompetitionManagable == false) {
			throw new IllegalArgumentException("need to be ICompetitionManagable to show CompetitionFragmentDialog");
		}
		competitionManagable = (ICompetitionManagable) activity;
		competitionManagable.registerCompetitionConsumer(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogWrapper.w(LOG_TAG, "LeaderboardPagerDialogFragment onDetach");
		if (competitionManagable != null) {
			competitionManagable.removeCompetitionConsumer(this);
			competitionManagable = null;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		LogWrapper.w(LOG_TAG, "onDismiss");
		// A dialog closed by its activity's destruction has no activity left to refresh.
		if (getActivity() != null) {
			((IRefreshableDashboard) getActivity()).refreshDashboard();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayout(), container, false);

		viewPager = (PassiveViewPager) view.findViewById(R.id.viewpager2);
		simpleTabsIndicator = (SimpleCustomizedTabsIndicator) view.findViewById(R.id.titles);

		progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
		content = view.findViewById(R.id.content);
		emptyText = (TextView) view.findViewById(android.R.id.empty);

		// The adapter receives the root view and the three hook results, so subclasses can change
		// page layout and the friends flag without overriding this method.
		competitionLeaderboardTabsPagerAdapter = new LeaderboardTabsPagerAdapter(getActivity(),
			getChildFragmentManager(), competitionRound, socialGroup, getUiLayout(), fullGroups, view,
			isRequiredFriends());

		viewPager.setAdapter(competitionLeaderboardTabsPagerAdapter);

		viewPager.setPagingEnabled(true);
		simpleTabsIndicator.setViewPager(viewPager);

		// Each branch calls activateTab with the new position, so the highlighted tab follows
		// swipes: selecting page 1 activates tab 1.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				LogWrapper.w(LOG_TAG, "onPageSelected =" + position);
				if (position == 1) {
					simpleTabsIndicator.activateTab(position);
				} else {
					simpleTabsIndicator.activateTab(position);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		buttonClose = (ImageButton) view.findViewById(R.id.button_close);

		buttonClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		// The data is already in hand, so content shows at once with no loading state.
		progressBar.setVisibility(View.INVISIBLE);
		content.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.INVISIBLE);

		return view;
	}

	/**
	 * Hook for subclasses; true here, and passed to the adapter as its last argument.
	 */
	protected Boolean isRequiredFriends() {
		return true;
	}

	/**
	 * Layout handed to the pager adapter, separate from the dialog's own layout from getLayout.
	 */
	protected int getUiLayout() {
		return R.layout.competition__leaderboard;
	}

	protected int getLayout() {
		return R.layout.leaderboard__dialog;
	}

	/**
	 * Only updates the field; the adapter built earlier keeps the round it was given, and the new
	 * round is what onSaveInstanceState stores.
	 */
	@Override
	public void onCompetitionRoundReceived(CompetitionRound competitionRound) {
		this.competitionRound = competitionRound;

	}

}
