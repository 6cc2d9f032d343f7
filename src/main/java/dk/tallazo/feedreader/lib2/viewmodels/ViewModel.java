/*
 * Contract for a service that builds a feed's views: an adapter for the short item list, and a
 * full layout for one item given its index and the page item count.
 */
package dk.tallazo.feedreader.lib2.viewmodels;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import dk.tallazo.feedreader.lib2.framework.Service;
import dk.tallazo.feedreader.lib2.model.FeedDescriptor;
import dk.tallazo.feedreader.lib2.model.Item;

import java.util.List;

public interface ViewModel extends Service{
	/**
	 * Callers may pass null for items; AbsNewsGenericListFragment does so when it builds its list.
	 */
	public BaseAdapter provideShortListAdapter(Context context, FeedDescriptor feed, List<? extends Item> items);
	public View provideFullLayout(Context context, FeedDescriptor feed, Item item, int itemIndex, int pageItemsCount);
}
