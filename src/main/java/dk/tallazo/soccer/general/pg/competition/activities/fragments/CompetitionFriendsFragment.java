/*
 * Shows the user's friends for a competition round and marks those who have a betting slip in it,
 * using two chained loaders. Creating the fragment starts the friends loader. Its result is
 * filtered into friendsList and turned into a bundle of competition id, round id and friend user
 * ids, which restarts the slips loader. When the slips arrive, friends with matching slips are
 * flagged active and friendsList is copied into friends, the list given to the adapter; then
 * either the list or the empty view is revealed. Tapping a friend with both ids opens a dialog for
 * the round and that user, and both loaders are destroyed with the fragment while it still has an
 * activity.
 */
package dk.tallazo.soccer.general.pg.competition.activities.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.pg.activities.async.FriendListAsyncTaskLoader;
import dk.tallazo.soccer.general.pg.betting.model.entities.BettingSlip;
import dk.tallazo.soccer.general.pg.competition.activities.async.AsyncCompetitionFriendsSlipsLoader;
import dk.tallazo.soccer.general.pg.competition.activities.fragments.dialogs.CompetitionDialogFragment2;
import dk.tallazo.soccer.general.pg.competition.model.entities.CompetitionRound;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.vo.FollowerCandidateDescriptor;
import dk.tallazo.soccer.general.pg.v2.views.SimpleListView;
import dk.tallazo.soccer.general.pg.v2.views.adapters.FriendsAdapter;
import dk.tallazo.soccer.general.pg.v2.views.adapters.FriendsCompetitionAdapter;
import dk.tallazo.soccer.general.pg.voting.model.entites.UserScore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CompetitionFriendsFragment extends Fragment
{

	private static final String LOG_TAG = CompetitionFriendsFragment.class.getSimpleName();

	protected SearchView searchView;

	String title;

	protected SimpleListView simpleListView;

	Context context;

	FriendsAdapter adapter;

	/**
	 * The list handed to the adapter. It is only assigned in the constructors and is refilled in
	 * place after that, and item clicks index into it by position.
	 */
	List<FollowerCandidateDescriptor> friends;

	private ProgressBar progress;

	TextView emptyView;

	ListView listView;

	/**
	 * One callbacks object per loader, shared by every restart of that loader in this instance.
	 */
	CompetitionSlipsAsyncTaskCallbacks competitionSlipsAsyncTaskCallbacks = new CompetitionSlipsAsyncTaskCallbacks();

	FriendsListAsyncTaskCallbacks friendsListAsyncTaskCallbacks = new FriendsListAsyncTaskCallbacks();

	/**
	 * Each loader id adds this instance's hash code to the hash of the callback class name, so the
	 * id depends on both the loader and the fragment instance.
	 */
	int FRIENDS_LIST_LOADER_ID = FriendsListAsyncTaskCallbacks.class.getCanonicalName().hashCode() + hashCode();

	int COMPETITION_SLIPS_LOADER_ID = CompetitionSlipsAsyncTaskCallbacks.class.getCanonicalName().hashCode() + hashCode();

	LayoutInflater inflater;

	protected CompetitionRound competitionRound;

	/**
	 * Friends from the latest friends load that have a user id; they reach friends only once the
	 * slips load has finished.
	 */
	List<FollowerCandidateDescriptor> friendsList;

	/** Used by the system when it re-creates the fragment; the round stays null. */
	public CompetitionFriendsFragment()
	{
		friends = new ArrayList<FollowerCandidateDescriptor>();
		friendsList = new ArrayList<FollowerCandidateDescriptor>();
	}

	/**
	 * The context must be non-null, since the inflater service is looked up from it at once.
	 */
	public CompetitionFriendsFragment(Context context, CompetitionRound object)
	{
		this.context = context;
		competitionRound = object;
		friends = new ArrayList<FollowerCandidateDescriptor>();
		friendsList = new ArrayList<FollowerCandidateDescriptor>();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Does nothing until onCreateView has found the list and empty views, so a load that finishes
	 * earlier leaves the views as inflated. Otherwise the progress bar is hidden and exactly one
	 * of the list and the empty view is shown, depending on whether friends has entries.
	 */
	void checkIsEmptyView()
	{
		if (listView != null && emptyView != null)
		{
			if (progress != null)
				progress.setVisibility(View.INVISIBLE);

			if (friends.size() == 0)
			{
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
			else
			{
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// restartLoader discards any earlier friends result under this id, so each creation starts
		// a fresh load.
		getActivity().getSupportLoaderManager().restartLoader(FRIENDS_LIST_LOADER_ID, null, friendsListAsyncTaskCallbacks);

	}

	@Override
	public void onDestroy()
	{
		if (getActivity() != null)
		{
			// Both loaders live in the activity's LoaderManager, not the fragment's, so they are
			// removed here explicitly.
			getActivity().getSupportLoaderManager().destroyLoader(FRIENDS_LIST_LOADER_ID);
			getActivity().getSupportLoaderManager().destroyLoader(COMPETITION_SLIPS_LOADER_ID);
		}
		super.onDestroy();
	}

	/**
	 * Key under which the count of active friends is stored in the default properties.
	 */
	public static final String ACTIVE_USERS = "ACTIVE_USERS";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View v = inflater.inflate(R.layout.simple_list_view, null);
		simpleListView = (SimpleListView) v;
		emptyView = (TextView) v.findViewById(android.R.id.empty);
		listView = (ListView) v.findViewById(android.R.id.list);
		progress = (ProgressBar) v.findViewById(android.R.id.progress);

		adapter = new FriendsCompetitionAdapter(getActivity(), friends);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Only entries with both a user id and an id open the dialog, which is attached to
				// this fragment's child fragment manager.
				FollowerCandidateDescriptor item = friends.get(position);
				if (item.getUserId() != null && item.getId() != null)
				{
					CompetitionDialogFragment2 competitionDialogFragment = new CompetitionDialogFragment2(competitionRound,
							item.getUserId());
					competitionDialogFragment.show(CompetitionFriendsFragment.this.getChildFragmentManager(),
							CompetitionDialogFragment2.class.getSimpleName());
				}

			}
		});
		return v;

	}

	protected class FriendsListAsyncTaskCallbacks implements LoaderManager.LoaderCallbacks<List<FollowerCandidateDescriptor>>
	{

		@Override
		public Loader<List<FollowerCandidateDescriptor>> onCreateLoader(int id, Bundle args)
		{
			return new FriendListAsyncTaskLoader(getActivity());
		}

		@Override
		public void onLoadFinished(Loader<List<FollowerCandidateDescriptor>> loader, List<FollowerCandidateDescriptor> facebookFriends)
		{
			// friendsList is rebuilt from scratch on each load; descriptors without a user id are
			// dropped, so they never reach the shown list.
			friendsList.clear();
			for (FollowerCandidateDescriptor descriptor : facebookFriends)
			{
				if (descriptor.getUserId() != null)
				{
					friendsList.add(descriptor);
				}
			}

			Bundle bundle = new Bundle();
			// Without a round, the bundle carries only the user ids.
			if (competitionRound != null)
			{
				bundle.putInt("extra.competition.id", competitionRound.getCompetitionId());
				bundle.putInt("extra.round.id", competitionRound.getId());

			}
			// comma-separated user ids of all friends, passed to the slips loader
			String userIds = "";
			// This loop covers every loaded friend, including those dropped above, and reads the
			// id from each descriptor's friend rather than from the descriptor itself. Every id is
			// followed by a comma, so friend ids 5 and 9 give "5,9,".
			for (FollowerCandidateDescriptor facebookFriend : facebookFriends)
			{
				if (facebookFriend.getFriend().userId != null)
				{
					userIds = userIds + facebookFriend.getFriend().userId + ",";
				}
				LogWrapper.w(LOG_TAG, (new StringBuilder()).append(facebookFriend.getId()).append(" ").append(facebookFriend.getUserId()).append(" ").append(facebookFriend.getFriend().getId()).append(" ").append(facebookFriend.getFriend().getUserId()).toString());
				facebookFriend.getId();

			}
			bundle.putString("extra.user.ids", userIds);

			// A load that finishes after the fragment has lost its activity skips the slips load,
			// leaving the shown list as it was.
			if (getActivity() != null)
			{
				getActivity().getSupportLoaderManager().restartLoader(COMPETITION_SLIPS_LOADER_ID, bundle,
						competitionSlipsAsyncTaskCallbacks);
			}

		}

		@Override
		public void onLoaderReset(Loader<List<FollowerCandidateDescriptor>> loader)
		{

		}

	}

	/**
	 * Public way to reload: shows the list's loading state and restarts the friends load, which in
	 * turn restarts the slips load. onCreateView must have run first, since simpleListView is set
	 * there; onCreateLoader ignores the empty bundle.
	 */
	public void restartLoader()
	{
		simpleListView.showLoading();
		Bundle bundle = new Bundle();

		getActivity().getSupportLoaderManager().restartLoader(FRIENDS_LIST_LOADER_ID, bundle, friendsListAsyncTaskCallbacks);
	}

	protected class CompetitionSlipsAsyncTaskCallbacks implements LoaderManager.LoaderCallbacks<List<BettingSlip>>
	{

		@Override
		public Loader<List<BettingSlip>> onCreateLoader(int id, Bundle args)
		{
			// args is the bundle built in the friends callback, with the round ids and the
			// comma-separated user ids.
			return new AsyncCompetitionFriendsSlipsLoader(getActivity(), args);
		}

		@Override
		public void onLoadFinished(Loader<List<BettingSlip>> loader, List<BettingSlip> slips)
		{
			// With no friends, the shown list is left unchanged, and the progress gives way to it or
			// to the empty view.
			if (friendsList != null && friendsList.size() > 0)
			{
				// Every friend is compared with every slip. A friend with two slips counts twice
				// toward active and ends with the later slip's update date: friends A and B with
				// slips for A, A and B give active = 3.
				if (slips != null && slips.size() > 0)
				{
					Integer active = 0;
					FollowerCandidateDescriptor candidate;
					for (Iterator<FollowerCandidateDescriptor> it = friendsList.iterator(); it.hasNext();)
					{
						candidate = it.next();
						for (BettingSlip slip : slips)
						{
							if (candidate.getUserId() != null && candidate.getUserId().equals(slip.getUserId()))
							{

								candidate.setActive(true);
								active += 1;
								candidate.setLastUpdatedBettingSlip(slip.getUpdateDate());
							}
						}
					}
					// The count is stored only when at least one slip came back; a null or empty
					// slip list leaves the previous value in place.
					Properties.getDefaultProperties().put(ACTIVE_USERS, active, true);
				}

				// friends is replaced with all of friendsList whether or not any slips came back.
				friends.clear();

				friends.addAll(friendsList);

				if (adapter != null)
				{
					LogWrapper.i(LOG_TAG, "followed friends count = " + friends.size());
					adapter.notifyDataSetChanged();
				}

			}
			checkIsEmptyView();

		}

		@Override
		public void onLoaderReset(Loader<List<BettingSlip>> loader)
		{

		}

	}

	protected List<UserScore> usersScore = new ArrayList<UserScore>();

}
