/*
 * Gives an activity two static fade helpers built on the platform's fade_in and fade_out
 * animations. As a PixieInterface it takes every lifecycle callback but acts on none. The helpers
 * are static and read neither stored field, so they can be called without an instance.
 */
package dk.tallazo.android.app.pixies;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import dk.tallazo.android.animation.view.VisibilityVisibleAnimationListener;
import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.app.pixies.interfaces.PixieInterface;

/**
 * This Pixie is used to fade views in and out
 */
public class AnimationPixie implements PixieInterface {

    protected Activity activity;
    private StandardApplication application;

    public AnimationPixie(Activity activity, StandardApplication application) {
        this.activity = activity;
        this.application = application;
    }

    /**
     * Every PixieInterface callback here is empty: the pixie keeps no state of its own to parse,
     * save or release.
     */
    @Override
    public void parseBundle(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Fades the target out; it is gone at once, and its parent still draws the fade.
     */
    public static Animation runFadeOutAnimationOn(Activity ctx, final View target) {
        // loadAnimation inflates a new Animation on each call, so the one returned belongs to this
        // view alone and the caller may add a listener or cancel it.
        Animation animation = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_out);
        target.startAnimation(animation);
        target.setVisibility(View.GONE);
        return animation;
    }

    /**
     * Makes the target visible and fades it in.
     */
    public static Animation runFadeInAnimationOn(Activity ctx, final View target) {
        Animation animation = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_in);
        // The listener is attached before startAnimation so it is in place for the animation's
        // first callback.
        animation.setAnimationListener(new VisibilityVisibleAnimationListener(target));
        target.startAnimation(animation);
        return animation;
    }
}
