/*
 * Sets up the dots page indicator for an article's combined images and videos, and restores the
 * position saved in the default Properties. The indicator is touched only when there are at least
 * two media items.
 */
package dk.tallazo.feedreader.lib2.viewmodels;

import android.view.View;

import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.ui.flexiblearrayadapter.ResourceWrapper;
import dk.tallazo.feedreader.lib.components.DotsPageIndicator;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;

/**
 * Wrapper around DotsPageIndicator to plug it into flexible adapter.
 * 
 */
class DotsIndicatorWrapper extends ResourceWrapper {

	private final INewsArticleItem article;
	Properties props;

	/**
	 * Reads the default Properties at construction, the same store that GalleryWrapper and
	 * GallerySelectionListener use.
	 */
	DotsIndicatorWrapper(INewsArticleItem article) {
		super(DotsPageIndicator.class);
		props = Properties.getDefaultProperties();
		this.article = article;
	}

	/**
	 * The view passed in must be a DotsPageIndicator.
	 */
	@Override
	public void fillView(View wrappedResourceView) {
		int lenVid = 0;
		if (article.getVideoSrc() != null) {
			lenVid = article.getVideoSrc().length;
		}

		int lenImg = 0;
		if (article.getImgSrc() != null) {
			lenImg = article.getImgSrc().length;
		}

		// Matches the ImageAdapter count. For example, 2 images and 1 video give 3 dots.
		int fullLength = lenVid + lenImg;

		// With zero or one media item, the indicator is left as the layout made it.
		if (fullLength > 1) {
			DotsPageIndicator pageIndicator = ((DotsPageIndicator) wrappedResourceView);
			pageIndicator.setItemsCount(fullLength);
			
			// Position stored under the article id, with 0 when nothing is stored.
			Integer selectedItem = props.get(article.getId(), 0);
			// A zero position is written back, so the article now has an explicit entry.
			if (selectedItem.equals(0)) {
				pageIndicator.invalidate();
				props.put(article.getId(), 0, true);
			} else {
				pageIndicator.setSelectedItem(selectedItem);
				pageIndicator.invalidate();
			}
			
		}
	}
	
}
