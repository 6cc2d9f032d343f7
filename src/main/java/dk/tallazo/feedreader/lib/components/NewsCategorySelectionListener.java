/*
 * Callback that NewsCategorySelector invokes with a tab's category on each checked change.
 */
package dk.tallazo.feedreader.lib.components;

import dk.tallazo.feedreader.lib.beans.NewsCategory;

public  interface NewsCategorySelectionListener
{
	void onCategorySelected(NewsCategory category);
}
