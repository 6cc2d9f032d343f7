/*
 * Supplies the soccer layout for short lists. It first runs initLibraryCallInternal with the
 * caller's arguments, then returns a SoccerAdapterForShortNewsItemsList over the same feed and
 * items.
 */
package dk.tallazo.feedreader.lib2.viewmodels;

import android.content.Context;
import android.widget.BaseAdapter;

import dk.tallazo.feedreader.lib2.model.FeedDescriptor;
import dk.tallazo.feedreader.lib2.model.Item;

import java.util.List;

public class SoccerViewModel extends DefaultViewModel {

	public final static String LIB_VIEWMODEL_ID = "soccer";

	@Override
	public BaseAdapter provideShortListAdapter(Context context, FeedDescriptor feed, List<? extends Item> items) {
		initLibraryCallInternal(context, feed, items);
		return new SoccerAdapterForShortNewsItemsList(context, feed, items);
	}
}
