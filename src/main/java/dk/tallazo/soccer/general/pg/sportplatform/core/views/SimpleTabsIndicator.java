/*
 * Horizontal row of equal-width tabs kept in step with a ViewPager. No tab exists until
 * setViewPager runs; it builds one tab per adapter page, selects the first and listens for page
 * changes. A swipe selects the matching tab through that listener, while a tab click moves the
 * pager and tells the optional OnTabChangedListener. Because addTab fills the tabs list and the
 * child views together, index i in tabs is page i. Subclasses change a tab's look by overriding
 * createTab.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.tallazo.soccer.general.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SimpleTabsIndicator extends LinearLayout {

	public static interface OnTabChangedListener
	{
		public void onTabChanged(int tabId);
	}

	protected ViewPager viewPager;
	protected List<View> tabs = new ArrayList<View>();

	protected OnTabChangedListener listener;

	protected LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	public SimpleTabsIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SimpleTabsIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleTabsIndicator(Context context) {
		super(context);
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	/**
	 * Each call appends a full new set of tabs, because init removes none of the tabs already
	 * added.
	 */
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		init();
	}

	protected void init()
	{
		int numTabs = viewPager.getAdapter().getCount();
		// The weight sum equals the tab count and every tab has weight 1, so with four pages each
		// tab takes a quarter of the width.
		setWeightSum(numTabs);

		// This replaces any page-change listener that was set on the pager before.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos)
			{
				activateTab(pos);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});

		for (int i = 0; i < numTabs; i++) {
			addTab(i);
		}

		// With zero pages, activateTab(0) would throw from tabs.get, so it is only called when at
		// least one tab exists.
		if (numTabs > 0) {
			activateTab(0);
		}
	}

	protected void addTab(int pos)
	{
		View tabView = createTab(pos);
		tabs.add(tabView);
		tabView.setLayoutParams(createLayoutParams());
		addView(tabView);
	}

	protected LayoutParams createLayoutParams()
	{
		return new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
	}

	OnClickListener onTabClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the page position that createTab stored on the tab's text view.
			int tabId = (Integer) v.getTag();
			viewPager.setCurrentItem(tabId, true);
			if (listener != null) {
				listener.onTabChanged(tabId);
			}
		}
	};

	protected View createTab(int pos)
	{
		String name = viewPager.getAdapter().getPageTitle(pos).toString();
		RelativeLayout tabLayout = (RelativeLayout)layoutInflater.inflate(R.layout.secondary_layout_generic, null);
		TextView textView = (TextView)tabLayout.findViewById(R.id.secondary_tab_view_text_view);
		textView.setText(name);
		textView.setTag(pos);
		textView.setOnClickListener(onTabClickListener);

		return tabLayout;
	}

	public void activateTab(int pos)
	{
		for (View tab : tabs) {
			tab.setSelected(false);
		}
		View activeTab = getTab(pos);
		activeTab.setSelected(true);
	}

	public View getTab(int pos)
	{
		return tabs.get(pos);
	}

	public List<View> getTabs()
	{
		return Collections.unmodifiableList(tabs);
	}

	public void setOnTabChangedListener(OnTabChangedListener listener)
	{
		this.listener = listener;
	}
}
