package dk.tallazo.feedreader.lib2.viewmodels;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import dk.tallazo.feedreader.lib2.model.FeedDescriptor;
import dk.tallazo.feedreader.lib2.model.Item;

import java.util.List;

/**
 * <p>Version of {@link DefaultAdapterForShortItemsList} that renders every item, the first one included, as an ordinary row.</p>
 * <p> Check the {@link DefaultAdapterForShortItemsList} for more details about this adapter. </p>
 *  
 * @see DefaultAdapterForShortItemsList
 */
public class NoTopArticleAdapterForShortIemsList extends DefaultAdapterForShortItemsList {

	public NoTopArticleAdapterForShortIemsList(Context context, FeedDescriptor feed, List<? extends Item> items) {
		super(context, feed, items);
	}

	/**
	 * Renders every row, position 0 included, with the ordinary layout. Every recycled row
	 * therefore has the same layout, and the top-article builder is never used.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createOrdinaryArticleView(getContext(), position, convertView, parent, getItem(position));
	}
}
