package dk.tallazo.soccer.general.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.ui.UIUtils;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.LiveListActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LiveListPagerAdapterAnders extends PagerAdapter {
    private static final String LOG_TAG = LiveListPagerAdapterAnders.class.getSimpleName();

    private LiveListActivity act;
    public LivelistAdapter[] lists;
    private ExpandableListView[] views;
    private int NUM_AWESOME_VIEWS = 3;
    private SharedPreferences sp;
    private SimpleDateFormat df;
    public View[] parentViews;
    private String TAG = LiveListPagerAdapterAnders.class.getSimpleName();

    private static final int LIVE_TODAY = 0;
    private static final int LIVE_NOW = 1;
    private static final int LIVE_MYLEAGUES = 2;

    public static final String SOCCER_URL_COUNTRY_IMAGE = "soccer.url.template.country_image";

    public LiveListPagerAdapterAnders(LiveListActivity act) {
        this.act = act;
        // The arrays are sized from getCount(), so there is one slot per page indexed by pager
        // position.
        lists = new LivelistAdapter[getCount()];
        views = new ExpandableListView[getCount()];
        parentViews = new View[getCount()];
        sp = act.getSharedPreferences("settings", Context.MODE_PRIVATE);
        df = new SimpleDateFormat("H:mm");
    }

    @Override
    public int getCount() {
        return NUM_AWESOME_VIEWS;
    }

    /**
     * @param now value returned when no start time is stored
     * @return stored start time of the last update
     */
    public long getStartTime(long now) {
        return sp.getLong("last_update_start", now);
    }

    public long getEndTime(long now) {
        return sp.getLong("last_update_end", now);
    }

    /*
     * Creates the state for a new virtual page.
     * This is called with the index (which is 0-based representing the
     * order of the page) which will be shown in, object is the return value of
     * instantiateItem(View, int), and view is the View which should be
     * shown for that page. The returned object can be any arbitrary object
     * representing the new page; we have chosen to use the View object
     * here.
     * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.View, int)
     */
    @Override
    public Object instantiateItem(View collection, int position) {
        LogWrapper.d(LOG_TAG, "instantiateItem start page: ["+position+"]");
        // start of today
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.HOUR_OF_DAY, 24);
        cal.add(Calendar.HOUR_OF_DAY, -24);

        // create view from XML
        if (parentViews[position] == null) {
            // Page views are cached and kept after destroyItem, so a page that comes back is
            // re-added rather than inflated again.
            parentViews[position] = LayoutInflater.from(act).inflate(R.layout.just_expandablelistview, null);
        }

        // if this is the first time, we need to create the livelist
        if (lists[position] == null) {
            // The list adapter for each page is created once. Position 0 is today, 1 is live now,
            // 2 is my leagues.
            views[position] = (ExpandableListView) parentViews[position].findViewById(android.R.id.list);
            switch (position) {
                case LIVE_TODAY:
                    LogWrapper.d(LOG_TAG, "------- setting up view 1 --------");
                    lists[position] = new LivelistTodayAdapter(act);
                    break;
                case LIVE_NOW:
                    LogWrapper.d(LOG_TAG, "------- setting up view 2 --------");
                    lists[position] = new LivelistNowAdaptor(act);
                    break;
                case LIVE_MYLEAGUES:
                    LogWrapper.d(LOG_TAG, "------- setting up view 0 --------");
                    lists[position] = new LivelistMyLeaguesAdapter(act);
                    break;
            }

            View empty = parentViews[position].findViewById(android.R.id.empty);
            views[position].setAdapter(lists[position]);
            views[position].setEmptyView(empty);

            // expanded groups cannot be collapsed by clicking
            views[position].setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning true consumes the click on an expanded group, so it stays open. A
                    // click on a collapsed group is not consumed and expands it as usual.
                    return parent.isGroupExpanded(groupPosition);
                }
            });

        }
        // Runs on every instantiation, so a page that comes back shows all groups expanded.
        UIUtils.expandAllGroupsInExpandableListView(views[position]);

        ((ViewPager) collection).addView(parentViews[position]);
        LogWrapper.d(LOG_TAG, "instantiateItem end");
        return parentViews[position];
    }

    public void expandAllGroupsInExpandableListView(int page){
        // views[page] is only set once that page has been instantiated.
        UIUtils.expandAllGroupsInExpandableListView(views[page]);
    }


    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is enough to match them.
        return view == ((View) object);
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, so the pager restores no state for these pages.
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }

}
