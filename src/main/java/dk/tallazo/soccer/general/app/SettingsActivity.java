/*
 * Settings screen with three parts: a header seek bar that stores the data refresh interval in
 * minutes, a drag-sortable list of the user's checked tournaments whose rows can be marked and
 * then removed, and two alert subscription toggles. onCreate builds all views and puts stored
 * values into them before it attaches listeners. It also wires the list to a database cursor,
 * which onResume requeries. Row marks live in the adapter's mCheckStates: item clicks write them
 * and the button2 branch of onClick consumes them. getRefreshTime lets other code turn the stored
 * minutes into milliseconds.
 */
package dk.tallazo.soccer.general.app;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.commonsware.cwac.tlv.TouchListView;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.actionbar.SoccerABNavigationListItem;
import dk.tallazo.soccer.general.adapters.MyLeaguesOrderAdapter;
import dk.tallazo.soccer.general.adapters.TournamentContentProvider;
import dk.tallazo.soccer.general.baseactivities.SoccerActivityABNavigationList;
import dk.tallazo.soccer.general.c2dm.AlertSettingsEntity;
import dk.tallazo.soccer.general.c2dm.AlertsTriggerDeviceRegistrationOnMediaplexAsyncTask;

import java.text.MessageFormat;

public class SettingsActivity extends SoccerActivityABNavigationList implements View.OnClickListener {

    /**
     * Key in the default Properties store that holds whether the device is subscribed to
     * competition alerts; here it is read only to set the toggle's starting state.
     */
    public static final String IS_REGISTERED_FOR_COMPETITION_ALERTS = "IS_REGISTERED_FOR_COMPETITION_ALERTS";
    public static final String REFRESH_RATE = "refresh_rate";
    /**
     * Stored in minutes; getRefreshTime multiplies it by DEFAULT_REFRESH_RATE_MILLISECONDS, so the
     * default of 1 gives 60000 ms.
     */
    public static final int DEFAULT_REFRESH_RATE = 1;
    public static final int DEFAULT_REFRESH_RATE_MILLISECONDS = 60000;
    public static final String SETTINGS_APP = "settings";
    private SharedPreferences settings;
    private int refreshRate;
    private static final String TRACKING_ID = "Settings";
    private static final SoccerABNavigationListItem abNavListItem = new SoccerABNavigationListItem(R.id.menu_settings,
            R.drawable.ic_menu_settings, R.string.settings);

    /**
     * Written by getABNavigationListItem and read in onResume to reselect this screen's entry; it
     * is static, so the last position handed out applies to every instance.
     */
    protected static int myPositionInActionBar = 0;

    /**
     * Records the action bar position this screen was given and returns the single shared
     * navigation item.
     */
    public static SoccerABNavigationListItem getABNavigationListItem(int pos) {
        myPositionInActionBar = pos;
        return abNavListItem;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports a screen view under TRACKING_ID each time the activity becomes visible, not only
        // when it is first created.
        onAnalyticEvent(TRACKING_ID);
    }

    protected static final String TAG = SettingsActivity.class.getSimpleName();
    private TouchListView touchListView;
    private MyLeaguesOrderAdapter adapter;

    /**
     * Gets the tournament content provider through the application's DataHelper; onClick uses it
     * to clear the checked flag of removed leagues.
     */
    private TournamentContentProvider getTournamentProvider() {
        SoccerApplication standardApplication = (SoccerApplication) SoccerApplication.getInstance(this);
        TournamentContentProvider contentProvider = standardApplication.getDataHelper().getTournamentContentProvider();
        return contentProvider;
    }

    private ImageButton delMore;
    private SeekBar seekBar;
    private TextView refreshPrompt;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 0 is private; getRefreshTime reads the same preference file, so both sides must
        // keep using SETTINGS_APP and REFRESH_RATE.
        settings = getSharedPreferences(SETTINGS_APP, 0);
        refreshRate = settings.getInt(REFRESH_RATE, DEFAULT_REFRESH_RATE);

        // Inflated without a parent because it is added to the list as a header below rather than
        // placed in the layout.
        final View headerView = getLayoutInflater().inflate(R.layout.settings_top_menu, null, false);
        setContentView(R.layout.list);
        seekBar = (SeekBar) headerView.findViewById(R.id.seek);
        // Range is 0 to 60 minutes; the listener rejects 0.
        seekBar.setMax(60);
        // Set before the listener is attached, so showing the stored value does not write it back.
        seekBar.setProgress(refreshRate);
        refreshPrompt = (TextView) headerView.findViewById(R.id.refresh_prompt);
        refreshPrompt.setText(MessageFormat.format(getString(R.string.settings_refresh_prompt), refreshRate));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A refresh rate of 0 is not allowed; snap back to the minimum
                if (progress == 0) {
                    // Setting progress to 1 fires onProgressChanged again with 1, which takes the
                    // else branch, so both the stored and the shown value become 1.
                    seekBar.setProgress(1);
                } else {
                    refreshPrompt.setText(MessageFormat.format(getString(R.string.settings_refresh_prompt), progress));
                    // Every change is committed at once, so dragging from 5 to 8 writes 6, 7 and 8
                    // in turn; getRefreshTime then returns 8 × 60000 = 480000 ms.
                    SharedPreferences.Editor ed = settings.edit();
                    ed.putInt(REFRESH_RATE, progress);
                    ed.commit();
                }
            }
        });
        touchListView = (TouchListView) findViewById(android.R.id.list);
        // The header takes list position 0, which is why getItem below shifts positions down by
        // one.
        touchListView.addHeaderView(headerView);

        // Selects only tournaments with checked > 0, sorted by orderMy, so the list shows the
        // user's leagues in their chosen order.
        final Cursor c = ((SoccerApplication) SoccerApplication.getInstance(this)).getDataHelper().getDatabase()
                .query(false, "tournaments", null, "checked > 0 ",
                        null, null, null, "orderMy", null);
        // The activity manages the cursor's lifecycle; onResume and onClick still requery it
        // themselves to refresh the rows.
        startManagingCursor(c);
        adapter = new MyLeaguesOrderAdapter(this, c, false) {
            @Override
            public Object getItem(int position) {
                // Account for the header view at position 0
                position--;
                // Position 0 is the header; it is clamped to the first row so the adapter never
                // receives -1.
                if (position < 0) {
                    LogWrapper.w(TAG, "position < 0");
                    position = 0;
                }
                return super.getItem(position);
            }
        };
        touchListView.setAdapter(adapter);
        // Dragging a row hands the drop to DropListenerImplementation together with this adapter.
        touchListView.setDropListener(new DropListenerImplementation(this, adapter));
        touchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogWrapper.d(TAG, "onItemClick");
                // mCheckStates is keyed by the row id cut to an int. An id that was never clicked
                // reads as false, so the first click marks it true and a second click clears it.
                // These keys are later used as _id values when rows are removed.
                boolean checked = !adapter.mCheckStates.get(Long.valueOf(id).intValue());
                // Let's record the check state of the item that has just
                // been checked/unchecked
                adapter.mCheckStates.put(Long.valueOf(id).intValue(), checked);

                // Force a redraw
                adapter.notifyDataSetChanged();
            }
        });

        final Properties props = Properties.getDefaultProperties();

        final ToggleButton alertsOnOff = (ToggleButton) findViewById(R.id.alerts_on);
        // The stored state is applied before the listener is set, so opening the screen never
        // triggers a registration request.
        final boolean currentAlertsStatus = props.get("isRegisteredForAlertsNotification", false).booleanValue();
        alertsOnOff.setTextOff(getString(R.string.unsubscribed));
        alertsOnOff.setTextOn(getString(R.string.subscribed));
        alertsOnOff.setChecked(currentAlertsStatus);
        final CompoundButton.OnCheckedChangeListener alertOnOffCheckListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change starts a registration task for the new state; the delegate gets this
                // same listener so it can detach and reattach it when it reverts the toggle.
                final AlertsTriggerDeviceRegistrationOnMediaplexAsyncTask task = new AlertsTriggerDeviceRegistrationOnMediaplexAsyncTask(
                        SettingsActivity.this, new AsyncFlowDelegateImplementation(alertsOnOff, props, isChecked, this),
                        isChecked);
                task.execute();
            }
        };
        alertsOnOff.setOnCheckedChangeListener(alertOnOffCheckListener);

        final ToggleButton alertsOnOffPredictionChamp = (ToggleButton) findViewById(R.id.alerts_on_prediction_champ);
        final boolean currentAlertsStatuPredictionChamps = props.get(IS_REGISTERED_FOR_COMPETITION_ALERTS, false).booleanValue();
        alertsOnOffPredictionChamp.setTextOff(getString(R.string.unsubscribed));
        alertsOnOffPredictionChamp.setTextOn(getString(R.string.subscribed));
        alertsOnOffPredictionChamp.setChecked(currentAlertsStatuPredictionChamps);
        // Set up once, so each click sends the new state (turning on goes through the payment check).
        final AlertSettingsEntity alert = new AlertSettingsEntity("", AlertSettingsEntity.ALERT_TYPE_COMPETITION, "competition");
        AlertSettingsEntity.setupAlertToggle(alert, alertsOnOffPredictionChamp, SettingsActivity.this, null, 0, 0, 0, null);

    }

    /**
     * Keeps the alerts toggle and the stored flag in line with the outcome of one registration
     * request. The toggle is disabled while the request runs. On an exception or a cancellation,
     * both the toggle and the flag go back to the state they had before the click.
     */
    private final class AsyncFlowDelegateImplementation implements AsyncFlowGenericDelegate<Void, Void, Boolean> {
        private final ToggleButton alertsOnOff;
        private final Properties props;
        private final boolean isChecked;
        private final CompoundButton.OnCheckedChangeListener checkListener;

        public AsyncFlowDelegateImplementation(ToggleButton alertsOnOff, Properties props, boolean isChecked,
                CompoundButton.OnCheckedChangeListener checkListener) {
            this.alertsOnOff = alertsOnOff;
            this.props = props;
            this.isChecked = isChecked;
            this.checkListener = checkListener;
        }

        @Override
        public void onException(Exception ex) {
            LogWrapper.d(TAG, "AlertsON/OFF: onException");
            this.alertsOnOff.setEnabled(true);
            // Stores the opposite of the requested state, that is, the state before the click.
            this.props.put("isRegisteredForAlertsNotification", Boolean.valueOf(!this.isChecked), true);
            // The listener is removed around setChecked so that reverting the toggle does not
            // start a new registration task, then it is put back for later clicks.
            this.alertsOnOff.setOnCheckedChangeListener(null);
            this.alertsOnOff.setChecked(!this.isChecked);
            this.alertsOnOff.setOnCheckedChangeListener(checkListener);
        }

        @Override
        public void onPreExecute() {
            LogWrapper.d(TAG, "AlertsON/OFF: onPreExecute");
            // Disabling blocks further clicks, so at most one request per toggle runs at a time;
            // onException, onCanceled and onPostExecute(Boolean) enable it again.
            this.alertsOnOff.setEnabled(false);
        }

        @Override
        public void onPostExecute() {
        }

        @Override
        public void onCanceled() {
            // Same revert as onException: enable the toggle, then store and show the pre-click
            // state without firing the listener.
            LogWrapper.d(TAG, "AlertsON/OFF: onCanceled");
            this.alertsOnOff.setEnabled(true);
            this.props.put("isRegisteredForAlertsNotification", Boolean.valueOf(!this.isChecked), true);
            this.alertsOnOff.setOnCheckedChangeListener(null);
            this.alertsOnOff.setChecked(!this.isChecked);
            this.alertsOnOff.setOnCheckedChangeListener(checkListener);
        }

        @Override
        public void onPostExecute(Boolean res) {
            LogWrapper.d(TAG, "AlertsON/OFF: onPostExecute");
            this.alertsOnOff.setEnabled(true);
            // Only success stores the requested state; after a failure the result is null.
            if (res != null) {
                this.props.put("isRegisteredForAlertsNotification", Boolean.valueOf(this.isChecked), true);
            }
        }

        @Override
        public void onProgressUpdate(Void... values) {
            //do nothing
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requerying picks up leagues that other screens added or removed while this one was
        // paused.
        adapter.getCursor().requery();
        // When actionBar is null the navigation reselection is skipped.
        if (actionBar != null) {
            actionBar.setSelectedNavigationItem(myPositionInActionBar);
        }

    }

    @Override
    public void onClick(View v) {
        // button3 and add_more_leagues both open the add-leagues screen, through the id that
        // SoccerApplication.getClassForId maps to AddMoreLeaguesActivity.
        if (v.getId() == android.R.id.button3 || v.getId() == R.id.add_more_leagues) {
            StandardApplication.getInstance(this).startActivityById(this, R.id.add_my_leaguesActivity);
        } else if (v.getId() == android.R.id.button2) {
            // Builds a comma list of marked ids. For mCheckStates {4: true, 7: false, 9: true} it
            // yields "4,9,", and once the trailing comma is cut the clause becomes "_id IN (4,9)".
            StringBuilder sb = new StringBuilder();
            final SparseBooleanArray checkedItems = adapter.mCheckStates;
            final int checkedItemsCount = checkedItems.size();
            for (int i = 0; i < checkedItemsCount; i++) {
                final int position = checkedItems.keyAt(i);
                final boolean isChecked = checkedItems.valueAt(i);
                if (isChecked) {
                    sb.append(position).append(",");
                }
            }
            // len will be > 0 if at least one item is checked
            if (checkedItemsCount > 0 && sb.length() > 0) {
                // Delete the last coma (',')
                sb.replace(sb.length() - 1, sb.length(), "");
                // Use the ids computed from checked items to uncheck
                // the matching records in the database
                final ContentValues cv = new ContentValues();
                // Setting checked to 0 drops the rows from this screen's query without deleting
                // them from the table.
                cv.put("checked", 0);
                final int updatedCount = getTournamentProvider().update(TournamentContentProvider.CONTENT_URI, cv, "_id IN (" + sb.toString() + ")",
                        null);
                LogWrapper.d(TAG, "Updated:" + updatedCount);
                // Marks are cleared once applied, so the next removal starts from an empty set;
                // when no entry is true the whole branch is skipped and the marks are kept.
                checkedItems.clear();
                // Let's requery the data to update the UI
                adapter.getCursor().requery();
                adapter.notifyDataSetChanged();
            }
        } else if (v.getId() == R.id.manage_news) {
            StandardApplication.getInstance(this).startActivityById(this, R.id.mange_newsActivity);
        }else if(v.getId() == R.id.manage_alerts){
            StandardApplication.getInstance(this).startActivityById(this, R.id.manage_alertsActivity);
        }
    }

    /**
     * Reads the stored interval in minutes and converts it to milliseconds: a stored 15 gives
     * 900000, and with nothing stored it returns 60000.
     */
    public static int getRefreshTime(Context c) {
        final int time = c.getSharedPreferences(SETTINGS_APP, 0).getInt(REFRESH_RATE, DEFAULT_REFRESH_RATE) * DEFAULT_REFRESH_RATE_MILLISECONDS;
        return time;
    }
}
