/*
 * Keeps the gallery's dots indicator, the stored position and the photo-credit text in step as the
 * user moves through an article's media. It writes through the Properties that GalleryWrapper
 * shares with it. It finds the other views by walking up from the gallery.
 */
package dk.tallazo.feedreader.lib2.viewmodels;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib.components.DotsPageIndicator;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;

/**
 * Tracks the gallery position per article in Properties and moves the dots and photo credit with
 * it. The stored value moves to the new position, whatever the distance. For example,
 * stored 2 and selected 5 stores 5.
 */
class GallerySelectionListener implements AdapterView.OnItemSelectedListener {

	/**
	 * Same Properties instance that GalleryWrapper reads the starting position from.
	 */
	private final Properties props;
	private final INewsArticleItem article;
	private final PagerAdapter adapter;
	/**
	 * The gallery view; its parent and ancestors must hold the dots indicator and the rights text.
	 */
	private final View view;

	GallerySelectionListener(Properties props, INewsArticleItem article, PagerAdapter adapter,
			View view) {
		this.props = props;
		this.article = article;
		this.adapter = adapter;
		this.view = view;
	}

	/**
	 * Acts only when the new position differs from the stored one, so re-selecting the stored item
	 * changes nothing.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {

		// Position saved under the article id, with 0 when nothing is stored.
		Integer selectedItem = props.get(article.getId(), 0);
		if (selectedItem.equals(0)) {
			selectedItem = 0;
		}

		int selectItemCorrectedForServiceItem = selectedItem;

		// Moving forward updates the dots and credit only. Moving backward also refreshes the
		// pager adapter, when there is one.
		if (position > selectedItem) {

			selectItemCorrectedForServiceItem = position;
			setDotsAndPhotoRights(selectItemCorrectedForServiceItem);
			
		} else if (position < selectedItem) {

			// For example, stored 3 and selected 1 stores 1 and notifies the slideshow adapter.
			selectItemCorrectedForServiceItem = position;
			setDotsAndPhotoRights(selectItemCorrectedForServiceItem);
			
			// Force update of the pager adapter for slideshow.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			} else {
				LogWrapper.d(DefaultViewModel.TAG, "adapter == null. what it is used for?..");
			}

		}

	}

	/**
	 * Moves the dots to the new position, saves it, then shows the photo credit that belongs to
	 * that image.
	 */
	private void setDotsAndPhotoRights(int selectItemCorrectedForServiceItem) {
		// The dots indicator must be a sibling of the gallery under the same parent.
		View parentView = (View) view.getParent();

		DotsPageIndicator pageIndicator = (DotsPageIndicator) parentView
		        .findViewById(R.id.aktueltgallery_dotsIndicator);
		pageIndicator.setSelectedItem(selectItemCorrectedForServiceItem);
		props.put(article.getId(), selectItemCorrectedForServiceItem, true);

		// The rights text is looked up three levels above the gallery, so this depends on the
		// article layout nesting.
		View bodyView = (View) parentView.getParent().getParent();
		TextView textViewArticleRights = (TextView) bodyView
		        .findViewById(R.id.textViewArticleRights);

		// Reads the position back from Properties after writing it, so the credit matches what was
		// stored.
		int selectItemCorrectedForServiceItem2 = props.get(
		        article.getId(), 0);
		// A credit is shown only for an index inside imgRights that holds a non-empty string. For
		// example, with imgRights of length 2 and position 3 the text is cleared, and so are video
		// positions past the last credit.
		if (article.getImgRights() != null
		        && selectItemCorrectedForServiceItem2 < article
		                .getImgRights().length
		        && !"".equals(article.getImgRights()[selectItemCorrectedForServiceItem2])) {
			LogWrapper.d(DefaultViewModel.TAG, "R.id.textViewArticleRights: " +  article.getImgRights()[selectItemCorrectedForServiceItem2]);
			
			textViewArticleRights.setText("FOTO : " + article.getImgRights()[selectItemCorrectedForServiceItem2]);
		} else {
			textViewArticleRights.setText("");
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// nop
	}

}
