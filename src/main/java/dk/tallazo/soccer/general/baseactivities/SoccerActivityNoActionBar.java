/*
 * Requests a window without a title, after the base creation, for screens showing neither title
 * nor action bar.
 */
package dk.tallazo.soccer.general.baseactivities;

import android.os.Bundle;

import com.actionbarsherlock.view.Window;

/**
 * A soccer screen without title and action bar.
 */
public class SoccerActivityNoActionBar extends SoccerGeneralActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
