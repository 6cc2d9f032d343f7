package dk.tallazo.soccer.general.news;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.emediate.view.EmediateView;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.bannerengine.BannerEngine;
import dk.tallazo.android.c2dm.mediaplex.C2DMRegistrationUtils;
import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.feedreader.lib2.FeedLibrary;
import dk.tallazo.feedreader.lib2.model.FeedDescriptor;
import dk.tallazo.feedreader.lib2.viewmodels.DefaultViewModel;
import dk.tallazo.feedreader.lib2.viewmodels.ViewModel;
import dk.tallazo.feedreader.lib2.widget.FeedSelectorControl;
import dk.tallazo.feedreader.lib2.widget.FeedSelectorHorizontalFragment;
import dk.tallazo.feedreader.lib2.widget.IOnCreateOptionsMenuHook;
import dk.tallazo.feedreader.lib2.widget.NewsListFragmentToActivityConnector;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.actionbar.ActionBarHelper;
import dk.tallazo.soccer.general.actionbar.NavigationAdapter;
import dk.tallazo.soccer.general.actionbar.SoccerABNavigationListItem;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.c2dm.AlertSettingsEntity;
import dk.tallazo.soccer.general.c2dm.AlertsTriggerDeviceRegistrationOnMediaplexAsyncTask;
import dk.tallazo.soccer.general.c2dm.AlertsTriggerRegistrationAsyncTask;
import dk.tallazo.soccer.general.logic.EmediateBannerHelper;

import java.util.List;

/**
 * An application activity that shows a news list. The structure of the activity
 * looks like this:
 * <ul>
 * <li>A selector that the user can choose the {@link FeedDescriptor} to show</li>
 * <li>A list with fragments showing the news of the currently chosen
 * {@link FeedDescriptor}</li>
 * </ul>
 * 
 */
public class GeneralSoccerNewsListFragmentActivity extends
        SherlockFragmentActivity implements FeedSelectorControl.OnFeedSelectedListener,
        NewsListFragmentToActivityConnector, FeedLibrary.FeedLibraryToApplicationConnectorProvider {
	private static final String TRACKING_ID = "News";
    /**
     * A tag used for logging
     */
    private static final String TAG = GeneralSoccerNewsListFragmentActivity.class
            .getSimpleName();
    
    // Item description in action bar
	private static final SoccerABNavigationListItem abNavListItem = new SoccerABNavigationListItem(R.id.menu_news,
			R.drawable.ic_menu_news, R.string.news);
	/**
	 * Shared by every instance. It holds the position last passed to getABNavigationListItem, and
	 * onResume uses it to reselect this screen's entry in the action bar list. It stays 0 until
	 * that method is called.
	 */
	protected static int myPositionInActionBar = 0;

	public static SoccerABNavigationListItem getABNavigationListItem(int pos) {
		myPositionInActionBar = pos;
		return abNavListItem;
	}

    /**
     * A strategy to fetch business logic related to the library
     */
    private FeedLibrary library;
    /**
     * The currently chosen {@link FeedDescriptor}
     */
    protected FeedDescriptor selectedFeed;
    /**
     * The selector showing the feeds
     */
    private FeedSelectorHorizontalFragment selector;

    private ActionBar actionBar;
    
	@Override
	public FeedLibrary.FeedLibraryToApplicationConnector getConnector() {
		return GeneralSoccerFeedLibraryConnector.getConnector();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // We will store a reference to the currently selected feed, so that we
        // can reload correctly with only we were at, if the user returns to the
        // application

        if (selectedFeed != null) {
            // The key must match the one onCreate reads. Nothing is saved while no feed has been
            // chosen, so a restore then starts with selectedFeed null.
            outState.putString("currentFeedId", selectedFeed.getId());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String savedFeedId = null;
        if (savedInstanceState != null) {
            savedFeedId = savedInstanceState.getString("currentFeedId");
            
            // Now remove the value
            savedInstanceState.putString("currentFeedId", null);
        }

        // Any exception from library setup, layout inflation or the saved feed lookup swaps in the
        // error layout. The rest of onCreate still runs after that.
        try {
            this.library = FeedLibrary
                    .ensureInstance(getConnector());

            setContentView(R.layout.activity_list_with_feeds_selector);

            if (savedFeedId != null) {
                this.selectedFeed = library.getFeedById(savedFeedId);
            }
        } catch (Exception ex) {
            LogWrapper.e(TAG, "", ex);
            setContentView(R.layout.error_layout);
        }

        FragmentManager fm = this.getSupportFragmentManager();
        selector = (FeedSelectorHorizontalFragment) fm.findFragmentById(R.id.selector);
        if (selector == null) {
            FragmentTransaction ft = fm.beginTransaction();

            selector = new FeedSelectorHorizontalFragment();

            ft.add(R.id.selector, selector);
            ft.commit();
        }

        actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // The listener reads the navigationAdapter field when an item is picked, not when it
            // is built. This is why the adapter is kept as a field.
            navigationAdapter = ActionBarHelper.setupListNavigation(
                this,
                getSupportActionBar(),
                new ActionBar.OnNavigationListener()
                {
                    @Override
                    public boolean onNavigationItemSelected(int itemPosition, long itemId)
                    {
                        return ActionBarHelper.onNavigationItemSelected(
                            GeneralSoccerNewsListFragmentActivity.this,
                            navigationAdapter,
                            itemPosition,
                            itemId);
                    }
                });
        }

        /************ STUFF CALLED FROM SPLASH ACTIVITY ************/
        LogWrapper.w(TAG, "init alerts call");
		C2DMRegistrationUtils.initAlerts(this, null);
        
        // Add to settings
        Properties props = Properties.getDefaultProperties();
        // A missing flag counts as a first run. It is cleared before the registration tasks start,
        // so a failed registration is not retried on a later launch. Each delegate records its own
        // result under its own key.
        boolean isFirstRun = props.get("isFirstRun", true);
        if (isFirstRun) {
        	props.put("isFirstRun", false, true);
        	
        	// On first run register device on Mediaplex for alerts
        	AsyncTask<Void, Void, Boolean> task = new AlertsTriggerDeviceRegistrationOnMediaplexAsyncTask(
        			this, new AsyncFlowDelegateImplementation(
        					props, "isRegisteredForAlertsNotification", true), 
					true);
        	task.execute();
        	
        	// On first run also enable the competition alert
        	AlertSettingsEntity alertSettingsEntity = new AlertSettingsEntity(
					"", 
					AlertSettingsEntity.ALERT_TYPE_COMPETITION, 
					"competition");
			AsyncTask<String, Void, Boolean> alertsTask = new AlertsTriggerRegistrationAsyncTask(
					this, new AsyncFlowDelegateImplementation(
							props, "IS_REGISTERED_FOR_COMPETITION_ALERTS", true), 
						alertSettingsEntity);
			// The cast makes execute receive a one-element array holding null. Without it, the
			// varargs parameter itself would be null.
			alertsTask.execute((String) null);
        }        
        /******* END OF STUFF CALLED FROM SPLASH ACTIVITY *******/
        
        /*********** ADS STUFF **************/
        if (SoccerApplication.isEmediateBanners() && 
        	EmediateBannerHelper.applyBannerVisibility(this, 0))
        {
	        // This block only runs when Emediate banners are on and the helper accepts index 0.
	        // The layout must then provide emediate_ads_view, bannerContainer and bannerClose.
	        final EmediateView emediateView = (EmediateView) findViewById(R.id.emediate_ads_view);
	        int timer = SoccerApplication.getServerInteger(R.integer.emediate_banner_refresh_rate);
	        emediateView.setAdsRefreshRate(timer);
	        
	        final String emediateUrl = SoccerApplication.getSyncAppConstant("emediate.newslist");
	        emediateView.fetchCampaignByFinalUrl(emediateUrl);
	        
	        final ViewGroup bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);
	        final String[] bannerPlacements = getResources().getStringArray(R.array.emediate_banners_placements); 
	        final ImageView closeButton = (ImageView) findViewById(R.id.bannerClose);
	        closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					emediateView.stopService();
					bannerContainer.setVisibility(View.GONE);
					// This relies on emediate_banners_placements having at least one entry.
					EmediateBannerHelper.disableBanner(bannerPlacements[0]);
				}
			});
        }
        /*********** ADS STUFF **************/

		setTitle("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
		// selector is always set in onCreate, which runs before any onResume.
		selector.notifyDatasetChanged();
        
        // Sets the current action bar item as selected
        if (actionBar != null) {
			// The navigation list is shared across screens, so each resume must reselect this
			// screen's own entry.
			actionBar.setSelectedNavigationItem(myPositionInActionBar);
		}

        LogWrapper.d(TAG, "onResume GcmReceiver: " + this);
    }

    /**
     * Called when the user has changed the visible news feed
     */
    public void onFeedSelected(String feedId, int index) {
        
        // Store the selected feed out in the class
    	FeedDescriptor oldFeed = selectedFeed;
        this.selectedFeed = library.getFeedById(feedId);
        
        // This compares references. Reselecting a feed only skips the rebuild if the library
        // returns the same instance for the same id. On the first selection oldFeed is null.
        if(oldFeed == selectedFeed){
        		// no need to change if same
        		return;
        }
        
        // The class name comes from getNewsListFragmentName so a subclass can supply a different
        // list fragment.
        Fragment newFragment = Fragment.instantiate(this,
        		getNewsListFragmentName());

        // Replace the list with the newly chosen fragment
        FragmentManager manager = getSupportFragmentManager();
        Fragment oldFragment = manager.findFragmentById(R.id.list);
        if (oldFragment == null)
        {
                replaceFragmentWithFragmentForFeed(this.selectedFeed, newFragment);
        }
        else
        {
            if (oldFragment != newFragment)
            {
                replaceFragmentWithFragmentForFeed(this.selectedFeed, newFragment);
            }
        }

		// Notify of news feed change
		EasyTracker tracker = EasyTracker.getInstance(this);
		tracker.send(MapBuilder.createEvent(TRACKING_ID, 
				"category selected", selectedFeed.getName(), null).build());
    }
    
    protected String getNewsListFragmentName()
    {
            return NewsListFragmentWithRLZBanners.class.getName();
    }

    private void replaceFragmentWithFragmentForFeed(
        FeedDescriptor feed,
        Fragment fragmentForFeed
    )
    {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        // The fragment is tagged with the feed id, so the list for a feed can later be found by
        // tag.
        fragmentTransaction.replace(R.id.list, fragmentForFeed, feed.getId());
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

    	boolean ret = true;
		// With an action bar, navigation goes through the list navigation, so only the default
		// menu is built.
		if (actionBar == null) {
        	// No action bar, inflate the menu
        	MenuInflater inflater = getSupportMenuInflater();
    		inflater.inflate(R.menu.main_menu, menu);

    	} else {
    		ret = super.onCreateOptionsMenu(menu);
    	}
    	
    	return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle menu item selection, the app icon is ignored
        if (item.getItemId() != android.R.id.home) {
            // Every item except the app icon is resolved to an activity by its menu id. The method
            // returns true even for the ignored icon.
            Intent activityIntent = StandardApplication.getInstance(this)
            		.getActivityById(item.getItemId(), this);
            startActivity(activityIntent);
        }
    	
        return true;
    }

    /************** IMPLEMENTATION OF NewsListFragmentToActivityConnector METHODS ****************/
	@Override
	public String getSelectedFeedId() {
		// This needs a selected feed. Callers must only ask after onFeedSelected or a restore has
		// set one.
		return selectedFeed.getId();
	}

	@Override
	public IOnCreateOptionsMenuHook getOnCreateOptionsMenuHook() {
		// There is no hook on the options menu for this activity
		return null;
	}

	/**
	 * Each call returns a new view model, so no state is shared between callers.
	 */
	@Override
	public ViewModel getNewsLibaryViewModel() {
		// The view model is the default view model for this activity
		return new DefaultViewModel();
	}

	@Override
	public List<? extends FeedDescriptor> getNewsLibaryFeeds() {
		// Request the feeds from the news feed library
		return getConnector().provideFeedsList();
	}

	private AdapterView.OnItemClickListener onNewsListItemClicked;

	@Override
	public AdapterView.OnItemClickListener getOnItemClickListener() {
		// The listener is built once on first request and reused after that.
		if (onNewsListItemClicked == null) {
			onNewsListItemClicked = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> listView,
						View selectedItem, int selectedItemIndex, long itemId) {

					Intent showNewsDetails = 
							((StandardApplication) 
									GeneralSoccerNewsListFragmentActivity.this.getApplication())
									.getActivityById(
											R.id.newsreader_newsDetailsActivity, 
											GeneralSoccerNewsListFragmentActivity.this);
					
					// The details screen gets the feed id and the clicked row position, not the
					// item itself.
					showNewsDetails.putExtra("feedId",
							getSelectedFeedId());

					showNewsDetails.putExtra("itemIndex",
							selectedItemIndex);

					startActivity(showNewsDetails);
				}
			};
		}

		return onNewsListItemClicked;
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		String analyticKey = MpxApplication.getSyncAppConstant("config.analytic.key");
		FlurryAgent.onStartSession(this, analyticKey);
		LogWrapper.d(TAG, "Flurry session started");
		FlurryAgent.onEvent(TRACKING_ID);

		FlurryAgent.onStartSession(this, MpxApplication.getSyncAppConstant("config.analytic.key"));
		FlurryAgent.onEvent(TRACKING_ID);

		// Start GA
		EasyTracker.getInstance(this).activityStart(this);
		// GA prop
		EasyTracker tracker = EasyTracker.getInstance(this);
		tracker.send(MapBuilder.createEvent(
			TRACKING_ID, "load", "onStart", null)
			.build());
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stop Flurry
		FlurryAgent.onEndSession(this);
		// Stop GA
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	
		super.onWindowFocusChanged(hasFocus);
	
		// Rotation through BannerEngine only applies when Emediate banners are off. Losing focus
		// unsubscribes here, and the list fragment subscribes again when its list is shown.
		if (!SoccerApplication.isEmediateBanners()) {
			BannerEngine be = BannerEngine.getInstance();
		
			// if we are no longer in focus, then turn off the banner rotation
			
			if (!hasFocus) {
				be
				.unsubscribe(this);
			}
		}
	}

	    private NavigationAdapter navigationAdapter;

	/**
	 * Stores the outcome of a registration task under regType. On completion it stores isChecked.
	 * On an exception or a cancel it stores the opposite value. onPostExecute(Boolean) stores only
	 * a result; after an exception it gets null.
	 */
	private final class AsyncFlowDelegateImplementation implements
			AsyncFlowGenericDelegate<Void, Void, Boolean> {
		private final Properties props;
		private final boolean isChecked;
		private final String regType;

		public AsyncFlowDelegateImplementation(Properties props, String regType, boolean isChecked) {
			this.props = props;
			this.isChecked = isChecked;
			this.regType = regType;
		}

		@Override
		public void onPreExecute() {
			// Not used
		}

		@Override
		public void onException(Exception ex) {
			props.put(regType,
					!isChecked, true);
		}

		@Override
		public void onProgressUpdate(Void... progressValue) {
			// Not used
		}

		@Override
		public void onPostExecute() {
			props.put(regType,
					isChecked, true);
		}

		@Override
		public void onCanceled() {
			props.put(regType,
					!isChecked, true);
		}

		@Override
		public void onPostExecute(Boolean result) {
			if (result != null) {
				props.put(regType,
						isChecked, true);
			}
		}
	}
}
