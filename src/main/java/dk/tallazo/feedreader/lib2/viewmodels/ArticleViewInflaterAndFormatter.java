/*
 * Lets a subclass fill an article row from its model in one method; the first view id ever
 * requested becomes the trigger id.
 */
package dk.tallazo.feedreader.lib2.viewmodels;

import android.view.View;
import android.widget.AdapterView;

import dk.tallazo.android.core.ui.flexiblearrayadapter.FlexibleArrayAdapterAbstractResourceProvider;
import dk.tallazo.android.core.ui.flexiblearrayadapter.ResourceWrapper;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;

/**
 * Resource provider that fills a whole row from its article in one call instead of view by view.
 * The adapter asks for the row's view ids in the same order each time; the wrapper of the first id
 * walks up from its view to the row and hands the row to fillViewFromTemplateAndModel, and the
 * wrappers of the other ids do nothing.
 */
public abstract class ArticleViewInflaterAndFormatter extends FlexibleArrayAdapterAbstractResourceProvider {

	/**
	 * 0 means not yet set; the first id then stays for this provider's whole life, across rows and
	 * positions.
	 */
	private int firstViewId;

	/**
	 * @param param the view id, position and item that the row was asked for, in this order.
	 */
	public abstract void fillViewFromTemplateAndModel(View layout, INewsArticleItem[] articles, Object[] param);

	@Override
	public ResourceWrapper createResourceForViewIdAndPosition(final int viewId, final int position, final Object item) {
		if (firstViewId == 0) {
			firstViewId = viewId;
		}
		return new ResourceWrapper(item) {
			@Override
			public void fillView(View view) {
				// Other ids return at once, so each row is filled a single time rather than once
				// per view.
				if (viewId != firstViewId) {
					return;
				}
				// The row is the topmost view below the list (or the inflated root, not yet added).
				View layout = view;
				while (layout.getParent() instanceof View && !(layout.getParent() instanceof AdapterView)) {
					layout = (View) layout.getParent();
				}
				// The item is cast to INewsArticleItem, so the adapter must hold only articles.
				fillViewFromTemplateAndModel(layout, new INewsArticleItem[] { (INewsArticleItem) item }, new Object[] { viewId, position, item });
			}
		};
	}
}
