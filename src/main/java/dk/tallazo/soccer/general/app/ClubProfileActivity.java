/*
 * Shows a team's profile as two swipeable pages, club and players, with a tab selector kept in
 * step with the pager. The team record arrives as a serializable intent extra; without it the
 * activity closes. pageId holds the pager's current page. The tab and page listeners each move the
 * other view, and comparing against pageId lets them stop once both agree instead of bouncing back
 * and forth.
 */
package dk.tallazo.soccer.general.app;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.adapters.ClubProfileViewPagerAdapter;
import dk.tallazo.soccer.general.baseactivities.SoccerActivityABNavigationUp;
import dk.tallazo.soccer.general.modules.models.TournamentTableRecord;
import dk.tallazo.soccer.view.LiveListScrollableView;

public class ClubProfileActivity extends SoccerActivityABNavigationUp {

	private static final String TRACKING_ID = "TeamDetails";
	/**
	 * Last page index reported by the pager; onTabChanged compares against it to tell a user's tab
	 * tap from a tab change the pager caused.
	 */
	private int pageId;
	public TournamentTableRecord ttr;
	private String[] categorys;
	private ViewPager awesomePager;
	private ClubProfileViewPagerAdapter liveListPagerAdapter;

	private LiveListScrollableView menuSelectorView;

	@Override
	protected void onStart() {
		super.onStart();
		onAnalyticEvent(TRACKING_ID);;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.club_profile);
		
		// The extra key is the record class's simple name, so the sender must put it under the
		// same key.
		ttr = (TournamentTableRecord)getIntent().getSerializableExtra(TournamentTableRecord.class.getSimpleName());
    	if (ttr != null){
    		this.categorys = new String[] {getString(R.string.club),getString(R.string.players)};
    	} else {
        	finish();
        	// Returning stops setup after finish(), since categorys would still be null.
        	return;
    	}
        awesomePager = (ViewPager)findViewById(R.id.awesomepager);
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				pageId = position;
				// The null check covers page events arriving before the selector exists; setting
				// the tab only when it differs avoids re-entering onTabChanged needlessly.
				if (menuSelectorView != null && menuSelectorView.getTabHost().getCurrentTab() != position)
					menuSelectorView.getTabHost().setCurrentTab(position);
			}
			/**
			 * 
			 * {@inheritDoc}
			 * 
			 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int,
			 *      float, int)
			 */
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// nothing to do
			}
			/**
			 * 
			 * {@inheritDoc}
			 * 
			 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
			 */
			@Override
			public void onPageScrollStateChanged(int arg0) {
				// nothing to do
			}
		};
        liveListPagerAdapter = new ClubProfileViewPagerAdapter(this);
        awesomePager.setAdapter(liveListPagerAdapter);

        menuSelectorView = LiveListScrollableView.initSelector(this, categorys, 3, new TabHost.OnTabChangeListener()
        {
			@Override
			public void onTabChanged(String s) 
            {
				int i = menuSelectorView.getTabHost().getCurrentTab();
                if(i != pageId) {
                	awesomePager.setCurrentItem(i);
                }
            }
        });
        awesomePager.setOnPageChangeListener(onPageChangeListener);

	};
	
}
