/*
 * Registers under the id nyhederne and changes only the short-list adapter of DefaultViewModel,
 * using NoTopArticleAdapterForShortIemsList.
 */
package dk.tallazo.feedreader.lib2.viewmodels;

import android.content.Context;
import android.widget.BaseAdapter;

import dk.tallazo.feedreader.lib2.model.FeedDescriptor;
import dk.tallazo.feedreader.lib2.model.Item;

import java.util.List;

/**
 * View model "nyhederne": the default one, with every item of the short list, the first one
 * included, shown as an ordinary row.
 */
public class NyhederneViewModel extends DefaultViewModel {

	public static final String LIB_VIEWMODEL_ID = "nyhederne";

	@Override
	protected BaseAdapter getAdapterForShortListItem(Context context, FeedDescriptor feed, List<? extends Item> items) {
		// A new adapter is built on every call, over the items list passed in.
		return new NoTopArticleAdapterForShortIemsList(context, feed, items);
	}
}
