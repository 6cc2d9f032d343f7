/*
 * Shows the user's private leagues for a competition round as a two-section expandable list:
 * leagues the user owns and leagues the user has joined or been invited to. The host activity must
 * implement ICompetitionManagable, which supplies the round, and IRefreshableDashboard, which is
 * refreshed when the dialog closes. Each refresh runs two loaders on the activity's loader manager
 * in sequence: the user's rank loader first, and then, from its finish callback, the leagues
 * loader. The leagues callback splits the response into the adapter's shared child lists and fills
 * a member map by group id. Tapping a league opens its leaderboard, and accepting or rejecting an
 * invitation triggers another refresh.
 */
package dk.tallazo.soccer.general.pg.activities.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.ui.UIUtils;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.logic.ManagerHolder;
import dk.tallazo.soccer.general.pg.activities.async.AsyncLeaguesLoader;
import dk.tallazo.soccer.general.pg.activities.fragments.dialogs.PrivateLeagueDialogFragment;
import dk.tallazo.soccer.general.pg.competition.activities.ICompetitionManagable;
import dk.tallazo.soccer.general.pg.competition.activities.async.AsyncMyLeaderboardRankLoader;
import dk.tallazo.soccer.general.pg.competition.model.entities.CompetitionRound;
import dk.tallazo.soccer.general.pg.dashboard.activities.IRefreshableDashboard;
import dk.tallazo.soccer.general.pg.sportplatform.core.views.adapters.ViewHolderExpandableListAdapter;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.MPXSocialResponce;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialGroup;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialGroupMember;
import dk.tallazo.soccer.general.pg.v2.facebook.logic.MPXFacebookManager;
import dk.tallazo.soccer.general.pg.v2.views.SimpleListView;
import dk.tallazo.soccer.general.pg.voting.model.entites.UserScore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaguesDialogFragment extends DialogFragment
	implements IRefreshable, ICompetitionManagable.ICompetitionConsumer {

	private static String LOG_TAG = LeaguesDialogFragment.class.getSimpleName();

	protected DialogFragment dialogFragment;
	protected ICompetitionManagable competitionManagable;
	private ImageButton buttonClose;
	private ExpandableListView listView;
	private TextView invites;
	private ProgressBar progressBar;
	private TextView emptyText;
	private View content;
	private ViewHolderExpandableListAdapter<String, SocialGroup> adapter;
	List <String> groups;

	private SimpleListView simpleListView = null;
	Map<Integer, List<SocialGroupMember>> fullGroups = new HashMap<Integer, List<SocialGroupMember>>();
	List <List<SocialGroup>> groupsChildren = new ArrayList<List<SocialGroup>>();
	LeaguesAsyncTaskCallbacks leaguesAsyncTaskCallbacks = new LeaguesAsyncTaskCallbacks();
	MyRankAsyncTaskCallbacks myRankAsyncTaskCallbacks = new MyRankAsyncTaskCallbacks();
	/**
	 * Adding this instance's hashCode to the callback class's name hash keeps these IDs apart from
	 * other instances' IDs in the activity's shared loader manager; the sum may wrap, which is
	 * harmless for an ID.
	 */
	int MY_RANK_LOADER_ID = myRankAsyncTaskCallbacks.getClass().getCanonicalName().hashCode() + hashCode();
	int LEGUES_LOADER_ID = leaguesAsyncTaskCallbacks.getClass().getCanonicalName().hashCode() + hashCode();
	public String myRank;

	/**
	 * Leaves competitionRound null, so refresh does nothing until onCompetitionRoundReceived
	 * supplies a round.
	 */
	public LeaguesDialogFragment() {
		// Default constructor
	}

	private CompetitionRound competitionRound;

	/**
	 * When the framework recreates a fragment it uses the no-argument constructor, so the round
	 * passed here is lost then and must arrive again through onCompetitionRoundReceived.
	 */
	public LeaguesDialogFragment(CompetitionRound competitionRound) {
		this.competitionRound = competitionRound;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Theme 0 lets the dialog pick the default theme for the no-frame style.
		int style = DialogFragment.STYLE_NO_FRAME, theme = 0;
		setStyle(style, theme);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails fast at attach time, because refresh and the round callback depend on the activity
		// supplying competition rounds.
		if (!(activity instanceof ICompetitionManagable)) {
			throw new IllegalArgumentException("need to be ICompetitionManagable to show CompetitionFragmentDialog");
		}
		this.competitionManagable = (ICompetitionManagable) activity;
		this.competitionManagable.registerCompetitionConsumer(this);
	}

	@Override public void onDetach() {
		super.onDetach();
		if (competitionManagable != null) {
			// Unregisters so the activity stops delivering rounds to a detached fragment.
			competitionManagable.removeCompetitionConsumer(this);
			competitionManagable = null;
		}
	}

	@Override public void onDestroy() {
		// The loaders live in the activity's loader manager, not the fragment's, so they must be
		// destroyed here or they would outlive the dialog.
		if (getActivity() != null) {
			getActivity().getSupportLoaderManager().destroyLoader(MY_RANK_LOADER_ID);
			getActivity().getSupportLoaderManager().destroyLoader(LEGUES_LOADER_ID);
		}
		super.onDestroy();
	}

	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		LogWrapper.w(LOG_TAG, "onDismiss");
		// A dialog closed by its activity's destruction has no activity left to refresh.
		if (getActivity() != null) {
			((IRefreshableDashboard)getActivity()).refreshDashboard();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.leagues__dialog, container, false);

		progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
		// The spinner stays up until the leagues loader delivers; content and the empty text start
		// hidden.
		progressBar.setVisibility(View.VISIBLE);

		content = view.findViewById(R.id.content);
		emptyText  = (TextView) view.findViewById(android.R.id.empty);
		View newLeague = (View) view.findViewById(R.id.new_league);
		invites = (TextView) view.findViewById(R.id.invitesCount);

		newLeague.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrivateLeagueDialogFragment privateLeaguesDialogFragment = new PrivateLeagueDialogFragment(LeaguesDialogFragment.this);
				privateLeaguesDialogFragment.show(getChildFragmentManager(), PrivateLeagueDialogFragment.class.getSimpleName());
			}
		});

		listView = (ExpandableListView)view.findViewById(android.R.id.list);

		ViewHolderExpandableListAdapter.IClonableViewHolder<String> groupVH = new GroupViewHolder();
		ViewHolderExpandableListAdapter.IClonableViewHolder<SocialGroup> childVH = new ChildViewHolder();

		// The section order is fixed: index 0 is owned leagues and index 1 joined leagues,
		// matching the order onLoadFinished adds lists to groupsChildren.
		groups = Arrays.asList(getString(R.string.my_leagues2), getString(R.string.joined_leagues));

		// The adapter keeps a reference to groupsChildren, so later loads must clear and refill
		// that same list instead of replacing it.
		adapter = new ViewHolderExpandableListAdapter<>(getActivity(),
				groups,
				groupsChildren,
				R.layout.exp_list_group_item_simple_text_with_background,
				R.layout.groups_list_item, groupVH, childVH);

		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

				// fullGroups has an entry for every group placed in either section, so the
				// leaderboard receives that group's full member list, covering every member state.
				SocialGroup socialGroup = groupsChildren.get(groupPosition).get(childPosition);
				LeagueLeaderboardPagerDialogFragment leagueLeaderboardPagerDialogFragment = new LeagueLeaderboardPagerDialogFragment(competitionRound,
																															socialGroup,
																															fullGroups.get(socialGroup.groupId));
				leagueLeaderboardPagerDialogFragment.show(getChildFragmentManager(), LeaderboardPagerDialogFragment.class.getSimpleName());
				return true;
			}
		});

		// Both sections are kept expanded; this is repeated after each load because invalidating
		// the adapter can reset expansion.
		UIUtils.expandAndBlockAllGroupsInExpandableListView(listView);
		
		buttonClose = (ImageButton) view.findViewById(R.id.button_close);
		buttonClose.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				dismiss();
			}
			
		});		
		
		content.setVisibility(View.INVISIBLE);
		emptyText.setVisibility(View.INVISIBLE);;

		return view;
	}


	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		refresh();		
	}	

	@Override
	public void refresh() {

		// The dialog may be shown before a round is known or after detach; either case skips
		// loading.
		if (competitionRound == null || getActivity() == null) {
			return;
		}

		// The leagues are loaded once the rank loader has finished
		Bundle params = new Bundle();
		// The rank loader is queried for the current user only, identified by their MPX social
		// user id as a string.
		params.putInt("COMPETITION_ID", competitionRound.getCompetitionId());
		MPXFacebookManager mpxFacebookManager = ManagerHolder.getInstance_2().getMPXFacebookManager();
		params.putString("IDS", String.valueOf(mpxFacebookManager.getMyMPXSocialUserId()));

		// restartLoader discards any earlier rank result, so every refresh reloads rank and then
		// leagues.
		getActivity().getSupportLoaderManager().restartLoader(MY_RANK_LOADER_ID, params, myRankAsyncTaskCallbacks);

		LogWrapper.w(LOG_TAG, "refresh");
	}

	@Override public void onCompetitionRoundReceived(CompetitionRound _competitionRound) {
		this.competitionRound = _competitionRound;
		refresh();
	}

	/**
	 * Non-static because reactToInvitation calls the fragment's refresh after the server answers.
	 */
	public class ChildViewHolder implements ViewHolderExpandableListAdapter.IClonableViewHolder<SocialGroup> {

		final protected String inviteText = SoccerApplication.getServerString(R.string.facebook_invite_friend);
		protected String placeTemplate =
				SoccerApplication.getServerString(R.string.md_social_place_format); 
		protected String votingRateTemplate =			
				SoccerApplication.getServerString(R.string.md_social_voting_rate_format);

		private LinearLayout groupsListItem;
		private LinearLayout buttonsLayout;
		private Button acceptButton;
		private Button rejectButton;
		private ProgressBar progress;
		private ImageView arrow;
		private TextView groupOwner;
		private TextView groupName;
		private TextView groupRank;

		@Override
		public void assign(View v) {
			groupsListItem = (LinearLayout) v.findViewById(R.id.groupsListItem);
			groupName = (TextView) v.findViewById(R.id.groupName);
			groupOwner = (TextView) v.findViewById(R.id.groupOwner);
			groupRank = (TextView) v.findViewById(R.id.groupRank);
			acceptButton = (Button) v.findViewById(R.id.accept_bt);
			rejectButton = (Button) v.findViewById(R.id.reject_bt);
			arrow = (ImageView) v.findViewById(R.id.arrow);
			buttonsLayout = (LinearLayout) v.findViewById(R.id.buttons_layout);
			progress = (ProgressBar) v.findViewById(android.R.id.progress);
		}

		/**
		 * Views are recycled across rows, so visibility and both click listeners are set on every
		 * bind to avoid keeping a previous group's state.
		 */
		@Override
		public void updateWith(final SocialGroup socialGroup) {

			groupName.setText(socialGroup.groupName);
			groupOwner.setText(socialGroup.socialUserName);
			// myRating holds the same myRank text for every group, set in the leagues callback.
			groupRank.setText(socialGroup.myRating);

			// Only invited rows show accept and reject buttons; other rows show the arrow that
			// signals they can be opened.
			if (socialGroup.state.equals("invited")){
				arrow.setVisibility(View.INVISIBLE);
				buttonsLayout.setVisibility(View.VISIBLE);
			}
			else {
				arrow.setVisibility(View.VISIBLE);
				buttonsLayout.setVisibility(View.INVISIBLE);
			}

			acceptButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reactToInvitation(true, socialGroup.socialUserId, socialGroup.groupId );
				}
			});

			rejectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reactToInvitation(false, socialGroup.socialUserId, socialGroup.groupId );
				}
			});

			// Clears a spinner that a reaction on a previous binding may have left visible.
			progress.setVisibility(View.INVISIBLE);
		}

		/**
		 * The invitation is identified by the group owner's social user id and the group id.
		 */
		protected void reactToInvitation(final boolean accept, final String socialUserId, final Integer groupId){

			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Hiding the buttons while the request runs keeps the user from sending a
					// second reaction for the same row.
					progress.setVisibility(View.VISIBLE);
					arrow.setVisibility(View.INVISIBLE);
					buttonsLayout.setVisibility(View.INVISIBLE);
				}

				@Override
				protected Boolean doInBackground(Void... params) {

					MPXFacebookManager mpxFacebookManager = ManagerHolder.getInstance_2().getMPXFacebookManager();
					return accept ?mpxFacebookManager.acceptInvite(socialUserId, groupId) : mpxFacebookManager.rejectInvite(socialUserId, groupId);
				}

				@Override
				protected void onPostExecute(Boolean res) {

					// Refreshes whatever the result, so the list reflects the server state; a
					// rejected group then drops out of the joined section.
					refresh();

				}

			}.execute();
		}

		@Override
		public ChildViewHolder clone() throws CloneNotSupportedException {
			return new ChildViewHolder();
		}
	}


	/**
	 * Static since it needs nothing from the fragment; it only writes the section title.
	 */
	public static class GroupViewHolder implements ViewHolderExpandableListAdapter.IClonableViewHolder<String> {

		private TextView textView;

		@Override
		public void assign(View v) {
			textView = (TextView) v.findViewById(android.R.id.title);
		}

		@Override
		public void updateWith(String object) {

			textView.setText(object);
		}

		@Override
		public GroupViewHolder clone() throws CloneNotSupportedException {
			return new GroupViewHolder();
		}
	}


	protected class LeaguesAsyncTaskCallbacks implements LoaderManager.LoaderCallbacks<MPXSocialResponce> {
		@Override
		public Loader<MPXSocialResponce> onCreateLoader(int id, Bundle args) {

			return new AsyncLeaguesLoader(getActivity(), args);
		}

		@Override
		public void onLoadFinished(Loader<MPXSocialResponce> loader, MPXSocialResponce result) {

			fullGroups = new HashMap<>();
			groupsChildren.clear();

			MPXFacebookManager mpxFacebookManager = ManagerHolder.getInstance_2().getMPXFacebookManager();
			String mySocialId= mpxFacebookManager.getMySocialId();

			List<SocialGroup> socialGroups = result.groups;
			List<SocialGroupMember> groupsMembers = result.groupsMembers;

			List<SocialGroup> myGroups = new ArrayList<SocialGroup>();
			Map<Integer, SocialGroup>allGroupsMap = new HashMap<Integer, SocialGroup>();

			Map<Integer, SocialGroup> myGroupsMap = new HashMap<Integer, SocialGroup>();
			for (SocialGroup g :socialGroups){
				allGroupsMap.put(g.groupId, g);
				// A group counts as owned when its owner id equals the user's social id, and it is
				// then kept out of the joined section by myGroupsMap.
				if (g.socialUserId.equals(mySocialId)){
					g.myRating = myRank;
					myGroups.add(g);
					myGroupsMap.put(g.groupId, g);
				}
			}

			groupsChildren.add(myGroups);
			extractMyGroupsMembers (myGroups, groupsMembers);


			List<SocialGroup> joinedGroups = new ArrayList<SocialGroup>();
			// Joined groups come from the user's own membership entries; the membership state
			// overwrites the group's state, which is how invited rows are recognised when binding.
			for (SocialGroupMember gm : groupsMembers){
				if (gm.socialUserId.equals(mySocialId)
						&& !myGroupsMap.containsKey(gm.groupId)
						&& !gm.state.equals("cancelled") // skip cancelled/ rejected groups
						&& !gm.state.equals("rejected")) {
					SocialGroup jg = allGroupsMap.get(gm.groupId);
					jg.myRating = myRank;
					jg.state = gm.state;
					joinedGroups.add(jg);
				}
			}
			groupsChildren.add(joinedGroups);
			extractMyGroupsMembers (joinedGroups, groupsMembers);


			// For example, three joined groups in states invited, invited and some other kept
			// state give a count of 2, formatted into the new-invites text.
			int invitedGroupsCount = 0;
			for (SocialGroup jg : joinedGroups){
				if (jg.state.equals("invited")) invitedGroupsCount ++;
			}

			String count = String.format( StandardApplication.getServerString(R.string.you_have_new_invites),
						invitedGroupsCount);

			invites.setText(count);
			invites.setVisibility(View.VISIBLE);


			// Both notifications are sent so the list both rebinds rows and rebuilds its sections
			// from the refilled children.
			adapter.notifyDataSetChanged();
			adapter.notifyDataSetInvalidated();

			LogWrapper.w(LOG_TAG, "refresh - notifyDataSetChanged");
			UIUtils.expandAndBlockAllGroupsInExpandableListView(listView);

			// Hides the spinner only after the list is filled, so the user never sees half-built
			// sections.
			progressBar.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

		}

		/**
		 * Collects every member entry whose group id matches, whatever its state, in one pass over
		 * all members per group; a group with no matches gets an empty list rather than no entry.
		 */
		private void extractMyGroupsMembers(List<SocialGroup> myGroups, List<SocialGroupMember> groupsMembers) {
			for (SocialGroup mg : myGroups){
				List<SocialGroupMember> gmList = new ArrayList<SocialGroupMember>();
				for (SocialGroupMember gm : groupsMembers){
					if (mg.groupId.equals(gm.groupId)){
						gmList.add(gm);
					}
				}
				fullGroups.put(mg.groupId, gmList);
			}
		}

		@Override
		public void onLoaderReset(Loader<MPXSocialResponce> loader) {

		}
	}


	protected class MyRankAsyncTaskCallbacks implements LoaderManager.LoaderCallbacks<List<UserScore>> {
		@Override
		public Loader<List<UserScore>> onCreateLoader(int id, Bundle args) {
			return new AsyncMyLeaderboardRankLoader(getActivity(), args);
		}

		@Override
		public void onLoadFinished(Loader<List<UserScore>> loader, List<UserScore> data) {

			// The leagues loader receives an empty bundle; only the rank loader uses the
			// competition and user ids.
			Bundle params = new Bundle();
			FragmentActivity activity = getActivity();
			// Without an activity the leagues load is never started and myRank stays unchanged.
			if (activity != null) {
				activity.getSupportLoaderManager().restartLoader(LEGUES_LOADER_ID, params, leaguesAsyncTaskCallbacks);
				// An empty or null result shows the no-rank text; otherwise the first score's
				// rating is formatted into the rank template, for example a rating of 12 fills the
				// your_rank format with 12.
				if (data == null || data.size() == 0)
				{
					myRank = getResources().getString(R.string.no_rank_found);
				}
				else
					myRank = String.format(StandardApplication.getServerString(R.string.your_rank), data.get(0).getRating());
			}
		}

		@Override
		public void onLoaderReset(Loader<List<UserScore>> loader) {

		}
	}
}
