/*
 * Feeds synthetic key events to its activity: simulateKeyStroke builds a down and an up event for
 * one key code and hands each to injectKeyEvent, which passes it to the activity's
 * dispatchKeyEvent as if it came from the device. The lifecycle callbacks are empty.
 */
package dk.tallazo.android.app.pixies;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.app.pixies.interfaces.PixieInterface;

/**
 * This Pixie is used to simulate key presses on its activity
 */
public class KeyPressingPixie implements PixieInterface {

    protected Activity activity;
    private StandardApplication application;

    public KeyPressingPixie(Activity activity, StandardApplication application) {
        this.activity = activity;
        this.application = application;
    }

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
     * Presses and releases the key with the given key code.
     */
    public void simulateKeyStroke(int keyCode) {
        // Down goes first and up second, the order of a real press, with the same key code in both
        // events.
        injectKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        injectKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Dispatches the key event to the activity as if the user had pressed the key.
     */
    public void injectKeyEvent(KeyEvent keyEvent) {
        // The boolean telling whether the event was handled is dropped, so callers can't tell
        // whether anything consumed it.
        activity.dispatchKeyEvent(keyEvent);
    }
}
