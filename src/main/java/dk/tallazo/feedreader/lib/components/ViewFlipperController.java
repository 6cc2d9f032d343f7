/*
 * Declares the backward and forward page moves that the horizontal-drag handler invokes on the
 * activity.
 */
package dk.tallazo.feedreader.lib.components;

/**
 * We define the movePrev and moveNext in this interface to ensure that this interface is implemented by the activity
 * 
 */
public interface ViewFlipperController {
    public void movePrev();

    public void moveNext();
}
