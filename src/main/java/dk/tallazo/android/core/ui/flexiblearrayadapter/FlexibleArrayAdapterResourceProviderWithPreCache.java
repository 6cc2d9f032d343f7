package dk.tallazo.android.core.ui.flexiblearrayadapter;

/**
 * This is just for being used by FlexibleArrayAdapter to know that pre-cache is allowed by this.
 * 
 * @see {@link FlexibleArrayAdapter#FlexibleArrayAdapter(android.content.Context, java.util.List, int, int[], FlexibleArrayAdapterResourceProvider, boolean)}
 *
 */
public interface FlexibleArrayAdapterResourceProviderWithPreCache extends FlexibleArrayAdapterResourceProvider {

}
