package dk.tallazo.android.core.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;

import java.util.List;

/**
 * Implements functionality of constantly updated GPS location
 * Use <code>refreshable</code> field to call refresh on your
 * class when new GPS position is available
 * 
 */
public class LocationHelper {
    //-----------------------------------------------------------------------------
    // Constants
    //-----------------------------------------------------------------------------
    public final static String LOG_TAG = LocationHelper.class.getSimpleName();
    
    /** 
     * Bitmask of location modes to register for;
     * flags can be combined with |
     * example: registerRefreshable(refreshable, MODE_COARSE_ONLY | MODE_FINE_ONLY);
     */
    public static final int MODE_COARSE_ONLY = 1;
    /**
     * MODE_ALL is 1 | 2 = 3, so it asks for both coarse and fine updates.
     */
    public static final int MODE_FINE_ONLY = 2;
    public static final int MODE_ALL = MODE_COARSE_ONLY | MODE_FINE_ONLY;
  

    /** possible statuses of NavigationProviders */
    public static final int LP_STATUS_NO_PROVIDERS = 0;
    /**
     * These are the values returned by checkLocationProviders().
     */
    public static final int LP_STATUS_NO_GPS = 1;
    public static final int LP_STATUS_GPS_AVAILABLE = 2;
    
    //-----------------------------------------------------------------------------
    // Fields
    //-----------------------------------------------------------------------------
    /** Singleton */
    private static LocationHelper theInstance;
    
    private Context ctx;
    
    /** Last location recieved */
    protected Location bestLocation;
    /** Last location received by finetuned GPS */
    protected Location fineLocation;
    
    /** This object will get called on location change */
    protected Refreshable refreshable;
    
    /** Time between updates, ms */
    protected long refreshRate = 5 * 60 * 1000;
    
    /** min distance for coarse distance alert */
    private float minDistance = 200;
    
    /** Location manager to access different providers */
    private LocationManager lm;
    
    /**
     * Returns instance of LocationHelper singleton
     * @return
     */
    public static LocationHelper getInstance() {
        // The instance is created on the first call and kept for the rest of the process.
        if (theInstance == null) {
            theInstance = new LocationHelper();
        }
        return theInstance;
    }
    
    /**
     * Dont allow to insatiate directly
     */
    private LocationHelper() {
        // MpxApplication.ctx must already be set when getInstance() is first called, because the
        // location manager is taken from it here.
        ctx = MpxApplication.ctx;
        this.lm = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
    }
    
    /**
     * Shorthand call for registerRefreshable(refreshable, MODE_ALL)
     * @param refreshable
     */
    public void registerRefreshable(Refreshable refreshable) {
        registerRefreshable(refreshable, MODE_ALL);
    }
    
    /**
     * This uses the current minDistance. It is 200 unless an earlier call to the three-argument
     * overload changed it.
     */
    public void registerRefreshable (Refreshable refreshable, int registerMode) {
        registerRefreshable(refreshable, registerMode, minDistance);
    }
    
    /**
     * Connect refreshable with location listener
     * @param refreshable
     */
    public void registerRefreshable (Refreshable refreshable, int mode, float minDistance) {
        // A null refreshable is ignored. Only one refreshable is held, so a new one replaces the
        // previous one, and the given minDistance becomes the default for later calls.
        if (refreshable != null) {
            LogWrapper.i(LOG_TAG, "registerRefreshable() " + refreshable.toString());
            this.refreshable = refreshable;
            this.minDistance = minDistance;
            this.registerLocationListener(mode);
        }
    }
    
    /**
     * Only the refreshable that is currently registered can unregister. Null or any other object
     * leaves the listeners and the field unchanged.
     */
    public void unregisterRefreshable(Refreshable refreshable) {
        if (refreshable != null) {
            LogWrapper.i(LOG_TAG, "unregisterRefreshable()" + refreshable.toString());
            if (this.refreshable == refreshable) {
                // Both listeners are removed before the field is cleared, so no further refresh()
                // reaches the old object.
                this.unregisterLocationListener();
                this.refreshable = null;
            }
        }
    }
 
    /**
     * Returns last location that was recieved as most accurate
     * @return Location or null
     */
    public Location getLastLocation() {
        return bestLocation;
    }
    
    public float[] getLastLocationFloat() {
        // Returns [latitude, longitude], or null before any fix. The values are narrowed from
        // double to float, so precision is lost.
        return bestLocation ==  null ? null : new float[]{(float)bestLocation.getLatitude(), (float)bestLocation.getLongitude()};
    }
    
      
    //-----------------------------------------------------------------------------
    // Toolbox methods
    //-----------------------------------------------------------------------------
      
    /**
     * Returns status of OS navigation providers
     * @return LP_STATUS_* codes
     */
    public int checkLocationProviders() {
        int status = LP_STATUS_NO_PROVIDERS;
        // Passing true lists only the providers that are currently enabled.
        List<String> providers = lm.getProviders(true);
        if (providers.size() == 0) {
            status = LP_STATUS_NO_PROVIDERS;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            status = LP_STATUS_GPS_AVAILABLE;
        } else {
            status = LP_STATUS_NO_GPS;
        }
        return status;
    }
    
    /**
     * Opens Location settings
     * @param activity
     */
    public void openLocationSettings(Activity activity) {
        Intent gpsOptions = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The system location settings screen is started from the given activity.
        activity.startActivity(gpsOptions);
    }
    
    //-----------------------------------------------------------------------------
    // Private methods
    //-----------------------------------------------------------------------------
    
    /**
     * Location listener registration; currently does nothing
     */
    private void registerLocationListener(int mode) {
    }
    
    /**
     * Unregisters location listeners 
     */
    private void unregisterLocationListener() {
        // Both adapters are removed whatever mode was used to register.
        lm.removeUpdates(fineAdapter);
        lm.removeUpdates(coarseAdapter);
       
    }
    
    //-----------------------------------------------------------------------------
    // Calllbacks
    //-----------------------------------------------------------------------------
    
    /**
     * Location adapter for coarse acuracy location
     */
    private LocationAdapter coarseAdapter = new LocationAdapter() {     
        @Override
        public void onLocationChanged(Location location) {
            LogWrapper.i(LOG_TAG, "coarseAdapter.onLocationChanged()");
            // only use the coarse location if no recent fine location exists
            if ( (fineLocation == null) ||
                 (Math.abs(location.getTime() - fineLocation.getTime()) > refreshRate    
            )) {
                bestLocation = location;
                if (refreshable != null) refreshable.refresh();
            }
        }
     
    };
    
    /**
     * Location adapter for fine acuracy location
     */
    private LocationAdapter fineAdapter = new LocationAdapter() {     
        @Override
        public void onLocationChanged(Location location) {
            LogWrapper.i(LOG_TAG, "fineAdapter.onLocationChanged()");
            // A fine fix always becomes the best location. It also sets the time that later coarse
            // fixes are compared against.
            fineLocation = location;
            bestLocation = location;
            if (refreshable != null) refreshable.refresh();            
        }
    };
    
    /**
     * The empty callbacks let each adapter override only onLocationChanged.
     */
    class LocationAdapter implements LocationListener {
        
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
