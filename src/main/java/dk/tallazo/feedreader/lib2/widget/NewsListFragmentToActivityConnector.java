/*
 * Callbacks an activity implements to give a news list fragment its selected feed id, options-menu
 * hook, item click listener, feed descriptors and view model.
 */
package dk.tallazo.feedreader.lib2.widget;

import android.widget.AdapterView;

import dk.tallazo.feedreader.lib2.model.FeedDescriptor;
import dk.tallazo.feedreader.lib2.viewmodels.ViewModel;

import java.util.List;

/**
 * This serves as a callback interface from Fragment to Activity
 * 
 */
public interface NewsListFragmentToActivityConnector {

	String getSelectedFeedId();

	IOnCreateOptionsMenuHook getOnCreateOptionsMenuHook();

	AdapterView.OnItemClickListener getOnItemClickListener();

	List<? extends FeedDescriptor> getNewsLibaryFeeds();

	ViewModel getNewsLibaryViewModel();

}
