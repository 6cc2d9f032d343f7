package dk.tallazo.android.core.location;

/**
 * Interface for all classes that want to be notified
 * when new GPS location is set 
 *
 */
public interface Refreshable {
    /**
     * Called after the best location has changed; read it with getLastLocation().
     */
    public void refresh();    
}
