package dk.tallazo.android.core.ui.flexiblearrayadapter;

/**
 * Provider of resources for a given position and a viewId
 *
 */
public interface FlexibleArrayAdapterResourceProvider {

	/**
	 * A hook for binding the different UI resources (like ImageView and TextView) to the list items in the list adapter. 
	 * @param viewId The viewId of the item being bound.
	 * @param position The position of the item being bound.
	 * @param item The model object being bound to the viewId and position
	 * @return The representation of the resource
	 */
	ResourceWrapper getResourceForViewIdAndPosition(int viewId, int position, Object item);

}
