package dk.tallazo.feedreader.lib2.widget;

import android.widget.AdapterView;

/**
 * This serves as a callback interface from Fragment to Activity
 * 
 */
public interface NewsDetailedViewFragmentToActivityConnector {
	/**
	 * The listener receives every list click, with positions in the merged adapter: article rows
	 * first, then the related title, then related items.
	 */
	AdapterView.OnItemClickListener getOnRelatedItemClickListener();
}
