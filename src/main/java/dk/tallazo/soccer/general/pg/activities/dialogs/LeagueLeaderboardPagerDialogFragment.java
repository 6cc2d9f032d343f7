/*
 * Shows the leaderboard dialog for a private league, reusing the parent's pager with league
 * layouts and the friends requirement switched off. After the parent builds the view, the edit
 * button opens a PrivateLeagueDialogFragment for the group's owner and is hidden for everyone
 * else.
 */
package dk.tallazo.soccer.general.pg.activities.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.logic.ManagerHolder;
import dk.tallazo.soccer.general.pg.activities.fragments.dialogs.PrivateLeagueDialogFragment;
import dk.tallazo.soccer.general.pg.competition.model.entities.CompetitionRound;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialGroup;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialGroupMember;
import dk.tallazo.soccer.general.pg.v2.facebook.logic.MPXFacebookManager;

import java.util.List;

public class LeagueLeaderboardPagerDialogFragment extends LeaderboardPagerDialogFragment {

	public LeagueLeaderboardPagerDialogFragment(CompetitionRound competitionRound, SocialGroup socialGroup,
		List<SocialGroupMember> fullGroups) {
		super(competitionRound, socialGroup, fullGroups);

	}

	/** Used by the framework when it recreates the dialog. */
	public LeagueLeaderboardPagerDialogFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		FrameLayout editButton = (FrameLayout) view.findViewById(R.id.edit_button);

		// The owner check calls equals on the group's socialUserId, so socialGroup and its
		// socialUserId must be non-null here, including after state restore.
		MPXFacebookManager mpxFacebookManager = ManagerHolder.getInstance_2().getMPXFacebookManager();
		String socialId = mpxFacebookManager.getMySocialId();
		// only the league owner may edit it
		if (socialGroup.socialUserId.equals(socialId)) {
			editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PrivateLeagueDialogFragment privateLeaguesDialogFragment = new PrivateLeagueDialogFragment(
						socialGroup, fullGroups);
					// Shown through the child fragment manager, so the editor dialog is tied to
					// this dialog's lifetime.
					privateLeaguesDialogFragment.show(getChildFragmentManager(),
						PrivateLeagueDialogFragment.class.getSimpleName());
				}
			});
		} else {
			// GONE rather than INVISIBLE, so the hidden button takes no room in the layout.
			editButton.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	protected Boolean isRequiredFriends() {

		return false;
	}

	@Override
	protected int getLayout() {

		return R.layout.leagues_leaderboard__dialog;
	}

	@Override
	protected int getUiLayout() {
		return R.layout.leagues_competition__leaderboard;
	}

}
