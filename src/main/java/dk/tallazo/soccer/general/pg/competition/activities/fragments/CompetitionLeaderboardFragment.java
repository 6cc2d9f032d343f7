/*
 * Hosts a leaderboard as a tabbed pager whose pages come from a pager adapter built from the
 * round, social group, members and flags given to the constructor. A tab indicator is bound to the
 * pager and is hidden unless friends are required. Switching tabs changes the title text inside
 * the parent view. The second tab also asks for a Facebook login when the session isn't valid, and
 * returns to the first tab if that login fails. Every constructor argument except the parent view
 * is kept across recreation through the saved state and read back in onCreate.
 */
package dk.tallazo.soccer.general.pg.competition.activities.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.android.Facebook;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.logic.ManagerHolder;
import dk.tallazo.soccer.general.pg.competition.activities.fragments.adapters.LeaderboardRefreshTabsPagerAdapter;
import dk.tallazo.soccer.general.pg.competition.model.entities.CompetitionRound;
import dk.tallazo.soccer.general.pg.sportplatform.core.activities.fragments.dialogs.FacebookDialogFragment;
import dk.tallazo.soccer.general.pg.sportplatform.core.activities.fragments.dialogs.OnFacebookLoginFailedListener;
import dk.tallazo.soccer.general.pg.sportplatform.core.views.SimpleCustomizedTabsIndicator;
import dk.tallazo.soccer.general.pg.sportplatform.core.views.SimpleTabsIndicator;
import dk.tallazo.soccer.general.pg.v2.facebook.InitDeviceAppCallerFacebookDialogListener;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialGroup;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialGroupMember;
import dk.tallazo.soccer.general.pg.v2.facebook.logic.MPXFacebookManager;
import dk.tallazo.soccer.general.pg.v2.views.PassiveViewPager;

import java.io.Serializable;
import java.util.List;

public class CompetitionLeaderboardFragment extends Fragment
{
	private static String LOG_TAG = CompetitionLeaderboardFragment.class.getSimpleName();

	CompetitionRound competitionRound;

	private SocialGroup socialGroup;

	private int uiLayout;

	private List<SocialGroupMember> fullGroups;

	private Boolean isRound;

	private View parentView;

	private Boolean isRequiredFriends;

	/**
	 * parseBoolean ignores case and yields true only for "true", so SEASON is false and ROUND is
	 * true.
	 */
	public static final Boolean SEASON = Boolean.parseBoolean("False");
	public static final Boolean ROUND = Boolean.parseBoolean("True");

	/**
	 * parentView may be null; tab changes then leave the title alone.
	 */
	public CompetitionLeaderboardFragment(CompetitionRound competitionRound, SocialGroup socialGroup, int uiLayout,
			List<SocialGroupMember> group, Boolean isRound, View parentView, Boolean isRequiredFriends)
	{
		super();
		this.competitionRound = competitionRound;
		this.socialGroup = socialGroup;
		this.uiLayout = uiLayout;
		this.fullGroups = group;
		this.isRound = isRound;
		this.parentView = parentView;
		this.isRequiredFriends = isRequiredFriends;
	}

	/**
	 * Used by the framework when it recreates the fragment; the data comes from the saved state, and
	 * the parent view is the recreated dialog's.
	 */
	public CompetitionLeaderboardFragment()
	{
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// putBoolean unboxes isRound and isRequiredFriends, so both must be non-null here, and the
		// members list must be Serializable at runtime or the cast fails.
		super.onSaveInstanceState(outState);
		outState.putSerializable("competitionRound", competitionRound);
		outState.putSerializable("socialGroup", socialGroup);
		outState.putInt("uiLayout", uiLayout);
		outState.putSerializable("fullGroups", (Serializable) fullGroups);
		outState.putBoolean("isRound", isRound);
		outState.putBoolean("isRequiredFriends", isRequiredFriends);
	}

	PassiveViewPager passiveViewPager;

	SimpleCustomizedTabsIndicator simpleTabsIndicator;

	SimpleTabsIndicator indicator;

	LeaderboardRefreshTabsPagerAdapter leaderboardTabsPagerAdapter;

	View content;
	ProgressBar progressBar;

	TextView emptyText;

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Fields are read back only when there is saved state; a fresh fragment keeps what the
		// constructor set.
		if (savedInstanceState != null)
		{
			competitionRound = (CompetitionRound) savedInstanceState.getSerializable("competitionRound");
			socialGroup = (SocialGroup) savedInstanceState.getSerializable("socialGroup");
			uiLayout = savedInstanceState.getInt("uiLayout");
			fullGroups = (List<SocialGroupMember>) savedInstanceState.getSerializable("fullGroups");
			isRound = savedInstanceState.getBoolean("isRound");
			isRequiredFriends = savedInstanceState.getBoolean("isRequiredFriends");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View v = inflater.inflate(R.layout.leaderboard, null);
		if (savedInstanceState != null)
		{
			// The parent view isn't saved, so after recreation it is taken from the parent
			// fragment's view, which requires this fragment to be nested in one.
			parentView = getParentFragment().getView();
		}
		passiveViewPager = (PassiveViewPager) v.findViewById(R.id.viewpager);
		simpleTabsIndicator = (SimpleCustomizedTabsIndicator) v.findViewById(R.id.titlesCustomized);
		progressBar = (ProgressBar) v.findViewById(android.R.id.progress);
		content = (View) v.findViewById(R.id.content);
		emptyText = (TextView) v.findViewById(android.R.id.empty);

		// Content starts visible, with the empty text and the progress bar hidden, and nothing in
		// this fragment changes them later.
		content.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);

		leaderboardTabsPagerAdapter = new LeaderboardRefreshTabsPagerAdapter(getActivity(), uiLayout, competitionRound,
				getChildFragmentManager(), socialGroup, fullGroups, isRound, isRequiredFriends);
		passiveViewPager.setAdapter(leaderboardTabsPagerAdapter);

		passiveViewPager.setPagingEnabled(false);
		simpleTabsIndicator.setViewPager(passiveViewPager);

		// isRequiredFriends is unboxed here, so it must have been set by the constructor or by the
		// restored state.
		if (!isRequiredFriends)
		{
			simpleTabsIndicator.setVisibility(View.GONE);
		}

		simpleTabsIndicator.setOnTabChangedListener(new SimpleTabsIndicator.OnTabChangedListener()
		{

			@Override
			public void onTabChanged(int position)
			{
				LogWrapper.w(LOG_TAG, "onTabChanged =" + position);
				/* the parent view might be null */
				if (parentView != null)
				{
					TextView title = (TextView) parentView.findViewById(R.id.leaderboard_title);
					// Position 0 shows the leaderboard title and position 1 the friendsboard
					// title; any other position leaves the title unchanged.
					if (position == 0)
					{
						title.setText(R.string.leaderboard);
					}
					else if (position == 1)
					{
						title.setText(R.string.friendsboard);
						ManagerHolder.getInstance_2().getMPXFacebookManager();
						Facebook facebook = MPXFacebookManager.getFacebookInstance();
						// A valid session skips the login dialog entirely.
						if (!facebook.isSessionValid())
						{
							// Any exception from dismissing the earlier dialog is swallowed, so
							// the new dialog is still created and shown.
							if (dialogFragment != null)
							{
								try
								{
									dialogFragment.dismiss();
								}
								catch (Exception e)
								{
									/* failures while dismissing the old dialog are ignored */
								}
							}
							// The success callback only runs the base behaviour, so a successful
							// login leaves the friends tab active.
							dialogFragment = new FacebookDialogFragment();
							dialogFragment.setOnLoginCallback(new InitDeviceAppCallerFacebookDialogListener.Callback()
							{
								@Override
								public void onPostExecute(Integer result)
								{
									super.onPostExecute(result);

								}
							});
							/* This is the case when Facebook login is failed. So, tab needs to be activated
							 * to leaderboard */
							dialogFragment.setOnLoginFailedCallback(new OnFacebookLoginFailedListener()
							{

								@Override
								public void OnFacebookLoginFailed()
								{
									simpleTabsIndicator.activateTab(0);
								}
							});

							// The dialog is shown on the activity's fragment manager, not on this
							// fragment's child manager.
							dialogFragment.show(getActivity().getSupportFragmentManager(), FacebookDialogFragment.class
									.getSimpleName());
						}
					}
				}

			}
		});
		return v;

	}

	/**
	 * Holds the last login dialog shown, so a later switch to the friends tab can dismiss it
	 * first.
	 */
	private FacebookDialogFragment dialogFragment;

	@Override
	public void onDestroy()
	{
		super.onDestroy();

	}

}
