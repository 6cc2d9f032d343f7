/*
 * Shows a frameless dialog that pages through the user's friends for a competition round and marks
 * which of them have betting slips. Two loaders run in turn on the activity's loader manager.
 * onCreate starts the friends loader, and its result is copied into friendsList and turned into a
 * bundle of ids for the slips loader. The slips result flags matching friends active, then
 * friendsList is copied into friends, the list the pager adapter was built with. The host must
 * implement ICompetitionManagable (checked in onAttach) and IRefreshableDashboard (cast in
 * onDismiss).
 */
package dk.tallazo.soccer.general.pg.activities.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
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
import dk.tallazo.soccer.general.pg.activities.async.FriendListAsyncTaskLoader;
import dk.tallazo.soccer.general.pg.betting.model.entities.BettingSlip;
import dk.tallazo.soccer.general.pg.competition.activities.ICompetitionManagable;
import dk.tallazo.soccer.general.pg.competition.activities.async.AsyncCompetitionFriendsSlipsLoader;
import dk.tallazo.soccer.general.pg.competition.model.entities.CompetitionRound;
import dk.tallazo.soccer.general.pg.dashboard.activities.IRefreshableDashboard;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.vo.FollowerCandidateDescriptor;
import dk.tallazo.soccer.general.pg.sportplatform.core.views.SimpleCustomizedTabsIndicator;
import dk.tallazo.soccer.general.pg.v2.views.SimpleListView;
import dk.tallazo.soccer.general.pg.v2.views.adapters.FriendsAdapter;

import java.util.ArrayList;
import java.util.List;

public class FriendsListPagerDialogFragment extends DialogFragment implements ICompetitionManagable.ICompetitionConsumer {

	private static String LOG_TAG = FriendsTabsPagerAdapter.class.getSimpleName();

	private FriendsTabsPagerAdapter friendsTabsPagerAdapter;

	private ViewPager viewPager;
	private SimpleCustomizedTabsIndicator simpleTabsIndicator;
	private TextView emptyText;
	private ProgressBar progressBar;
	private View content;
	private ImageButton buttonClose;
	private FriendsAdapter adapter;

	CompetitionSlipsAsyncTaskCallbacks competitionSlipsAsyncTaskCallbacks = new CompetitionSlipsAsyncTaskCallbacks();
	FriendsListAsyncTaskCallbacks friendsListAsyncTaskCallbacks = new FriendsListAsyncTaskCallbacks();

	/**
	 * Each loader id adds this instance's hash to the callback class name's hash, so two open
	 * dialogs on one activity get separate loaders; the int sum may wrap, which Java allows
	 * without error.
	 */
	int FRIENDS_LIST_LOADER_ID = FriendsListAsyncTaskCallbacks.class.getCanonicalName().hashCode()
		+ hashCode();
	int COMPETITION_SLIPS_LOADER_ID = CompetitionSlipsAsyncTaskCallbacks.class.getCanonicalName()
		.hashCode() + hashCode();

	private SimpleListView simpleListView = null;

	protected List<FollowerCandidateDescriptor> list = new ArrayList<FollowerCandidateDescriptor>();

	protected ICompetitionManagable competitionManagable;
	/**
	 * friends is refilled only once both loaders finish; friendsList holds the latest friends
	 * result while the slips loader runs.
	 */
	private List<FollowerCandidateDescriptor> friends = new ArrayList<FollowerCandidateDescriptor>();
	private List<FollowerCandidateDescriptor> friendsList = new ArrayList<FollowerCandidateDescriptor>();
	private CompetitionRound competitionRound;

	public FriendsListPagerDialogFragment() {

	}

	/**
	 * The round's competition and round ids go to the slips loader; with the no-arg constructor
	 * the round stays null until onCompetitionRoundReceived sets it.
	 */
	public FriendsListPagerDialogFragment(CompetitionRound competitionRound) {
		this.competitionRound = competitionRound;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		int style = DialogFragment.STYLE_NO_FRAME;
		int theme = 0;
		setStyle(style, theme);
		// restartLoader replaces any earlier loader under this id, so each creation fetches anew;
		// the loader belongs to the activity, which is why onDestroy destroys both ids itself.
		getActivity().getSupportLoaderManager().restartLoader(FRIENDS_LIST_LOADER_ID, null,
			friendsListAsyncTaskCallbacks);

	}

	@Override
	public void onDestroy() {
		if (getActivity() != null) {
			getActivity().getSupportLoaderManager().destroyLoader(FRIENDS_LIST_LOADER_ID);
			getActivity().getSupportLoaderManager().destroyLoader(COMPETITION_SLIPS_LOADER_ID);
		}
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogWrapper.w(LOG_TAG, "FriendsListPagerDialogFragment onAttach");
		// Throws IllegalArgumentException if the host cannot supply competition rounds; otherwise
		// the dialog stays subscribed until onDetach removes it.
		if (activity instanceof ICompetitionManagable == false) {
			throw new IllegalArgumentException("need to be ICompetitionManagable to show CompetitionFragmentDialog");
		}
		competitionManagable = (ICompetitionManagable) activity;
		competitionManagable.registerCompetitionConsumer(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogWrapper.w(LOG_TAG, "FriendsListPagerDialogFragment onDetach");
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
		View view = inflater.inflate(R.layout.friends__dialog, container, false);

		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		simpleTabsIndicator = (SimpleCustomizedTabsIndicator) view.findViewById(R.id.titles);

		progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
		content = view.findViewById(R.id.content);
		emptyText = (TextView) view.findViewById(android.R.id.empty);

		// friends is passed while still empty; the slips callback later clears and refills this
		// same list and calls notifyDataSetChanged rather than building a new adapter.
		friendsTabsPagerAdapter = new FriendsTabsPagerAdapter(getActivity(), getChildFragmentManager(), friends,
			competitionRound);

		viewPager.setAdapter(friendsTabsPagerAdapter);
		simpleTabsIndicator.setViewPager(viewPager);

		buttonClose = (ImageButton) view.findViewById(R.id.button_close);

		buttonClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		return view;
	}

	protected class FriendsListAsyncTaskCallbacks implements
		LoaderManager.LoaderCallbacks<List<FollowerCandidateDescriptor>> {

		@Override
		public Loader<List<FollowerCandidateDescriptor>> onCreateLoader(int id, Bundle args) {
			return new FriendListAsyncTaskLoader(FriendsListPagerDialogFragment.this.getActivity());
		}

		@Override
		public void onLoadFinished(Loader<List<FollowerCandidateDescriptor>> paramLoader,
			List<FollowerCandidateDescriptor> data) {

			// A null or empty friends result never starts the slips loader, so the progress bar is
			// hidden here and the empty text is shown.
			if (data != null && data.size() > 0) {

				LogWrapper.i(LOG_TAG, "onLoadFinished >> " + data.size());

				friendsList.clear();
				friendsList.addAll(data);

				Bundle bundle = new Bundle();

				if (competitionRound != null) {
					bundle.putInt("extra.competition.id", competitionRound.getCompetitionId());
					bundle.putInt("extra.round.id", competitionRound.getId());
				}

				// Builds a comma list with a trailing comma and skips friends whose userId is
				// null: userIds 12, null and 34 give "12,34,".
				String ids = "";
				for (FollowerCandidateDescriptor friend : data) {
					if (friend.getFriend().userId != null) {
						ids = ids + friend.getFriend().userId + ",";

					}
					LogWrapper.w(LOG_TAG, friend.getId() + " " + friend.getUserId() + " " + friend.getFriend().getId()
						+ " " + friend.getFriend().getUserId());

					friend.getId();
				}
				bundle.putString("extra.user.ids", ids);

				// the progress bar stays visible until the slips loader finishes
				if (getActivity() != null) {

					// The bundle given to restartLoader reaches onCreateLoader as args, which
					// hands it to the slips loader.
					getActivity().getSupportLoaderManager().restartLoader(COMPETITION_SLIPS_LOADER_ID, bundle,
						competitionSlipsAsyncTaskCallbacks);
				}

			} else {
				LogWrapper.w(LOG_TAG, "Cant recieve events");
				emptyText.setVisibility(View.VISIBLE);
				content.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onLoaderReset(Loader<List<FollowerCandidateDescriptor>> arg0) {
		}
	}

	protected class CompetitionSlipsAsyncTaskCallbacks implements LoaderManager.LoaderCallbacks<List<BettingSlip>> {

		@Override
		public Loader<List<BettingSlip>> onCreateLoader(int id, Bundle args) {
			return new AsyncCompetitionFriendsSlipsLoader(FriendsListPagerDialogFragment.this.getActivity(), args);
		}

		@Override
		public void onLoadFinished(Loader<List<BettingSlip>> paramLoader, List<BettingSlip> data) {

			// Every friend is compared with every slip by getUserId; a friend with no matching
			// slip keeps whatever active flag it already had, since nothing sets it to false.
			if (friendsList != null && friendsList.size() > 0) {

				if (data != null && data.size() > 0) {
					for (FollowerCandidateDescriptor user : friendsList) {

						for (BettingSlip slip : data) {

							if (user.getUserId() != null && user.getUserId().equals(slip.getUserId())) {
								user.setActive(true);
							}

						}

					}
				}
				// The adapter's list changes only here, so the pager shows friends with their
				// flags already set; an empty slips result still shows every friend, none newly
				// flagged.
				friends.clear();
				friends.addAll(friendsList);

				friendsTabsPagerAdapter.notifyDataSetChanged();
				content.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.INVISIBLE);
			} else {
				LogWrapper.w(LOG_TAG, "Cant recieve events");
				emptyText.setVisibility(View.VISIBLE);
				content.setVisibility(View.INVISIBLE);
			}
			// Hidden in both branches, which ends the loading state that began in onCreate.
			progressBar.setVisibility(View.INVISIBLE);

		}

		@Override
		public void onLoaderReset(Loader<List<BettingSlip>> arg0) {
		}

	}

	/**
	 * Only the field changes; an adapter built in onCreateView keeps the round it was given, while
	 * a friends result that arrives later reads the new round for the slips bundle.
	 */
	@Override
	public void onCompetitionRoundReceived(CompetitionRound competitionRound) {
		this.competitionRound = competitionRound;

	}

}
