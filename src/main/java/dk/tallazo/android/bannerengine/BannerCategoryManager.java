/*
 * Keeps one shared banner Category for flexible list adapters. The category holds a single marker
 * item whose row, when filled, asks the banner engine for its current banner and adds it into that
 * row's layout. Clicks passed to processBannerClick are recognised by the marker type and
 * forwarded to the engine.
 */
package dk.tallazo.android.bannerengine;

import android.view.View;
import android.view.ViewGroup;

import dk.tallazo.android.core.Utils;
import dk.tallazo.android.core.ui.flexiblearrayadapter.Category;
import dk.tallazo.android.core.ui.flexiblearrayadapter.FlexibleArrayAdapterAbstractResourceProvider;
import dk.tallazo.android.core.ui.flexiblearrayadapter.ResourceWrapper;

public class BannerCategoryManager
{
	private static BannerCategoryManager theInstance;
	private Category bannerCategory;
	private BannerItem[] bannerItems = new BannerItem[] {new BannerItem(){}};
	
	/**
	 * Created lazily on the first call, with no locking.
	 */
	public static BannerCategoryManager getInstance()
	{
		if (theInstance == null)
		{
			theInstance = new BannerCategoryManager();
		}
		return theInstance;
	}

	private BannerCategoryManager()
	{
	}
	
	/**
	 * Built on the first call only; later calls return the same category and ignore the layout id
	 * they pass.
	 */
	public Category getBannerCategory(int bannerLayoutResId) {
		if (bannerCategory == null) {
			bannerCategory = new Category("Banner category", -1, Utils.EMPTY_INT_ARRAY, bannerLayoutResId, Utils.EMPTY_INT_ARRAY, bannerItems, new FlexibleArrayAdapterAbstractResourceProvider() {
				
				public ResourceWrapper createResourceForViewIdAndPosition(final int viewId, int pos, Object data) {
					ResourceWrapper resource = new ResourceWrapper(null) {
						@Override
						public void fillView(View layout) {
							if (layout != null) {
								Banner currentBanner = BannerEngine.getInstance().getCurrentBanner();
								if (currentBanner != null) {
									// The layout is cast to ViewGroup, so the banner layout
									// resource must inflate to a ViewGroup.
									BannerEngine.getInstance().addBanner((ViewGroup) layout, currentBanner);
								}
							}
						}
					};
					return resource;
				}
			});
			bannerCategory.setCategoryTitleHidden(true);
		}
		return bannerCategory;
	}

	 /**
	 * The actual items in the category is used as markers.
	 * 
	 */
	private interface BannerItem
	{	
	}
	
	/**
	 * 
	 * @param clickedItem the item that was clicked
	 * @return <code>true</code> if clickedItem is a banner item.
	 */
	public boolean processBannerClick(Object clickedItem)
	{
		boolean accepted = false;
		if (clickedItem instanceof BannerItem)
		{
			accepted = true;
			BannerEngine.getInstance().processClickOnBanner();
		}
		return accepted;
	}
}
