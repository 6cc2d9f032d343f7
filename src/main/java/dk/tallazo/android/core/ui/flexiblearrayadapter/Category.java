package dk.tallazo.android.core.ui.flexiblearrayadapter;

import dk.tallazo.android.core.ui.flexiblearrayadapter.FlexibleArrayAdapter.ItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class Category {

	/**
	 * Categories start expanded, and nothing in this class changes that.
	 */
	private boolean expanded = true;
	private boolean categoryTitleHidden; // false as default!
	
	private int layoutId;
	private int childrenLayoutId;
	
	private int[] itemsToUpdate;
	private int[] childrenItemsToUpdate;
	
	private List<Integer> clickListeningViewIdList;
	private List<Integer> childrenClickListeningViewIdList;
	
	private ItemClickListener clickListener;
	private ItemClickListener childrenClickListener;

	public Object modelItem;
	private List<?> childList;
	
	private FlexibleArrayAdapterResourceProvider resourceProvider;

	/**
	 * The category constructor. The category has a modelItem, and a list of child items.
	 * @param modelItem An object to display on the header of the category. 
	 * @param categoryTitleLayoutId The layout id for displaying the header item.
	 * @param categoryTitleItemsToUpdate The views on the categoryTitleLayoutId for displaying data for the header.
	 * @param categoryChildrenLayoutId The layout id for displaying the children items.
	 * @param categoryChildrenItemsToUpdate The views on the categoryChildrenLayoutId for displaying data for the children.
	 * @param childList A list of children elements.
	 * @param resourceProvider A resource provider for the category.
	 */	
	public Category(
			Object modelItem,
			int categoryTitleLayoutId, 
			int[] categoryTitleItemsToUpdate, 
			int categoryChildrenLayoutId,
			int[] categoryChildrenItemsToUpdate,
			List<?>  childList, 
			FlexibleArrayAdapterResourceProvider resourceProvider) {
		this.modelItem = modelItem;
		this.layoutId = categoryTitleLayoutId;
		this.itemsToUpdate = categoryTitleItemsToUpdate;
		this.childrenLayoutId = categoryChildrenLayoutId;
		this.childrenItemsToUpdate = categoryChildrenItemsToUpdate;
		// The list is kept, not copied. Later changes by the caller show up in getChildrenCount
		// and in the visible items.
		this.childList = childList;
		this.resourceProvider = resourceProvider;
	}
	
	/**
	 * Wraps the abstract list constructor.
	 * 
	 * @see {@link dk.tallazo.android.core.ui.flexiblearrayadapter.Category#Category(Object, int, int[] , int, int[] , List , FlexibleArrayAdapterResourceProvider)}
	 */	
	public Category(
			Object modelItem, 
			int categoryTitleLayoutId, 
			int[] categoryTitleItemsToUpdate, 
			int categoryChildrenLayoutId,
			int[] categoryChildrenItemsToUpdate,
			Object[] children, 
			FlexibleArrayAdapterResourceProvider resourceProvider) {
		// The array is copied into an ArrayList, so later writes to the passed array do not reach
		// childList.
		this(modelItem, categoryTitleLayoutId, categoryTitleItemsToUpdate,
				categoryChildrenLayoutId, categoryChildrenItemsToUpdate, new ArrayList<Object>(Arrays.asList(children)), resourceProvider);
	}
	

	public int getChildrenCount() {
		return childList.size();
	}
	
	public boolean isCategoryTitleHidden() {
		return categoryTitleHidden;
	}
	
	public void setCategoryTitleHidden(boolean hidden) {
		this.categoryTitleHidden = hidden;
	}

	
	/**
	 * This adds the visible items to the collection passed. These are the
	 * category itself, unless its title is hidden, and if the category is expanded,
	 * its children too, and so on for nested categories.
	 * 
	 * @return The added item count.
	 */
	public int addVisibleChildrenToCollection(Collection<Object> allItemsCollection) {
		// The count comes from the size difference, so items added by nested categories are
		// included. Example: a shown title, two plain children and a nested category with a title
		// and one child add 1 + 2 + 2 = 5.
		int initialSize = allItemsCollection.size();
		if(!isCategoryTitleHidden()) {
			allItemsCollection.add(this);
		}
		if (expanded) {
			for(Object object : childList) {
				if (object instanceof Category) {
					((Category) object).addVisibleChildrenToCollection(allItemsCollection);
				} else {
					allItemsCollection.add(object);
				}
			}
		}
		int nrOfAddedObjects = allItemsCollection.size() - initialSize;
		return nrOfAddedObjects;
	}
	
	public int getTitleLayoutId() {
		return layoutId;
	}
	
	public int getChildrenLayoutId() {
		return childrenLayoutId; 
	}
	
	public int[] getItemsToUpdate() {
		return itemsToUpdate;
	}
	
	
	public int[] getChildrenItemsToUpdate() {
		return childrenItemsToUpdate; 
	}
	
	
	public List<Integer> getClickListeningViewIdList() {
		return clickListeningViewIdList;
	}
	
	
	public List<Integer> getChildrenClickListeningViewIdList() {
		return childrenClickListeningViewIdList;
	}
	
	public ItemClickListener getClickListener() {
		return clickListener;
	}
	
	
	public ItemClickListener getChildrenClickListener() {
		return childrenClickListener;
	}
	
	
	public void setClickListeningViewIdList(List<Integer> titleClickListeningViewIdList, ItemClickListener titleClickListener) {
		this.clickListeningViewIdList = titleClickListeningViewIdList;
		this.clickListener = titleClickListener;
	}
	
	public void setChildrenClickListeningViewIdList(List<Integer> childrenClickListeningViewIdList, ItemClickListener childrenClickListener) {
		this.childrenClickListeningViewIdList = childrenClickListeningViewIdList;
		this.childrenClickListener = childrenClickListener;
	}

	public ResourceWrapper getResourceWrapper(int viewId) {
		if(resourceProvider != null) {
			// Position -1 tells the provider this resource is for the title, not a child.
			return resourceProvider.getResourceForViewIdAndPosition(viewId, -1, modelItem);
		} else {
			return null;
		}
	}


	public ResourceWrapper getChildResourceWrapper(int sectionStartIndex, int indexInAdapter, int viewId) {
		// The child index is the adapter index minus the section start, minus one more when the
		// title row is shown. Example: a section starting at 10 with a shown title and index 13
		// gives child 2. An index outside childList throws.
		int childrenIndex = indexInAdapter - sectionStartIndex - (isCategoryTitleHidden()?0:1);
		if(resourceProvider != null) {
			return resourceProvider.getResourceForViewIdAndPosition(viewId, childrenIndex, childList.get(childrenIndex));
		} else {
			return null;
		}
	}


	public void fillLayoutTypes(Map<Integer, Integer> layoutId2layoutTypeMap) {
		if (!isCategoryTitleHidden() && !layoutId2layoutTypeMap.containsKey(layoutId)) {
			// Each newly seen layout id gets the current map size as its type, so types run 0, 1,
			// 2 with no gaps. Example: starting from an empty map, title layout A and children
			// layout B give A→0 and B→1.
			layoutId2layoutTypeMap.put(layoutId, layoutId2layoutTypeMap.size());
		}
		if (expanded && !layoutId2layoutTypeMap.containsKey(childrenLayoutId)) {
			layoutId2layoutTypeMap.put(childrenLayoutId, layoutId2layoutTypeMap.size());
		}
		// Nested categories are visited whatever expanded is, so their layouts get types too.
		for(Object obj : childList) {
			if (obj instanceof Category) {
				((Category) obj).fillLayoutTypes(layoutId2layoutTypeMap);
			}
		}
	}
	
	
	
}
