/*
 * Shows the detail pages of news items through the feed library, using the shared
 * GeneralSoccerFeedLibraryConnector and GeneralSoccerNewsDetailedViewFragment for each page.
 * Banners come from one of two sources: when the Emediate flag is set, onCreate sets up the
 * Emediate view and its close button, and otherwise onWindowFocusChanged subscribes to
 * BannerEngine. The field mEmediateAdsView ties onCreate, the close button and onDestroy together
 * so the ad service is stopped once. onStart and onStop open and close the Flurry and Google
 * Analytics sessions as a pair, and the home button goes back to the news list.
 */
package dk.tallazo.soccer.general.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.view.MenuItem;
import com.emediate.view.EmediateView;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import dk.tallazo.android.bannerengine.BannerEngine;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.feedreader.lib2.FeedLibrary;
import dk.tallazo.feedreader.lib2.widget.AbsNewsDetailedViewFragmentActivity;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.logic.EmediateBannerHelper;

public class GeneralSoccerNewsDetailedFragmentActivity extends AbsNewsDetailedViewFragmentActivity implements FeedLibrary.FeedLibraryToApplicationConnectorProvider
{
    /**
     * Used both as the Flurry event name and as the Google Analytics event category.
     */
    private final static String TRACKING_ID = "DisplayScreen";
    /**
     * Non-null only while an Emediate ad service is running and still needs stopping in onDestroy;
     * it stays null when banners are off or not shown.
     */
    private EmediateView mEmediateAdsView;
    @Override
    public FeedLibrary.FeedLibraryToApplicationConnector getConnector()
    {
        return GeneralSoccerFeedLibraryConnector.getConnector();
    }

    @Override
    public Class<? extends Fragment> getPageFragmentClass()
    {
        return GeneralSoccerNewsDetailedViewFragment.class;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When this is false no Emediate view is set up here, and banners are left to BannerEngine
        // in onWindowFocusChanged.
        if (SoccerApplication.isEmediateBanners()) {

            // index 1 is the news details banner placement
            if (EmediateBannerHelper.applyBannerVisibility(this, 1)) {

                final EmediateView mEmediateView;

                mEmediateView = (EmediateView) findViewById(R.id.emediate_ads_view);
                mEmediateAdsView = mEmediateView;
                // The refresh rate and the campaign URL both come from server-side settings, not
                // from resources.
                mEmediateView.setAdsRefreshRate(SoccerApplication.getServerInteger(R.integer.emediate_banner_refresh_rate));
                String mAdsUrl = SoccerApplication.getSyncAppConstant("emediate.newsdetails");
                mEmediateView.fetchCampaignByFinalUrl(mAdsUrl);

                final ViewGroup bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);

                // Index 1 of this array must name the same placement as the 1 passed to
                // applyBannerVisibility above, or closing would disable a different banner.
                final String[] bannerPlacements = getResources().getStringArray(R.array.emediate_banners_placements);

                ImageView closeButton = (ImageView) findViewById(R.id.bannerClose);

                closeButton.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {

                                                       // Stops the service, then clears the field so
                                                       // onDestroy does not stop it a second time, hides
                                                       // the whole container and disables this placement
                                                       // through the helper.
                                                       mEmediateView.stopService();
                                                       mEmediateAdsView = null;
                                                       bannerContainer.setVisibility(View.GONE);
                                                       EmediateBannerHelper.disableBanner(bannerPlacements[1]);
                                                   }
                                               }
                );

            }
        }

        // An empty title keeps the action bar from showing the activity label.
        setTitle("");

        // The support action bar can be null, for example with a theme that has none, so it is
        // checked before use.
        if(getSupportActionBar()!=null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean retVal;
        switch (menuItem.getItemId())
        {
            case android.R.id.home:
            {
                Intent homeIntent = new Intent(this, GeneralSoccerNewsListFragmentActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing news list in
                // the task and brings that list forward, instead of stacking a new list on top of
                // this page.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                retVal = true;
                break;
            }
            default:
            {
                // Every other menu item is handled by the base class, which decides the return
                // value.
                retVal = super.onOptionsItemSelected(menuItem);
                break;
            }
        }

        return retVal;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The Flurry session is keyed by the config.analytic.key constant and is closed in onStop;
        // the two calls must stay paired.
        FlurryAgent.onStartSession(this, MpxApplication.getSyncAppConstant("config.analytic.key"));
        FlurryAgent.onEvent(TRACKING_ID);
        EasyTracker.getInstance(this).activityStart(this);
        // Sends a load event each time the activity becomes visible, not only on first creation.
        EasyTracker.getInstance(this).send(MapBuilder
                .createEvent(TRACKING_ID, "load", "onStart", null)
                .build());
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onDestroy()
    {
        // Null here means banners were off, not shown, or already closed with the close button.
        if (mEmediateAdsView != null)
        {
            mEmediateAdsView.stopService();
            mEmediateAdsView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // BannerEngine is used only when Emediate banners are off; the activity subscribes while
        // it has window focus and unsubscribes when it loses it.
        if (!SoccerApplication.isEmediateBanners())
        {
            BannerEngine be = BannerEngine.getInstance();
            if(hasFocus)
            {
                be.subscribe(this);
            }
            else
            {
                be.unsubscribe(this);
            }
        }
    }
}
