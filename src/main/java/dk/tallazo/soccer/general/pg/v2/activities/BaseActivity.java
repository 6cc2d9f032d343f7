/*
 * Sets a shared layout on creation, inflates a sub-layout into its content container, then lets
 * subclasses fill in the views through setUpView. onCreate fixes the order: setContentView comes
 * first, so the container exists when inflateSubContentView looks it up, and setUpView runs only
 * after both layouts are in place.
 */
package dk.tallazo.soccer.general.pg.v2.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.baseactivities.SoccerActivityABNavigationList;

/**
 * Base class which has comfortable utility methods to set up Views
 */
public class BaseActivity extends SoccerActivityABNavigationList{
	private static String LOG_TAG = BaseActivity.class.getSimpleName(); 
	
	/**
	 * Layout resource inflated into the content container; a null value skips that step.
	 */
	protected Integer subContentView = R.layout.layout_sub_content_stub;

	public BaseActivity() {
		super();
	}

	public BaseActivity(Integer subContentLayout) {
		super();
		this.subContentView = subContentLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout);
		inflateSubContentView();
		setUpView();
	}	

	protected void inflateSubContentView() {
		LogWrapper.i(LOG_TAG, "inflateMainContentView: ");
		if (subContentView != null) {
			LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup vg = (ViewGroup)findViewById(R.id.content);
            // Passing the container as root attaches the inflated views to it directly.
            inflater.inflate(subContentView, vg);
        }
	}

	protected void setUpView() {
		LogWrapper.i(LOG_TAG, "setUpView: ");
		LogWrapper.i(LOG_TAG, "!! This is stub implementation. Please, override me !!");
		TextView textView = (TextView)findViewById(R.id.info);
		if (textView != null) {
			// Shows the runtime subclass name in the info view, but only when the layout has one.
			textView.setText(getClass().getSimpleName());
		}
	}
	
}
