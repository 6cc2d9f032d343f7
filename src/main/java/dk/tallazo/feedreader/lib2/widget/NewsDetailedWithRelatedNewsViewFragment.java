/*
 * Extends the detailed article page with a list of related articles shown below it. After the base
 * view is created, the list adapter is replaced by a merged adapter that holds the base article
 * adapter and, when related articles exist and are not disabled by argument, a title row and a
 * related-news adapter. List clicks are passed to the activity's listener when the activity
 * implements the related-click interface.
 */
package dk.tallazo.feedreader.lib2.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.commonsware.cwac.merge.MergeAdapter;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.feedreader.R;

public class NewsDetailedWithRelatedNewsViewFragment extends NewsDetailedViewFragment {
	private static final String LOG_TAG = NewsDetailedWithRelatedNewsViewFragment.class.getSimpleName();

	NewsDetailedViewFragmentToActivityConnector localActivityConnector;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof NewsDetailedViewFragmentToActivityConnector) {
			localActivityConnector = (NewsDetailedViewFragmentToActivityConnector) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogWrapper.d(LOG_TAG, "onCreateView:");
		View contentView = super.onCreateView(inflater, container, savedInstanceState);
		// onCreate precedes onCreateView, so the base adapter wrapped here is already set when
		// arguments were present.
		setListAdapter(getNewsArticleAdapter(inflater));
		return contentView;
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (localActivityConnector != null) {
			AdapterView.OnItemClickListener listener = localActivityConnector.getOnRelatedItemClickListener();
			// Position and id refer to the merged list, so the article rows and the title row come
			// before the first related item.
			listener.onItemClick(l, v, position, id);
		}
	}

	protected MergeAdapter getNewsArticleAdapter(LayoutInflater inflater) {
		MergeAdapter categoryAdapter = new MergeAdapter();

		categoryAdapter.addAdapter(flexibleCategorizedAdapter);

		// getArguments() must be non-null here; the related section appears only for a non-empty
		// related array.
		boolean isRelatedDisabled = getArguments().getBoolean(PARAM_NEWS_DISABLE_RELATED, false);
		// If has related news shows a title list
		if (!isRelatedDisabled && getItemFromFeed() != null && getItemFromFeed().getRelated() != null
				&& getItemFromFeed().getRelated().length > 0) {
			View relatedTitleView = inflater.inflate(R.layout.related_news_title, null, false);
			categoryAdapter.addView(relatedTitleView);
			categoryAdapter.addAdapter(new RelatedNewsAdapter(getActivity(), getItemFromFeed().getRelated()));
		}
		return categoryAdapter;
	}

}
