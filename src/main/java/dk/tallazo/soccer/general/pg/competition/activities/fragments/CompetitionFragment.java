/*
 * Shows one competition round's betting slip as a list of events with selectable odds, lets the
 * user pick results and save them as a coupon, and can post the picks to the user's Facebook wall.
 * The host activity must implement ICompetitionManagable, and a round reaches the fragment either
 * through the constructor or through onCompetitionRoundReceived. The round's event ids are passed
 * to a loader that returns a CompetitionProfile, which refills slipSets, the adapter, the totals
 * and the header. Picks made through onOddClicked collect in bettingSlipSets, keyed by event id.
 * The play button sends them to the server on a background thread, and a nonzero returned slip id
 * triggers a reload; each finished load also restarts a second loader that fills the
 * same-combination count.
 */
package dk.tallazo.soccer.general.pg.competition.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.android.Facebook;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.logic.ManagerHolder;
import dk.tallazo.soccer.general.pg.betting.logic.DSManagerHolder;
import dk.tallazo.soccer.general.pg.betting.model.entities.BettingSlip;
import dk.tallazo.soccer.general.pg.betting.model.entities.BettingSlipSet;
import dk.tallazo.soccer.general.pg.betting.veiws.adapters.CompetitionEventsAdapter;
import dk.tallazo.soccer.general.pg.competition.activities.ICompetitionManagable;
import dk.tallazo.soccer.general.pg.competition.activities.async.AsyncCompetitionSlipLoader;
import dk.tallazo.soccer.general.pg.competition.activities.async.AsyncTheSameEventSlipsLoader;
import dk.tallazo.soccer.general.pg.competition.activities.fragments.dialogs.SavedCompetitionDialogFragment;
import dk.tallazo.soccer.general.pg.competition.model.entities.CompetitionRound;
import dk.tallazo.soccer.general.pg.competition.model.vo.CompetitionProfile;
import dk.tallazo.soccer.general.pg.sportplatform.core.activities.fragments.dialogs.FacebookDialogFragment;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Event;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Odd;
import dk.tallazo.soccer.general.pg.v2.facebook.InitDeviceAppCallerFacebookDialogListener;
import dk.tallazo.soccer.general.pg.v2.facebook.logic.MPXFacebookManager;
import dk.tallazo.soccer.general.pg.voting.model.entites.UserScore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompetitionFragment
    extends Fragment
    implements ICompetitionManagable.ICompetitionConsumer, CompetitionEventsAdapter.OddCallback
{

	protected static final int C_DEF_BETTING_MULT = 10;
	
	private static final String C_PARAM_USER_ID = "C_PARAM_USER_ID";

	protected static final String STORAGE_KEY_PREFIX = CompetitionFragment.class.getSimpleName();
    protected static final String LOG_TAG = CompetitionFragment.class.getSimpleName();

    private TextView          competitionStatus;
    private TextView          competitionDistanceStatus;
    ArrayAdapter<BettingSlipSet> adapter;

    View                      submitBettingSlipButtonArea;

    ListView                  listView;
    protected TextView        totalOdds;

    protected TextView        correctPredictions;
    protected Button          playLater;

    ProgressBar               progressBar;
    View                      bsContent;
    private TextView          emptyText;
    TextView                  profileName;

    /**
     * Both loader ids add this instance's hashCode to a class-name hash. Fragments in one activity
     * share its LoaderManager, so two instances of this fragment get separate ids and do not reuse
     * each other's loaders. The int sum may overflow and wrap, which still gives a usable id.
     */
    int                       THE_SAME_EVENT_SLIPS_LOADER_ID  = TheSameEventSlipsAsyncTaskCallbacks.class.getCanonicalName().hashCode() + hashCode();
    int                       COMPETITION_SLIP_LOADER_ID      = CompetitionSlipAsyncTaskCallbacks.class.getCanonicalName().hashCode() + hashCode();

    ICompetitionManagable     competitionManagable;

    protected BettingSlip     bettingSlip;
    private UserScore         userScore;

    FacebookDialogFragment    dialogFragment;

    /**
     * The adapter is built over this same list object, so loads clear and refill it in place.
     * Assigning a new list here would leave the adapter showing the old one.
     */
    List<BettingSlipSet>      slipSets                        = new ArrayList<BettingSlipSet>();
    /**
     * Holds the picks made since the last load, keyed by event id, so a second pick on the same
     * event replaces the first. startLoadCompetitionData swaps in an empty map, so each loaded
     * slip starts with no new picks.
     */
    Map<Integer, BettingSlipSet> bettingSlipSets              = new HashMap<Integer, BettingSlipSet>();

    /**
     * Passed to the adapter, and to the slip loader as extra.user.id, but only when it is not
     * null.
     */
    protected Integer         userId;
    private TextView          theSameCouponsCount;

    Handler          handler = new Handler();


    private Button playButton;

	private ToggleButton postToFacebook;


	private LinearLayout playCouponLayout;

	private LinearLayout sameCombinationLayout;
	
	/**
	 * Comma-joined event ids of the current round; for example, ids [12, 7, 30] become "12,7,30".
	 */
	private String      eventsIds;
	
	protected CompetitionRound competitionRound;
	private Boolean isFriendSlip;

    /**
     * The system can re-create a fragment only through a public no-argument constructor. With this
     * one, competitionRound stays null, so getCompetitionRound does nothing and the round must
     * come through onCompetitionRoundReceived.
     */
    public CompetitionFragment()
    {
    }

    /**
     * The round is stored but not loaded here; loading starts in onViewCreated, once the views the
     * load fills exist.
     */
    public CompetitionFragment(CompetitionRound competitionRound, Integer userId, Boolean isFriendSlip)
    {
    	this.userId = userId;
    	this.isFriendSlip = isFriendSlip;
        this.competitionRound = competitionRound;
    }

    @Override
    public void onAttach(Activity activity)
    {
        // The check runs before anything is stored, so a wrong host fails at attach time.
        // Registering as a consumer is how the activity reaches onCompetitionRoundReceived.
        if (activity instanceof ICompetitionManagable == false)
        {
            throw new IllegalArgumentException("need to be ICompetitionManagable to show CompetitionFragmentDialog");
        }
        this.competitionManagable = (ICompetitionManagable)activity;
        competitionManagable.registerCompetitionConsumer(this);
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.competition__dialog, container, false);
        listView = (ListView) view.findViewById(R.id.listview);
        // The header and footer are inflated with no parent and added before setAdapter below, the
        // order older ListView versions require for header and footer views.
        View headerView = inflater.inflate(R.layout.competition__dialog_header, null);
        View footerView = inflater.inflate(R.layout.competition__dialog_footer, null);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        progressBar = (ProgressBar)view.findViewById(android.R.id.progress);
        bsContent = view.findViewById(R.id.bs_main_content);
        emptyText = (TextView) view.findViewById(android.R.id.empty);
        profileName = (TextView)view.findViewById(R.id.bs_profile_name);

        competitionStatus = (TextView)view.findViewById(R.id.competitionStatus);
        competitionDistanceStatus= (TextView)view.findViewById(R.id.competitionDistanceStatus);
        theSameCouponsCount = (TextView)view.findViewById(R.id.competition__the_same_kupons_count);
        totalOdds = (TextView)view.findViewById(R.id.competition__total_odds);

        correctPredictions = (TextView)view.findViewById(R.id.competition__correct_predictions);
        
        sameCombinationLayout = (LinearLayout) view.findViewById(R.id.samme_kombination_layout);
        playCouponLayout = (LinearLayout) view.findViewById(R.id.gem_kupon_layout);
        postToFacebook = (ToggleButton) view.findViewById(R.id.postToFacebook);
        
        playButton = (Button) view.findViewById(R.id.button_play);
        // The button starts disabled with the saved label; the first odd click in onOddClicked
        // enables it and switches its text.
        playButton.setEnabled(false);
        playButton.setText(R.string.saved_kupon);
        playButton.setOnClickListener(new View.OnClickListener()
        {
			@Override public void onClick(View v)
			{
				// Submission either waits for a Facebook login or runs on its own thread. The wall
				// post and the saved-coupon dialog therefore start at once, without waiting for
				// its result, and all three read the same bettingSlipSets map.
				submitBettingSlipSet(bettingSlipSets);

				if (postToFacebook.isChecked())
				{
					postToFacebook(bettingSlipSets);
				}
				
				showKupon();
			}
		});
        
        RelativeLayout sponsorCell = (RelativeLayout)view.findViewById(R.id.sponsor_cell);
        sponsorCell.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens a link whose address comes from the server strings. NEW_TASK lets the
                // target open in its own task.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(StandardApplication.getServerString(R.string.url_unibet2)));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
        
        playLater = (Button)view.findViewById(R.id.button_play_later);
        playLater.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(StandardApplication.getServerString(R.string.url_unibet4)));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
			}
		});

        listView.setAdapter(createAdapter());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
    	super.onViewCreated(view, savedInstanceState);
        // The spinner stays up until a load finishes. If there is no round, or it has no event
        // ids, nothing replaces it.
        showLoading();
        getCompetitionRound();
    }

	private void getCompetitionRound()
    {
		// Only a round given to the constructor is handled here; a round from the activity arrives
		// directly in onCompetitionRoundReceived.
		if (this.competitionRound != null)
			onCompetitionRoundReceived(competitionRound);
    }

	void updateUserBlock()
	{
		LogWrapper.i(LOG_TAG, "updateUserBlock()");
		
        // Requires bettingSlip to be non-null; the only shown caller runs after onLoadFinished has
        // set it from the profile.
        profileName.setText(bettingSlip.getSocialUserName());
        // A null isFriendSlip counts as false. A friend's slip hides the play
        // controls and shows the owner's name instead.
        if (Boolean.TRUE.equals(isFriendSlip))
        {
	        profileName.setVisibility(View.VISIBLE);
	        competitionDistanceStatus.setVisibility(View.GONE);
	        
	        playLater.setVisibility(View.GONE);
	        
	        sameCombinationLayout.setVisibility(View.GONE);
	        playCouponLayout.setVisibility(View.GONE);
        }
        else
        {
	        profileName.setVisibility(View.GONE);
	        competitionDistanceStatus.setVisibility(View.VISIBLE);
	        
	        playLater.setVisibility(View.VISIBLE);
	        
	        sameCombinationLayout.setVisibility(View.VISIBLE);
	        playCouponLayout.setVisibility(View.VISIBLE);
        }

        if (userScore != null)
        {
        	String correctScoresFormat = SoccerApplication.getServerString(R.string.scores_format_template_short);
            // Shows the raw count of correct votes, only when the profile carried a score.
            correctPredictions.setText(String.valueOf(userScore.getCorrectVotes()));
        }
		if (slipSets != null)
        {			
			// Counts finished events against all events of the slip; for example, 3 finished of 10
			// gives "3", the slash string, "10", then the matches text. Every slip set must have a
			// non-null event.
			Integer allEvents = slipSets.size();
			Integer allFinishedEvents = 0;

			for(BettingSlipSet bss: slipSets)
			{
				Event event = bss.getEvent();
				
				if (event.isFinished())
				{
					allFinishedEvents++;
				}
			}
			
			// getString needs the fragment to be attached, so the text is skipped after detach.
			if (isAdded())
			{
				String distanceStatus = allFinishedEvents.toString()+getString(R.string._slash)+allEvents.toString()+getString(R.string._kampe_spillet);
				competitionDistanceStatus.setText(distanceStatus);
			}
		}
		
		Properties props = Properties.getDefaultProperties();
		// Both bounds default to 0 when the properties are missing. Then roundStart is 0 and
		// roundEnd is 0, so the current time is greater than roundEnd and the round shows as
		// finished.
		long roundStart = props.get("COMPETITION_ROUND_START_DATE", 0L);
		long roundEnd = props.get("COMPETITION_ROUND_END_DATE", 0L);
		long now = System.currentTimeMillis();
		
		if (now < roundStart)
		{
			competitionStatus.setText(R.string.round_is_not_started);
		}
		else if (now > roundEnd)
		{
			competitionStatus.setText(R.string.round_is_finished);
		}
		else
		{
			competitionStatus.setText(R.string.round_is_started);
		}
		
	}

    protected void dismissFacebookDialog()
    {
        // Only a visible dialog is dismissed, and any exception from dismiss is swallowed, so a
        // stale dialog cannot stop a new one from showing.
        if (dialogFragment != null && dialogFragment.isVisible())
            try
            {
                dialogFragment.dismiss();
            }
            catch (Exception e1)
            {
            }
    }

    /**
     * With no valid Facebook session, a login dialog is shown, and its callback calls this method
     * again with the same map. The user id passed to that callback is not used. With a valid
     * session, the slip is sent on a new thread.
     */
    void submitBettingSlipSet(final Map<Integer, BettingSlipSet> bettingSlipSetsToSubmit)
    {
        Facebook facebook = ManagerHolder.getInstance_2().getMPXFacebookManager().getFacebookInstance();
        if (facebook.isSessionValid() == false)
        {
            // Any earlier dialog is closed before the field is pointed at the new one; otherwise
            // it could no longer be reached.
            dismissFacebookDialog();
            dialogFragment = new FacebookDialogFragment();
            dialogFragment.setOnLoginCallback(new InitDeviceAppCallerFacebookDialogListener.Callback()
            {
                @Override
                public void onPostExecute(Integer userId)
                {
                    submitBettingSlipSet(bettingSlipSetsToSubmit);
                }
            });
            dialogFragment.show(getActivity().getSupportFragmentManager(), FacebookDialogFragment.class.getSimpleName());
        }
        else
        {
        	progressBar.setVisibility(View.VISIBLE);
        	bsContent.setVisibility(View.INVISIBLE);
        	
			// A Handler created without a looper binds to the calling thread. This method runs
			// from the button click, so the result is handled on the main thread, where views may
			// be touched.
			final Handler uiHandler = new Handler();
			Thread thread = new Thread()
			{
				@Override
				public void run()
				{
					// The slip is built fresh from the round's ids. The loaded slip's id is added
					// when there is one, and the picks are copied from the map's values, so the
					// server receives only the picks made since the last load.
					BettingSlip tmpBS = new BettingSlip();
					tmpBS.setCompetitionId(competitionRound.getCompetitionId());
					tmpBS.setRoundId(competitionRound.getId());
					if (bettingSlip != null)
					{
						tmpBS.setBettingSlipId(bettingSlip.getBettingSlipId());
					}
					ArrayList<BettingSlipSet> bettingSlipSetsList = new ArrayList<BettingSlipSet>(bettingSlipSetsToSubmit.values());
					tmpBS.getBettingSlipSets().addAll(bettingSlipSetsList);
					
					// A blocking call, kept off the main thread. A returned id of 0 counts as
					// failure.
					final int newBettingSlipId = DSManagerHolder.getInstance().getCompetitionManager().setCompetitionBettingSlip(tmpBS);
					uiHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// On failure, the content is shown again and a toast appears if still
							// attached. On success, the slip reloads, which clears the picks and
							// ends in showContent through onLoadFinished.
							if (newBettingSlipId == 0)
							{
								showContent();
								FragmentActivity activity = getActivity();
								if (activity != null)
									Toast.makeText(activity.getApplicationContext(), "Error happend", Toast.LENGTH_SHORT).show();
							}
							else
							{
								startLoadCompetitionData();
							}
						}
					});
				}
			};
			thread.start();
        }
    }

    void startLoadCompetitionData()
    {
        // Without a view there is nothing to fill, and without a round there are no ids to send,
        // so both cases do nothing.
        if (getView() != null && this.competitionRound != null)
        {
        	// A new map is assigned instead of clearing the old one, so a wall-post task still
        	// iterating the old map sees it unchanged.
        	bettingSlipSets = new HashMap<Integer, BettingSlipSet>();
            Bundle b = new Bundle();
            // This bundle becomes the args that onCreateLoader hands to
            // AsyncCompetitionSlipLoader. The betting slip id and user id are added only when
            // present.
            b.putString("extra.event.ids", this.eventsIds);
            LogWrapper.w(LOG_TAG, "eventsIds = " + this.eventsIds);

            b.putInt("extra.competition.id", this.competitionRound.getCompetitionId());
            LogWrapper.w(LOG_TAG, "competitionRound.getCompetitionId() = " + this.competitionRound.getCompetitionId());

            if (bettingSlip != null)
            {
            	b.putInt("extra.betting.slip.id", bettingSlip.getBettingSlipId());
            	LogWrapper.w(LOG_TAG, "bettingSlip.getBettingSlipId() = " + bettingSlip.getBettingSlipId());
            }
            b.putInt("extra.round.id", this.competitionRound.getId());
            LogWrapper.w(LOG_TAG, "competitionRound.getId() = " + this.competitionRound.getId());
            if (userId != null)
            {
                b.putInt("extra.user.id", userId);
            }
            FragmentActivity activity = getActivity();
            // restartLoader drops any running load with this id and starts one with the new
            // arguments, so a reload after submit is not served from the previous result.
            if (activity != null)
            	activity.getSupportLoaderManager().restartLoader(COMPETITION_SLIP_LOADER_ID, b, competitionSlipAsyncTaskCallbacks);
        }
    }

    protected void showLoading()
    {
        // Three view states share these fields: loading (spinner only), content (main area only)
        // and empty (empty text only).
        progressBar.setVisibility(View.VISIBLE);
        bsContent.setVisibility(View.INVISIBLE);
        emptyText.setVisibility(View.INVISIBLE);
    }

    protected void showContent()
    {
        progressBar.setVisibility(View.GONE);
        bsContent.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.INVISIBLE);
    }

    protected void hideContent()
    {
        progressBar.setVisibility(View.GONE);
        bsContent.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetach()
    {
        // Both loaders are destroyed while the activity is still reachable, and the consumer is
        // unregistered so the activity stops sending rounds to a detached fragment.
        getActivity().getSupportLoaderManager().destroyLoader(COMPETITION_SLIP_LOADER_ID);
        getActivity().getSupportLoaderManager().destroyLoader(THE_SAME_EVENT_SLIPS_LOADER_ID);
        super.onDetach();
        if (competitionManagable != null)
        {
            competitionManagable.removeCompetitionConsumer(this);
            competitionManagable = null;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        getActivity().getSupportLoaderManager().destroyLoader(COMPETITION_SLIP_LOADER_ID);
        getActivity().getSupportLoaderManager().destroyLoader(THE_SAME_EVENT_SLIPS_LOADER_ID);
    }

    protected ArrayAdapter<BettingSlipSet> createAdapter()
    {
        // Reuses the first adapter, which keeps slipSets by reference, so later refills only need
        // notifyDataSetChanged.
        if (adapter != null)
        {
            return adapter;
        }
        adapter = new CompetitionEventsAdapter(getActivity(), this.slipSets, this, userId);
        return adapter;
    }

    protected class CompetitionSlipAsyncTaskCallbacks
        implements LoaderManager.LoaderCallbacks<CompetitionProfile>
    {
        @Override
        public Loader<CompetitionProfile> onCreateLoader(int id, Bundle args)
        {
            AsyncCompetitionSlipLoader loader = new AsyncCompetitionSlipLoader(getActivity(), args);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<CompetitionProfile> loader,
                CompetitionProfile profile)
        {
            // A null profile shows the empty text in place of the list.
            if (profile == null)
            {
                hideContent();
            }
            else
            {
                // These fields are set before updateUserBlock, which reads both. The
                // same-combination loader is keyed by this slip's id and its owner's social id.
                bettingSlip = profile.bettingSlip;
                userScore = profile.userScore;
                FragmentActivity activity = getActivity();
                if (activity != null)
                {
                	Bundle bundle = new Bundle();
                	bundle.putInt("EXTRA_BETTING_SLIP_ID", bettingSlip.getBettingSlipId());
                	bundle.putString("EXTRA_SOCIAL_USER_ID", bettingSlip.getSocialUserId());
                	activity.getSupportLoaderManager().restartLoader(THE_SAME_EVENT_SLIPS_LOADER_ID, bundle, theSameEventSlipsAsyncTaskCallbacks);
                }
                slipSets.clear();
                slipSets.addAll(profile.bettingSlip.getBettingSlipSets());
                // Recomputes the total and its label from the newly loaded slip sets before the
                // list is redrawn.
                calculateTotalOdds();
                adapter.notifyDataSetChanged();
                updateUserBlock();
                showContent();
                // The play button is reset because the picks map was emptied when this load
                // started.
                playButton.setEnabled(Boolean.FALSE);
                playButton.setText(R.string.saved_kupon);
            }
        }

        @Override
        public void onLoaderReset(Loader<CompetitionProfile> loader)
        {
        }
    };

    protected class TheSameEventSlipsAsyncTaskCallbacks
        implements LoaderManager.LoaderCallbacks<Integer>
    {
        @Override
        public Loader<Integer> onCreateLoader(int id, Bundle args)
        {
            AsyncTheSameEventSlipsLoader loader = new AsyncTheSameEventSlipsLoader(getActivity(), args);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Integer> loader, Integer result)
        {
            // A null result leaves the previous count on screen.
            if (result != null)
            {
                theSameCouponsCount.setText(result.toString());
            }
        }

        @Override
        public void onLoaderReset(Loader<Integer> loader)
        {
        }
    };

    TheSameEventSlipsAsyncTaskCallbacks theSameEventSlipsAsyncTaskCallbacks = new TheSameEventSlipsAsyncTaskCallbacks();
    CompetitionSlipAsyncTaskCallbacks competitionSlipAsyncTaskCallbacks = new CompetitionSlipAsyncTaskCallbacks();

    @Override
    public void onCompetitionRoundReceived(CompetitionRound competition)
    {
        this.competitionRound = competition;

        StringBuilder eventIds = new StringBuilder();
        List<Integer> eventIdsList = competition.getEventIds();
        // Joins the ids with commas and no trailing separator; a single id such as [5] becomes
        // "5", and an empty list becomes "".
        if (!eventIdsList.isEmpty())
        {
        	eventIds.append(eventIdsList.get(0));
        }

        for (int i = 1; i < eventIdsList.size(); i++)
        {
        	eventIds.append(',');
        	eventIds.append(eventIdsList.get(i));
        }
        this.eventsIds = eventIds.toString();
        // With no event ids, no load starts and the spinner from onViewCreated remains.
        if (!TextUtils.isEmpty(eventIds))
        {
        	startLoadCompetitionData();
        }
    }

	@Override
	public void onOddClicked(View view, BettingSlipSet bettingSlipSet, Odd odd)
	{
		LogWrapper.i(LOG_TAG, "onOddClicked");
		
		// The button is enabled on any click, even when no odd was passed.
		playButton.setEnabled(Boolean.TRUE);
		playButton.setText(R.string.gem_kupon);
		
		if (odd != null)
		{
			LogWrapper.i(LOG_TAG, "odd != null");
			// Copies the chosen odd into the slip set: participant id, the event's bet index for
			// that odd, and its value. Saving then records the set under its event id.
			bettingSlipSet.setTeamId(odd.getParticipantId());
			bettingSlipSet.setOddsType(bettingSlipSet.getEvent().getBetIndexByOdd(odd));
			bettingSlipSet.setOddsValue(odd.getOdds());
			saveBettingSlipSet(bettingSlipSet);
		}		
	}

	public void showKupon()
	{
		Integer amount = 0;
		
		String scoresFormat = SoccerApplication.getServerString(R.string.scores_format_template_short);
		// calculateTotalOdds also refreshes the total-odds label, and its value is formatted with
		// a server-supplied template.
		String oddsD = String.format(scoresFormat, calculateTotalOdds());
		
		if (slipSets != null)
		{
			amount = slipSets.size();
		}
		Properties props = Properties.getDefaultProperties();
		// The title falls back to the local competitions string when the property is missing.
		String title = props.get("COMPETITION_ROUND_NAME", getActivity().getString(R.string.competitions));
		Calendar cal = Calendar.getInstance();
		Date currentTime = cal.getTime();

		// The date and time patterns come from the server strings and are applied to the moment
		// the dialog opens.
		String timeFormatString = StandardApplication.getServerString(R.string.hh_mm); 
		String dateFormatString = StandardApplication.getServerString(R.string.yyyy_mm_dd); 

		SimpleDateFormat timeSimpleDateFormat = new SimpleDateFormat(timeFormatString);
		SimpleDateFormat dateSimpleDateFormat = new SimpleDateFormat(dateFormatString);

        String startTime = timeSimpleDateFormat.format(currentTime);
        String startDate = dateSimpleDateFormat.format(currentTime);
        
        String activeUsers = props.get("ACTIVE_USERS", 0).toString();

        // Counts picks made since the last load, not the events in the round.
        String bettingSlipsSize = Integer.valueOf(bettingSlipSets.size()).toString();
        SavedCompetitionDialogFragment savedCompetitionDialogFragment = new SavedCompetitionDialogFragment(activeUsers, oddsD, bettingSlipsSize, startDate, startTime, title);
        savedCompetitionDialogFragment.show(getChildFragmentManager(), SavedCompetitionDialogFragment.class.getSimpleName());
	}

	protected void postToFacebook(final Map<Integer, BettingSlipSet> slipSetsToPost)
	{
		// The total is computed on the calling thread because calculateTotalOdds also sets a
		// TextView; only building and sending the post runs in the background.
		final Float total = calculateTotalOdds();
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				String odds = "";
				// One line per pick, as home name, " - ", away name, " : ", then the pick symbol.
				for (BettingSlipSet bss : slipSetsToPost.values())
				{
					odds += bss.getEvent().getFullHomeName() + " - " + 
							bss.getEvent().getFullAwayName() + " : " + getFriendlyOddType(bss.getOddsType());
					odds += "\t\n";
				}
				LogWrapper.w(LOG_TAG, "odds = " + odds);

				String url = StandardApplication.getServerString(R.string.postOnWall_image_link);
				String linkUrl = StandardApplication.getServerString(R.string.postOnWall_app_link);
				String text = StandardApplication.getServerString(R.string.postOnWall_text_coupon1);
				String totalOddsString = StandardApplication.getServerString(R.string.postOnWall_text_coupon3);
				// The template receives the float total, for example 3.0 from odds 2.0 and 1.5.
				totalOddsString = String.format(totalOddsString, total);
				
				String textFull = text + odds + totalOddsString; 

				String name = StandardApplication.getServerString(R.string.postOnWall_app_name);

				MPXFacebookManager mxpFacebookManager = ManagerHolder.getInstance_2().getMPXFacebookManager();
				String socialFriendId = mxpFacebookManager.getMySocialId();
				mxpFacebookManager.postOnWall(socialFriendId, name, "", 
						textFull, linkUrl, url);
				return null;
			}
			
			// Maps 0 to "X" and 2 to "2"; every other value, such as 1 or 5, gives "1".
			private String getFriendlyOddType(int t)
			{
				String result = "X";
				
				if (t == 0) result = "X";
				else if (t == 2) result = "2";
				else result = "1";
				
				return result;
			}


			@Override
			protected void onPostExecute(Void result)
			{
			}
		}.execute();
	}
	
	private void saveBettingSlipSet(BettingSlipSet bettingSlipSet)
	{
		// A later pick for the same event id replaces the earlier one, and the total is
		// recomputed.
		bettingSlipSets.put(bettingSlipSet.getEventId(), bettingSlipSet);
		calculateTotalOdds();
	}

	/**
	 * Multiplies the odds of all slip sets that have a value and shows the result.
	 */
	private Float calculateTotalOdds()
	{
		// Reads slipSets, not the picks map, so a pick changes the total only through the set
		// objects held in that list. Odds within 0.0001 of zero are skipped; for example, 2.0, 0
		// and 1.5 give "3.00", and an empty list gives "1.00".
		Float total = 1F;

        for (BettingSlipSet bs : slipSets)
        {
            if (Math.abs(bs.getOddsValue() - 0) > 0.0001)
            {
				total = total * bs.getOddsValue();
            }
        }
        totalOdds.setText(String.format("%.2f", total));
		return total;
	}


}
