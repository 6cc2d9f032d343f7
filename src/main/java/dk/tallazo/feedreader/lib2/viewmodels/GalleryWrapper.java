/*
 * Configures the article's media gallery: it attaches the image adapter, restores the selection
 * stored in the default Properties and keeps touches from being taken by the parent list. It then
 * syncs the sibling dots indicator and hands later selection changes to a GallerySelectionListener
 * that shares the same Properties.
 */
package dk.tallazo.feedreader.lib2.viewmodels;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.BaseAdapter;

import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.ui.flexiblearrayadapter.ResourceWrapper;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib.components.DotsPageIndicator;
import dk.tallazo.feedreader.lib.components.OneStepGallery;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;

/**
 * Wrapper around OneStepGallery to plug it into flexible adapter.
 * 
 */
class GalleryWrapper extends ResourceWrapper {

	/**
	 * Adapter whose count limits which stored positions are restored.
	 */
	private final BaseAdapter imageAdapter;
	private final INewsArticleItem article;
	private final PagerAdapter adapter;
	
	/**
	 * Shared with GallerySelectionListener through its constructor, so both read and write the
	 * same per-article position.
	 */
	protected Properties props = Properties.getDefaultProperties();

	GalleryWrapper(BaseAdapter imageAdapter, INewsArticleItem article,PagerAdapter adapter) {
		super(OneStepGallery.class);
		this.imageAdapter = imageAdapter;
		this.article = article;
		this.adapter = adapter;
	}

	/**
	 * The view must be a OneStepGallery whose parent also contains the dots indicator.
	 */
	@Override
	public void fillView(View wrappedResourceView) {
		
		final OneStepGallery galleryPortrait = (OneStepGallery) wrappedResourceView;
		// Alpha 1 draws items that are not selected fully opaque, like the selected one.
		galleryPortrait.setUnselectedAlpha(1);
		galleryPortrait.setAdapter(imageAdapter);

		// A stored position is reused only if it is still inside the adapter. For example, a
		// stored 4 with 3 items removes the entry.
		int selectedPosition = props.get(article.getId(), 0);		
		if (selectedPosition < imageAdapter.getCount()) {
			galleryPortrait.setSelection(props.get(article.getId(), 0));
		} else { 
			// After removal, the reads below fall back to 0, so the dots point at the first item.
			props.remove(article.getId());
		}
		
		// Asks the parent not to intercept a gesture that starts on the gallery, so horizontal
		// swipes reach it.
		galleryPortrait.setOnTouchListener(new GalleryTouchListener(galleryPortrait));
		
		galleryPortrait.setOnItemClickListener(new GalleryItemClickListener());
		// The dots indicator is found through the gallery's parent, not through the wrapper's own
		// view.
		View parentView = (View) wrappedResourceView.getParent();

		DotsPageIndicator pageIndicator = (DotsPageIndicator) parentView.findViewById(R.id.aktueltgallery_dotsIndicator);
		pageIndicator.setSelectedItem(props.get(article.getId(), 0));
		pageIndicator.invalidate();

		// The listener is installed after the initial selection is set.
		galleryPortrait.setOnItemSelectedListener(new GallerySelectionListener(props, article, adapter, wrappedResourceView));
	}
}
