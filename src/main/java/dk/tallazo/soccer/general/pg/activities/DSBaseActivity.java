/*
 * Activity that adds nothing to BaseActivity: both constructors and the overridden setUpView and
 * onResume only pass through to the superclass.
 */
package dk.tallazo.soccer.general.pg.activities;

import dk.tallazo.soccer.general.pg.v2.activities.BaseActivity;

public class DSBaseActivity extends BaseActivity {
    private static String LOG_TAG = DSBaseActivity.class.getSimpleName();

    public DSBaseActivity(Integer layoutResID) {
        super(layoutResID);
    }

    public DSBaseActivity() {
        super();
    }

    @Override
    protected void setUpView() {
        super.setUpView();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
