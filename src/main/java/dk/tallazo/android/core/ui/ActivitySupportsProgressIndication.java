/*
 * Contract for an activity that shows its own progress indicator, which ExtAsyncTask starts and
 * stops.
 */
package dk.tallazo.android.core.ui;

public interface ActivitySupportsProgressIndication {

    public int getProgressIndicationState();

    public void progressIndicationStart(String message);

    public void progressIndicationStop(String message);

}
