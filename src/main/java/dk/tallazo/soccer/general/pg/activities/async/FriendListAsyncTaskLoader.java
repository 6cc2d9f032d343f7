/*
 * Gathers the user's friends, all groups with their members and the user's own group id from the
 * Facebook manager. It then builds one FollowerCandidateDescriptor per friend, with the followed
 * flag set by MPXSocialHelper.isFollowed. The list is sorted before delivery, and every start
 * forces a reload. A private helper can attach leaderboard scores to candidates by user id.
 */
package dk.tallazo.soccer.general.pg.activities.async;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import dk.tallazo.soccer.general.logic.ManagerHolder;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.vo.FollowerCandidateDescriptor;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.MPXSocialResponce;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialFriend;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialGroup;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialGroupMember;
import dk.tallazo.soccer.general.pg.v2.facebook.helpers.MPXSocialHelper;
import dk.tallazo.soccer.general.pg.v2.facebook.logic.MPXFacebookManager;
import dk.tallazo.soccer.general.pg.voting.model.entites.UserScore;
import dk.tallazo.soccer.general.pg.voting.model.entites.VotingLeaderBoard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An AsyncTaskLoader that lists the user's Facebook friends as follower candidates, marking those that are members of
 * the user's own group as followed.
 * 
 */
public class FriendListAsyncTaskLoader extends AsyncTaskLoader<List<FollowerCandidateDescriptor>> {

	public FriendListAsyncTaskLoader(Context context) {
		super(context);
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		forceLoad();
	}

	@SuppressWarnings("unused")
	@Override
	public List<FollowerCandidateDescriptor> loadInBackground() {
		MPXFacebookManager fbManager = ManagerHolder.getInstance_2().getMPXFacebookManager();

		List<SocialFriend> fbFriends = fbManager.getFriends();

		MPXSocialResponce groupsData = fbManager.getGroupsData();

		List<SocialGroup> allGroups = groupsData.groups;
		List<SocialGroupMember> allGroupsMembers = groupsData.groupsMembers;

		int myGroupId = fbManager.getMyGroupId();

		// Sized to the friend count because each friend, even one with a null userId, yields
		// exactly one candidate.
		List<FollowerCandidateDescriptor> list = new ArrayList<FollowerCandidateDescriptor>(fbFriends.size());
		List<Integer> allUserIds = new ArrayList<Integer>();

		for (int i = 0; i < fbFriends.size(); ++i) {
			SocialFriend friend = fbFriends.get(i);
			if (friend.userId != null) {
				allUserIds.add(friend.userId);
			}
			FollowerCandidateDescriptor followerCandidate = new FollowerCandidateDescriptor();
			followerCandidate.setFriend(friend);
			followerCandidate.setFollowed(MPXSocialHelper.isFollowed(followerCandidate.getId(), myGroupId, allGroupsMembers));
			list.add(followerCandidate);
		}
		// The order comes from FollowerCandidateDescriptor's own compareTo.
		Collections.sort(list);

		return list;
	}

	/**
	 * For each score, scans the candidates for the first one with an equal user id and attaches
	 * the score to it. Scores with no match are dropped, and a null board or score list leaves the
	 * candidates unchanged. With 3 scores and 10 candidates this makes up to 30 comparisons.
	 */
	private void improveFollowersWithLeaderBoard(VotingLeaderBoard vlb, List<FollowerCandidateDescriptor> existingFollowers) {
		if (vlb != null) {
			if (vlb.usersScore != null) {
				for (int i = 0; i < vlb.usersScore.size(); ++i) {
					UserScore score = vlb.usersScore.get(i);
					FollowerCandidateDescriptor follower = null;
					for (int j = 0; j < existingFollowers.size(); ++j) {
						// equals is called on the score's id, so that id must be non-null; a null
						// candidate id simply fails to match.
						if (score.getUserId().equals(existingFollowers.get(j).getUserId())) {
							follower = existingFollowers.get(j);
							break;
						}
					}
					if (follower != null) {
						follower.setUserScore(score);
					}
				}
			}
		}

	}

}
