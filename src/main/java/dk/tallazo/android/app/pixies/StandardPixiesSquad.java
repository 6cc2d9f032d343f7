/*
 * Bundles six pixies for one activity and passes every lifecycle call on to them, so the activity
 * forwards each callback only once. The one-argument constructor builds all six with the same
 * activity and application. It lists them in the pixies array, which fixes the dispatch order:
 * standard, location, dialog, key pressing, animation, then analytics. Each forwarding method
 * walks the array in index order and skips null slots. The typed getters give callers direct
 * access to a specific pixie.
 */
package dk.tallazo.android.app.pixies;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import dk.tallazo.android.analytics.AnalyticsDelegate;
import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.app.pixies.interfaces.PixieInterface;

/**
 * This is a squad of Pixies * Pixies can be added later on
 */
public class StandardPixiesSquad implements PixieInterface {

    private Activity activity;
    private StandardApplication application;

    private StandardPixie standardPixie;
    private DialogPixie dialogPixie;
    private AnimationPixie animationPixie;
    private KeyPressingPixie keyPressingPixie;
    private LocationPixie locationPixie;
    private AnalyticPixie analyticPixie;

    /**
     * Fixed at six slots. The setters below change only the typed fields, not this array, so a
     * pixie swapped in later through a setter gets no lifecycle calls.
     */
    PixieInterface[] pixies = new PixieInterface[6];

    public StandardPixiesSquad(Activity activity) {
        this.activity = activity;
        // Casts the application context, so it must be the StandardApplication instance or this
        // throws ClassCastException.
        this.application = (StandardApplication) activity.getApplicationContext();

        createPixies();
    }

    public StandardPixiesSquad(Activity activity, StandardApplication application) {
        this.activity = activity;
        this.application = application;
    }

    private void createPixies() {
        // Every pixie gets the same activity and application through its two-argument constructor,
        // so no pixie casts the activity's application itself.
        setStandardPixie(new StandardPixie(activity, application));
        setLocationPixie(new LocationPixie(activity, application));
        setDialogPixie(new DialogPixie(activity, application));
        setAnimationPixie(new AnimationPixie(activity, application));
        setKeyPressingPixie(new KeyPressingPixie(activity, application));
        setAnalyticPixie(new AnalyticPixie(activity, application));
        // Array order differs from creation order: key pressing comes before animation, and
        // analytics is last. So on onStart its session opens after the other pixies have started,
        // and on onStop it ends after them.
        pixies[0] = getStandardPixie();
        pixies[1] = getLocationPixie();
        pixies[2] = getDialogPixie();
        pixies[3] = getKeyPressingPixie();
        pixies[4] = getAnimationPixie();
        pixies[5] = getAnalyticPixie();
    }

    @Override
    public void parseBundle(Bundle savedInstanceState) {
        // Null slots are skipped, so an unfilled array makes this call do nothing.
        for (int i = 0; i < pixies.length; i++) {
            if (pixies[i] != null) {
                pixies[i].parseBundle(savedInstanceState);
            }
        }
    }

    @Override
    public void onStart() {
        for (int i = 0; i < pixies.length; i++) {
            if (pixies[i] != null) {
                // AnalyticPixie catches its missing-key exception itself, so that case does not
                // propagate out of this onStart.
                pixies[i].onStart();
            }
        }
    }

    @Override
    public void onStop() {
        for (int i = 0; i < pixies.length; i++) {
            if (pixies[i] != null) {
                pixies[i].onStop();
            }
        }
    }

    @Override
    public void onPause() {
        for (int i = 0; i < pixies.length; i++) {
            if (pixies[i] != null) {
                // StandardPixie clears its visibility flag here and sets it again in onResume.
                pixies[i].onPause();
            }
        }
    }

    @Override
    public void onResume() {
        for (int i = 0; i < pixies.length; i++) {
            if (pixies[i] != null) {
                pixies[i].onResume();
            }
        }
    }

    @Override
    public void onRestart() {
        for (int i = 0; i < pixies.length; i++) {
            if (pixies[i] != null) {
                pixies[i].onRestart();
            }
        }
    }

    @Override
    public void onDestroy() {
        for (int i = 0; i < pixies.length; i++) {
            if (pixies[i] != null) {
                pixies[i].onDestroy();
            }
        }
    }

    @Override
    public void onLowMemory() {
        for (int i = 0; i < pixies.length; i++) {
            if (pixies[i] != null) {
                pixies[i].onLowMemory();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        for (int i = 0; i < pixies.length; i++) {
            if (pixies[i] != null) {
                // Every pixie receives the same outState bundle, so they all share its key space.
                pixies[i].onSaveInstanceState(outState);
            }
        }
    }

    public StandardPixie getStandardPixie() {
        return standardPixie;
    }

    public void setStandardPixie(StandardPixie standardPixie) {
        this.standardPixie = standardPixie;
    }

    public DialogPixie getDialogPixie() {
        return dialogPixie;
    }

    public void setDialogPixie(DialogPixie dialogPixie) {
        this.dialogPixie = dialogPixie;
    }

    public AnimationPixie getAnimationPixie() {
        return animationPixie;
    }

    public void setAnimationPixie(AnimationPixie animationPixie) {
        this.animationPixie = animationPixie;
    }

    public KeyPressingPixie getKeyPressingPixie() {
        return keyPressingPixie;
    }

    public void setKeyPressingPixie(KeyPressingPixie keyPressingPixie) {
        this.keyPressingPixie = keyPressingPixie;
    }

    public LocationPixie getLocationPixie() {
        return locationPixie;
    }

    public void setLocationPixie(LocationPixie locationPixie) {
        this.locationPixie = locationPixie;
    }

    public AnalyticPixie getAnalyticPixie() {
        return analyticPixie;
    }

    public void setAnalyticPixie(AnalyticPixie analyticPixie) {
        this.analyticPixie = analyticPixie;
    }

    /**
     * Reads the delegate straight from the application singleton rather than through the analytic
     * pixie. The pixie's cached copy can differ if setAnalytics was used.
     */
    public AnalyticsDelegate getAnalytics(Context context) {
        return StandardApplication.getInstance(context).getAnalytics();
    }

}
