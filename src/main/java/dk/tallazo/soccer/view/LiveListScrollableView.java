/*
 * Builds a row of tabs in an activity's TabHost from a list of categories, each shown either as
 * text or as an icon. The public constructors and the initSelector factories all lead to one
 * private setup method. It finds the TabHost and TabWidget by the platform ids, wraps the host in
 * a TabManager, and adds one tab per category, tagged by its 1-based position. Each tab's
 * indicator comes from createView and its content is an empty view. The caller's listener is set
 * last, so it is the one the TabHost notifies.
 */
package dk.tallazo.soccer.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import dk.tallazo.android.core.LogR;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.soccer.general.R;

import java.util.HashMap;

/**
 * Fills the activity's TabHost with one tab per category. A category is either
 * a String, shown as the tab text, or an Integer drawable resource, shown as
 * the tab icon. Tab changes are passed on to the given listener.
 */
public class LiveListScrollableView {
	/**
	 * Resolves to the simple class name, "LiveListScrollableView", and tags log output.
	 */
	private static final String LOG_TAG = LiveListScrollableView.class
			.getSimpleName();
	private CompoundButton checkedButton;
	private TabWidget selectorLayout;
	private TabHost tabHost;
	private TabManager tabManager;
	public OnTabChangeListener listener;
	private boolean flagDrawablesDetected=false;

	/**
	 * Returns null and logs a warning when activity is null, so callers must check the result.
	 */
	public static LiveListScrollableView initSelector(Activity activity, String[] categorys,
			int numberOfViewsOnScreen, OnTabChangeListener listener) {
		LiveListScrollableView scrollableView = null;
		if (activity != null) {
			scrollableView = new LiveListScrollableView(activity, categorys,
					numberOfViewsOnScreen, listener);
		} else {
			LogWrapper.w(LOG_TAG, "Activity must not be null");
		}
		return scrollableView;
	}
	
	/**
	 * Integer[] arrays also bind to this overload, because Java arrays are covariant.
	 */
	public static LiveListScrollableView initSelector(Activity activity, Object[] categorys,
			int numberOfViewsOnScreen, OnTabChangeListener listener) {
		LiveListScrollableView scrollableView = null;
		if (activity != null) {
			scrollableView = new LiveListScrollableView(activity, categorys,
					numberOfViewsOnScreen, listener);
		} else {
			LogWrapper.w(LOG_TAG, "Activity must not be null");
		}
		return scrollableView;
	}

	public LiveListScrollableView(Activity activity, Integer[] categoriesDrawables,
			int numberOfViewsOnScreen, OnTabChangeListener listener) {
		constructor(activity, categoriesDrawables, numberOfViewsOnScreen, listener);
	}
	
	public LiveListScrollableView(Activity activity, Object[] categories,
			int numberOfViewsOnScreen, OnTabChangeListener listener) {
		constructor(activity, categories, numberOfViewsOnScreen, listener);
	}
	
	public LiveListScrollableView(Activity activity, String[] categorys,
			int numberOfViewsOnScreen, OnTabChangeListener listener) {
		constructor(activity, categorys, numberOfViewsOnScreen, listener);
	}

	/**
	 * Precondition: the activity's layout must already contain views with the ids
	 * android.R.id.tabhost and android.R.id.tabs. A null categorys array throws; an empty one adds
	 * no tabs.
	 */
	private void constructor(Activity activity, Object[] categorys,
			int numberOfViewsOnScreen, OnTabChangeListener listener) {
		this.listener = listener;
		
        TabHost tabHostLocal = (TabHost)activity.findViewById(android.R.id.tabhost);
        LogR.d(LOG_TAG, "TabHostLocal:"+tabHostLocal);
		
        this.setTabHost(tabHostLocal);
        // The TabManager constructor calls setup() on the host, which a TabHost found by id needs
        // before any tab is added.
        this.setTabManager(new StatedTabManager(activity, this.getTabHost(), android.R.id.tabcontent));
        
		this.getTabHost().getContext();
		
		selectorLayout = (TabWidget) activity.findViewById(android.R.id.tabs);
		
		// Removes any indicator views already in the tab strip before the new ones are appended.
		selectorLayout.removeAllViews();
		
		int position = 0;
		
		for (Object category : categorys) {
			View newView = createView(activity, category, position);
			position ++;
			// Tab tags are numbered from 1
			TabSpec spec = getTabHost().newTabSpec(String.valueOf(position)).setIndicator(newView);
			// Each tag is a distinct position, so no map entry in the TabManager is overwritten.
			this.getTabManager().addTab(spec, null, new Bundle());
		}
		
		// A TabHost keeps one change listener, so this replaces the TabManager that registered
		// itself in its constructor; a null listener leaves none.
		this.getTabHost().setOnTabChangedListener(listener);
	}
	
	public TabManager getTabManager() {
		return tabManager;
	}

	private void setTabManager(TabManager tabManager) {
		this.tabManager = tabManager;
	}

	/**
	 * A String becomes the label. An Integer becomes a left-hand drawable and clears the text. Any
	 * other type keeps the label text from the inflated layout.
	 */
	private View createView(Activity activity, Object category, Object tag) {
		// Inflate the tab indicator layout
		View view = LayoutInflater.from(activity).inflate(
				R.layout.tab, null);
		
		TextView textView = (TextView)view.findViewById(R.id.text);
		if (category instanceof String) {
			textView.setText((String) category);
		} else if (category instanceof Integer) {
			flagDrawablesDetected=true;
			// Passing 0 for the top, right and bottom drawables means no drawable on those sides.
			textView.setCompoundDrawablesWithIntrinsicBounds((Integer)category, 0, 0, 0);
			textView.setText(null);
		}
		// Add background for the tab view
		view.setBackgroundResource(R.drawable.tab_indicator_holo);

		return view;
	}
	
	public TabHost getTabHost() {
		return tabHost;
	}

	public void setTabHost(TabHost tabHost) {
		this.tabHost = tabHost;
	}
	
	/**
	 * Keeps a TabInfo for each tag so that a tag passed to onTabChanged can be looked up again.
	 */
	private static class TabManager implements TabHost.OnTabChangeListener {
		private final Activity mActivity;
        private final TabHost mTabHost;
        private final int mContainerId;
        private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
        TabInfo mLastTab;

        static final class TabInfo {
            private final String tag;
            private final Class<?> clss;
            private final Bundle args;

            TabInfo(String _tag, Class<?> _class, Bundle _args) {
                tag = _tag;
                clss = _class;
                args = _args;
            }
        }

        // Supplies an empty content view for each tab
        static class DummyTabFactory implements TabHost.TabContentFactory {
            private final Context mContext;

            public DummyTabFactory(Context context) {
                mContext = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }
        
        public TabManager(Activity activity, TabHost tabHost, int containerId) {
            mActivity = activity;
            mTabHost = tabHost;
            mTabHost.setup();
            mContainerId = containerId;
            mTabHost.setOnTabChangedListener(this);
        }
        
        /**
         * Sets the content factory before calling mTabHost.addTab, so the host has the factory
         * when the tab is added.
         */
        public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
            tabSpec.setContent(new DummyTabFactory(mActivity));
            String tag = tabSpec.getTag();

            TabInfo info = new TabInfo(tag, clss, args);
            mTabs.put(tag, info);
            mTabHost.addTab(tabSpec);
        }

		@Override
		public void onTabChanged(String tabId) {
			TabInfo newTab = mTabs.get(tabId);
		}
    }

	/**
	 * Adds no behaviour to TabManager. As a non-static inner class, it also holds a reference to
	 * the enclosing view.
	 */
	private class StatedTabManager extends TabManager {
		
		public StatedTabManager(Activity activity, TabHost tabHost, int containerId) {
			super(activity, tabHost, containerId);
		}
	}
}
