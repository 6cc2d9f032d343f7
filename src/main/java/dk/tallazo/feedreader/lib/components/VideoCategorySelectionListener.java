/*
 * Callback that receives a chosen video category as a plain string.
 */
package dk.tallazo.feedreader.lib.components;

public interface VideoCategorySelectionListener
{
    void onCategorySelected(String category);
}
