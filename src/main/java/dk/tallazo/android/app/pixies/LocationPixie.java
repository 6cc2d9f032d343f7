package dk.tallazo.android.app.pixies;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.app.pixies.interfaces.PixieInterface;

import java.util.List;

/**
 * This Pixie is used to handle locations
 */
public class LocationPixie implements PixieInterface {

    public LocationPixie(Activity activity) {
        this.activity = activity;
        this.application = (StandardApplication) activity.getApplication();
    }

    public LocationPixie(Activity activity, StandardApplication application) {
        this.activity = activity;
        this.application = application;
    }

    private Activity activity;
    private StandardApplication application;

    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    @Override
    public void onPause() {}

    @Override
    public void onResume() {}

    @Override
    public void onRestart() {}

    @Override
    public void onDestroy() {}

    @Override
    public void onLowMemory() {}

    @Override
    public void onSaveInstanceState(Bundle outState) {}

    @Override
    public void parseBundle(Bundle savedInstanceState) {}

    /**
     * @return The last known location.
     */
    public Location getLastLocation() {
        // Get the location manager
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // All providers are queried, including disabled ones. The result is null when none of them
        // has a last known fix.
        List<String> providers = locationManager.getAllProviders();
        Location bestResult = null;
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // The first non-null fix is taken; a later one replaces it only if isBetterLocation
            // returns true.
            if (bestResult == null || (isBetterLocation(l, bestResult))) {
                bestResult = l;
            }
        }
        return bestResult;
    }

    /** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    public boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean isBetterLocation;
        // distanceTo is in metres and getTime in milliseconds, so these mean 10 m of movement and
        // a 10 ms time window.
        int updateStep = 10;
        int updateInterval = 10;
        if (currentBestLocation == null) {
            // A new location is always better than no location
            isBetterLocation = true;
        } else {
            // A fix within 10 m of the current best never wins, whatever its age or accuracy.
            if (currentBestLocation.distanceTo(location) < updateStep) {
                // No movement - skip the update
                isBetterLocation = false;
            } else {
                // Check whether the new location fix is newer or older
                long timeDelta = location.getTime() - currentBestLocation.getTime();
                // Example: a timeDelta of 15 returns true and -15 returns false. Values from -10
                // to 10 fall through to the accuracy check.
                boolean isSignificantlyNewer = timeDelta > updateInterval;
                boolean isSignificantlyOlder = timeDelta < -updateInterval;
                boolean isNewer = timeDelta > 0;

                // A significantly newer fix wins, a significantly older one loses
                if (isSignificantlyNewer) {
                    return true;
                } else if (isSignificantlyOlder) {
                    return false;
                }

                // Check whether the new location fix is more or less accurate; unknown accuracy counts as infinite
                float accuracy = location.hasAccuracy() ? location.getAccuracy() : Float.POSITIVE_INFINITY;
                // If neither fix has accuracy, infinity minus infinity is NaN and every comparison
                // below is false, so only isNewer decides.
                float currentAccuracy = currentBestLocation.hasAccuracy() ? currentBestLocation.getAccuracy() : Float.POSITIVE_INFINITY;
                float accuracyDelta = accuracy - currentAccuracy;
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                // Example: new accuracy 300 against current 50 gives a delta of 250, which counts
                // as significantly less accurate.
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                isBetterLocation = isMoreAccurate ||
                        isNewer && !isLessAccurate ||
                        isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
            }
        }
        return isBetterLocation;
    }

    /** Checks whether two providers are the same */
    public boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same provider.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

}
