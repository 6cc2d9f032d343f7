/*
 * Callbacks a component must accept for the lifecycle stages, for saving state, for low memory and
 * for parsing a bundle of arguments.
 */
package dk.tallazo.android.app.pixies.interfaces;

import android.os.Bundle;

public interface PixieInterface {

	public void onLowMemory();
	
	public void onSaveInstanceState(Bundle bundle);
	
	public void onStart();
	
	public void onRestart();
	
	public void onResume();
	
	public void onPause();
	
	public void onStop();
	
	public void parseBundle(Bundle b);
	
	public void onDestroy();
}
