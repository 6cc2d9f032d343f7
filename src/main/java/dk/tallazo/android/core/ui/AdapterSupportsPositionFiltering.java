package dk.tallazo.android.core.ui;

/**
 * Implemented by adapters that translate a list position, e.g. for filtering lists.
 */
public interface AdapterSupportsPositionFiltering {

    /**
     * Takes a list position and returns the translated position for it.
     */
    public int filterPosition(int position);
}
