/*
 * Models a push alert the user can switch on and off, whose key is a type-specific prefix read
 * from app constants followed by the given id, and wires a button to toggle its subscription.
 * setupAlertToggle paints the button from the stored subscription status and installs
 * OnClickListenerImplementation. A click either starts registration at once through
 * subscribeForAlert, or, when the server flag says alerts need payment, polls shared Properties
 * flags every two seconds until a payment outcome arrives or a trial starts. The registration task
 * reports back through a delegate that repaints the button from storage, re-enables it and
 * refreshes the list through AdapterWrapper.
 */
package dk.tallazo.soccer.general.c2dm;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.CursorTreeAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.c2dm.mediaplex.C2DMRegistrationUtils;
import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.Utils;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.ui.SimpleAsyncFlowGenericDelegate;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.payments.MpxPaymentUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This entity has information about the particular alert, that
 * user can control.
 * 
 */
public class AlertSettingsEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String LOG_TAG = AlertSettingsEntity.class
            .getSimpleName();
    public static final String TAG = AlertSettingsEntity.class.getSimpleName();
    public static final int ALERT_TYPE_MATCH = 0;
    public static final int ALERT_TYPE_TEAM = 1;
    public static final int ALERT_TYPE_NEWS = 2;
    public static final int ALERT_TYPE_COMPETITION = 5;
    /**
     * A null value means the state was never set, and isSubscribed() reports that as false rather
     * than passing the null on.
     */
    protected Boolean isSubscribed;
    /**
     * The constructor sets this only for match alerts; subscribeForAlert overwrites it before
     * every registration, and leaves it null for non-match alerts when payment is not required.
     */
    protected Date expirationDate;
    /**
     * Built once in the constructor as prefix plus id; equals and hashCode depend on it, so it
     * must be non-null before an instance is compared or put in a hash collection.
     */
    protected String key;
    protected String name;
    protected int type;
    /**
     * String resource ids for the button text; 0 stands for an empty label, as
     * setStatusOnAlertsButton checks.
     */
    protected int stringOn;
    protected int stringOff;

    /**
     * Constructor, that must be used to create actual
     * {@link AlertSettingsEntity} objects.
     * 
     * @param id
     *            unique identifier for this alert, prefixed according to the
     *            alert type to build the key.
     * @param type
     *            type of the alert.
     * @param name
     *            application specific name of the alert.
     */
    public AlertSettingsEntity(String id, int type, String name) {
        this.name = name;
        this.type = type;
        this.isSubscribed = null;
        this.expirationDate = null;
        // Stays empty for a type the switch does not list, so such a key is just the id itself.
        String idPrefix = "";

        // Example: id "123" with ALERT_TYPE_TEAM gives the value of the "alerts.clubId_prefix"
        // constant followed by "123"; ALERT_TYPE_COMPETITION takes its prefix from
        // "alerts.prediction_game".
        switch (type) {
        case AlertSettingsEntity.ALERT_TYPE_MATCH:
            idPrefix = StandardApplication
                    .getSyncAppConstant("alerts.eventId_prefix");
            // Match alerts get a provisional expiry 24 hours after creation, measured on the
            // device's local calendar.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.HOUR_OF_DAY, 24);
            expirationDate = cal.getTime();
            break;
        case AlertSettingsEntity.ALERT_TYPE_TEAM:
            idPrefix = StandardApplication
                    .getSyncAppConstant("alerts.clubId_prefix");
            break;
        case AlertSettingsEntity.ALERT_TYPE_NEWS:
            idPrefix = StandardApplication.getSyncAppConstant("alerts.news_prefix");
            break;
        case AlertSettingsEntity.ALERT_TYPE_COMPETITION:
            idPrefix = StandardApplication
                    .getSyncAppConstant("alerts.prediction_game");
            break;
        default:
            break;
        }
        key = idPrefix + id;
    }

    /**
     * Gets the state of that current alert.
     * 
     * @return current subscription state of that particular alert,
     *         <code>false</code> if it is not known.
     */
    public Boolean isSubscribed() {
        // Unboxes the field so callers never receive null even though the return type is Boolean.
        return isSubscribed == null ? false : isSubscribed.booleanValue();
    }

    /**
     * Sets the subscription state of that particular alert.
     * 
     * @param isSubscribed
     *            new subscription state.
     */
    public void setSubscribed(Boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    /**
     * Gets the unique identifier of that alert.
     * 
     * @return that alert identifier.
     */
    public String getKey() {
        return key;
    }

    /**
     * Sets the identifier for that alert.
     * 
     * @param key
     *            new key for that alert.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Gets the full application specific name of that alert.
     * 
     * @return name of that alert.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of that alert.
     * 
     * @param name
     *            name so set.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the date when this alert expires.
     * 
     * @param expirationDate
     *            to set.
     */
    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * Gets the date when this alert expires.
     * 
     * @return the expirationDate
     */
    public Date getExpirationDate() {
        return expirationDate;
    }

    /**
     * Sets the type for that alert.
     * 
     * @param type
     *            that alert belongs to.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Gets the type, that alert belongs to.
     * 
     * @return type of that alert.
     */
    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AlertSettingsEntity) {
            AlertSettingsEntity rhs = (AlertSettingsEntity) o;
            // Two alerts are equal only when both key and type match, so the same key stored under
            // two different types counts as two alerts.
            if (key.equals(rhs.getKey()) && (type == rhs.type)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: type 1 gives 17 + 1 = 18, then 31 * 18 = 558 plus the key's hash, which keeps
        // the hash consistent with equals on key and type.
        int result = 17;
        result += type;
        result = 31 * result + key.hashCode();
        return result;
    }

    /**
     * Sets string resources to be shown on the alert button for the on and off
     * states. A value of 0 means an empty text.
     * 
     * @param stringOn
     *            resource to use on the button when the alert is on.
     * @param stringOff
     *            resource to use on the button when the alert is off.
     */
    public void setOnOffString(int stringOn, int stringOff) {
        this.stringOn = stringOn;
        this.stringOff = stringOff;
    }

    /**
     * This helper method is used to change information and appearance of
     * specific button, that control current alert.
     * 
     * @param alertButton
     *            {@link TextView} instance to be changed.
     * @param alert
     *            {@link AlertSettingsEntity} instance, that gives information
     *            about alert.
     * @param isOn
     *            <code>true</code> if alert is on, <code>false</code> if alert
     *            is off.
     */
    public static void setStatusOnAlertsButton(TextView alertButton,
            AlertSettingsEntity alert, boolean isOn) {
        // The label resources come from the alert itself, so setOnOffString must have been called
        // first or both labels are blank.
        int onString = alert.getStringOn();
        int offString = alert.getStringOff();

        // A ToggleButton only gets its checked state here; its visible text is left to the widget,
        // and the alert's strings are not applied.
        if (alertButton instanceof ToggleButton) {
            ((ToggleButton) alertButton).setChecked(isOn);
        } else {
            // A CheckedTextView gets both checked state and text; the generic TextView branch
            // below then sets the same text again, so the label ends up identical.
            if (alertButton instanceof CheckedTextView) {
                ((CheckedTextView) alertButton).setChecked(isOn);
                if (isOn) {
                    if (onString != 0) {
                        ((CheckedTextView) alertButton).setText(onString);
                    } else {
                        ((CheckedTextView) alertButton).setText("");
                    }
                } else {
                    if (offString != 0) {
                        ((CheckedTextView) alertButton).setText(offString);
                    } else {
                        ((CheckedTextView) alertButton).setText("");
                    }
                }
            }

            // Any other TextView only has its text switched between the on and off resources, with
            // no checked state.
            if (isOn) {
                if (onString != 0) {
                    alertButton.setText(onString);
                } else {
                    alertButton.setText("");
                }
            } else {
                if (offString != 0) {
                    alertButton.setText(offString);
                } else {
                    alertButton.setText("");
                }
            }
        }
    }

    public static void setupAlertToggle(AlertSettingsEntity alert,
            TextView tv, Activity act, Object adapter, int stringTrue,
            int stringFalse, int tag, Dialog dialog) {
        // Order matters: the strings are stored on the alert before the first paint, and the
        // listener is attached last so it sees the same alert and adapter wrapper.
        alert.setOnOffString(stringTrue, stringFalse);
        AdapterWrapper wrapper = new AdapterWrapper(adapter);
        // The initial state comes from AlertsPropertiesStorage rather than from the alert's own
        // isSubscribed field.
        boolean currentState = AlertsPropertiesStorage
                .getSubscribeStatusForAlert(act.getApplicationContext(), alert);
        AlertSettingsEntity.setStatusOnAlertsButton(tv, alert, currentState);
        tv.setOnClickListener(new OnClickListenerImplementation(act, wrapper,
                alert, tag, dialog));
    }

    public int getStringOn() {
        return stringOn;
    }

    @Override
    public String toString() {
        return "AlertSettingsEntity [expirationDate=" + expirationDate
                + ", isSubscribed=" + isSubscribed + ", key=" + key + ", name="
                + name + ", type=" + type + ", stringOn=" + stringOn
                + ", stringOff=" + stringOff + "]";
    }

    public int getStringOff() {
        return stringOff;
    }

    public static class AdapterWrapper {
        private BaseAdapter baseAdapter = null;
        private CursorTreeAdapter treeAdapter = null;

        /**
         * Only CursorTreeAdapter and BaseAdapter are recognised; anything else, including null,
         * leaves both fields null.
         */
        public AdapterWrapper(Object adapter) {
            if (adapter instanceof CursorTreeAdapter) {
                treeAdapter = (CursorTreeAdapter) adapter;
            } else if (adapter instanceof BaseAdapter) {
                baseAdapter = (BaseAdapter) adapter;
            }
        }

        /**
         * Forwards to whichever adapter was recognised, and does nothing when neither was.
         */
        public void notifyDataSetChanged() {
            if (treeAdapter != null) {
                treeAdapter.notifyDataSetChanged();
            } else if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Click listener that toggles the alert subscription, waiting for the
     * payment check first when alerts require payment.
     */
    final static class OnClickListenerImplementation implements View.OnClickListener {
        final static String LOG_TAG = OnClickListenerImplementation.class
                .getSimpleName();
        final AlertSettingsEntity alert;
        final AdapterWrapper wrapper;
        final Activity act;
        boolean isReady;
        int tag;
        Dialog dialog;

        private OnClickListenerImplementation(Activity act,
                AdapterWrapper wrapper, AlertSettingsEntity alert, int tag,
                Dialog dialog) {
            this.act = act;
            this.wrapper = wrapper;
            this.alert = alert;
            this.tag = tag;
            this.dialog = dialog;
        }

        @Override
        public void onClick(final View v) {
            // Callbacks for the registration task: every outcome (success, cancel, exception) ends
            // in setButtonState, so the view is always repainted from storage and re-enabled.
            AsyncFlowGenericDelegate<String, Void, Boolean> checkBoxAFDImpl = new SimpleAsyncFlowGenericDelegate<String, Void, Boolean>() {

                @Override
                public void onCanceled() {
                    setButtonState();
                    LogWrapper.w(LOG_TAG, "onCanceled - WWW ");
                }

                @Override
                public void onPreExecute() {
                    // Disables the clicked view while the task runs; setButtonState is the only
                    // place that enables it again.
                    v.setEnabled(false);
                }

                @Override
                public void onPostExecute(Boolean result) {
                    setButtonState();
                    wrapper.notifyDataSetChanged();
                    LogWrapper.w(LOG_TAG, "onPostExecute - WWW ");
                }

                @Override
                public void onException(Exception ex) {
                    setButtonState();
                    LogWrapper.w(LOG_TAG, "onException - WWW ");
                }

                // Reads the persisted subscription status instead of the widget's own checked
                // state, so the button shows what the registration actually stored.
                private void setButtonState() {
                    boolean checked = AlertsPropertiesStorage
                            .getSubscribeStatusForAlert(
                                    act.getApplicationContext(), alert);
                    // When a dialog and a non-zero view id are given, the view updated is the one
                    // found in the dialog by that id, not the view that was clicked.
                    if ((tag != 0) && (dialog != null)) {
                        AlertSettingsEntity
                        .setStatusOnAlertsButton(
                                (TextView) dialog
                                .findViewById(tag), alert,
                                checked);
                    } else {
                        AlertSettingsEntity.setStatusOnAlertsButton(
                                (TextView) v, alert, checked);
                    }
                    wrapper.notifyDataSetChanged();
                    v.setEnabled(true);
                }
            };
            LogWrapper.d(TAG ,v.getClass().getName());
            // Detects a switch to on: a ToggleButton has already flipped its checked state by the
            // time the click reaches here, while a CheckedTextView has not, hence the opposite
            // checks.
            if (((v instanceof ToggleButton) && ((ToggleButton) v).isChecked())
                    || ((v instanceof CheckedTextView) && !((CheckedTextView) v)
                            .isChecked())) {

                // Alert registration is initialised before any payment check or subscription
                // request is made.
                C2DMRegistrationUtils.initAlerts(act, null);

                // The server-side boolean resource decides whether switching on must first wait
                // for a payment outcome.
                if (StandardApplication
                        .getServerBoolean(R.bool.doesAlertsRequirePaiments)) {
                    MpxPaymentUtils.checkPayments(act);
                    final Properties props = Properties.getDefaultProperties();
                    // Clears the three flags before polling, so outcomes left over from an earlier
                    // attempt cannot trigger this one.
                    props.put("ALERTS_WAS_PAID", false, true);
                    props.put("ALERTS_WAS_NOT_PAID", false, true);
                    props.put("startGoogleResponseWaiting", false, true);

                    // The Handler is created on the thread running onClick, so the timer's ticks
                    // are posted back to it and the view work in doUpdateView runs there instead
                    // of on the timer thread.
                    final Handler handler = new Handler();
                    final Timer timer = new Timer();
                    Runnable doUpdateView = new Runnable() {
                        Properties props = Properties.getDefaultProperties();

                        @Override
                        public void run() {
                            LogWrapper.d(LOG_TAG, "run()");
                            Boolean alertsWasPaid = props.get("ALERTS_WAS_PAID", false);
                            Boolean alertsWasNotPaid = props.get("ALERTS_WAS_NOT_PAID", false);
                            Boolean startGoogleResponseWaiting = props.get("startGoogleResponseWaiting", false);

                            // Payment confirmed: polling stops and the subscription goes ahead
                            // without an email.
                            if (alertsWasPaid){
                                timer.cancel();
                                subscribeForAlert(checkBoxAFDImpl, null);
                            }
                            // Payment refused: the button is repainted from storage, either in the
                            // dialog or through onCanceled on the clicked view, and polling stops.
                            if (alertsWasNotPaid){
                                if ((tag != 0) && (dialog != null)) {
                                    boolean checked = AlertsPropertiesStorage
                                            .getSubscribeStatusForAlert(
                                                    act.getApplicationContext(), alert);
                                    LogWrapper.w(LOG_TAG, "alertsWasNotPaid - WWW " + checked);
                                    AlertSettingsEntity.setStatusOnAlertsButton(
                                            (TextView) dialog.findViewById(tag),
                                            alert, checked);
                                } else {
                                    checkBoxAFDImpl.onCanceled();
                                }
                                timer.cancel();
                            }
                            // The flag is reset before scheduling, so a second tick does not start
                            // another 20-second wait.
                            if (startGoogleResponseWaiting){
                                LogWrapper.w(LOG_TAG, "startGoogleResponseWaiting !!");
                                props.put("startGoogleResponseWaiting", false, true);
                                Handler handlerResponse = new Handler();
                                Timer timerResponse = new Timer();
                                final Runnable waitForGoogleReponse = new Runnable() {
                                    @Override
                                    public void run() {
                                        Boolean alertsPaid = props.get("ALERTS_WAS_PAID", false);
                                        Boolean alertsNotPaid = props.get("ALERTS_WAS_NOT_PAID", false);
                                        // Twenty seconds later, if neither payment flag has been
                                        // set by then, a trial is started instead.
                                        if (!alertsPaid && !alertsNotPaid){
                                            //Trial if no response
                                            startTrial();
                                        }
                                    }
                                    private void startTrial(){
                                        LogWrapper.w(LOG_TAG, "startTrial");
                                        // Stays 0 when the trial-hours constant cannot be parsed,
                                        // so X_DAYS_PAID_ALERTS is then stored as 0.
                                        long futureTime = 0;
                                        try {
                                            // Example: a constant of 72 gives 72 *
                                            // MILLISECS_IN_HOURS added to the current UTC time; a
                                            // missing constant defaults to 0, giving the current
                                            // time.
                                            long hoursTrial = MpxApplication
                                                    .getSyncAppConstantAsLong(
                                                            "google.billing.trial.hours", 0)
                                                            * dk.tallazo.soccer.general.payments.Constants.MILLISECS_IN_HOURS;
                                            futureTime = Utils
                                                    .getNowDateInUTC()
                                                    .getTime() + hoursTrial;
                                        } catch (NumberFormatException e) {
                                            LogWrapper.w(LOG_TAG,
                                                    "NumberFormatException: "
                                                            + e.toString());
                                        }
                                        props.put("X_DAYS_PAID_ALERTS",
                                                futureTime, true);
                                        // Stops the outer two-second poll, since the trial now
                                        // replaces the payment outcome.
                                        timer.cancel();
                                        // BILLING_TIME is what subscribeForAlert later reads as
                                        // the expiry bound, so it must be stored before the call
                                        // below.
                                        props.put("BILLING_TIME", Utils.getNowDateInUTC().getTime() +
                                                MpxPaymentUtils.getPaymentLifeTimeMillisecs(),
                                                true);
                                        // The trial path is the only one that passes an email, the
                                        // account's primary email, to the registration task.
                                        subscribeForAlert(checkBoxAFDImpl, MpxPaymentUtils.getPrimaryEmail(act.getApplicationContext()));
                                    }

                                };
                                // A one-shot task; its Runnable is posted through handlerResponse,
                                // which belongs to the same thread that runs doUpdateView.
                                timerResponse.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        handlerResponse.post(waitForGoogleReponse);
                                    }
                                }, 20 * 1000);
                            }
                        }
                    };
                    // First check after 2 seconds, then every 2 seconds until one of the branches
                    // above cancels the timer.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(doUpdateView);
                        }
                    }, 2 * 1000, 2 * 1000);
                } else {
                    // No payment required, so registration starts immediately.
                    subscribeForAlert(checkBoxAFDImpl, null);
                }
            } else {
                // Switching off never checks payment; the same registration task is started with
                // the alert as it stands.
                subscribeForAlert(checkBoxAFDImpl, null);
            }
        }

        /**
		 * Sets the expiration date of the alert and starts its registration.
		 */
		final void subscribeForAlert(
				AsyncFlowGenericDelegate checkBoxAFDImpl, String email) {
            // Sets the alert's expiry according to the payment mode, then runs
            // AlertsTriggerRegistrationAsyncTask with the given email as its only argument,
            // reporting to the supplied delegate.
            int alertType = alert.getType();
			Properties props = Properties.getDefaultProperties();
			if (StandardApplication
			        .getServerBoolean(R.bool.doesAlertsRequirePaiments)) {
			    // BILLING_TIME defaults to 0 when it was never stored.
			    Long expDateL = props.get("BILLING_TIME", 0L);

			    // The expiry is recomputed when a billing time exists or the alert is not yet
			    // subscribed; a subscribed alert with no billing time keeps its current expiry.
			    if (!expDateL.equals(0L)
			            || !alert.isSubscribed()) {
			        if (alertType == AlertSettingsEntity.ALERT_TYPE_MATCH) {
			            // Upper bound of now plus 48 times MILLISECS_IN_HOURS, measured in UTC.
			            Long tomorrow = Utils.getNowDateInUTC().getTime()
			                    + (dk.tallazo.soccer.general.payments.Constants.MILLISECS_IN_HOURS * 24L * 2L);
			            // Example: if BILLING_TIME is earlier than that bound, the match alert
			            // expires at BILLING_TIME; otherwise at the bound. With BILLING_TIME 0
			            // this gives a date at 0 milliseconds.
			            Date expDateMatch = new Date(Math.min(
			                    expDateL.longValue(),
			                    tomorrow.longValue()));
			            alert.setExpirationDate(expDateMatch);
			        } else {
			            // Non-match alerts take BILLING_TIME directly, which is 0 milliseconds
			            // when it was never stored.
			            Date expDate = new Date(expDateL.longValue());
			            alert.setExpirationDate(expDate);
			        }
			    }
			    AsyncTask<String, Void, Boolean> task = new AlertsTriggerRegistrationAsyncTask(
			            act, checkBoxAFDImpl, alert);
			    task.execute(email);
			} else {
			    // Without payment, match alerts expire a fixed 48 times MILLISECS_IN_HOURS from
			    // now.
			    if (alertType == AlertSettingsEntity.ALERT_TYPE_MATCH) {
			        Long tomorrow = Utils.getNowDateInUTC().getTime()
			                + (dk.tallazo.soccer.general.payments.Constants.MILLISECS_IN_HOURS * 24L * 2L);
			        Date expDateMatch = new Date(tomorrow.longValue());
			        alert.setExpirationDate(expDateMatch);
			    } else {
			        // Other alert types get no expiry at all when payment is not required.
			        alert.setExpirationDate(null);
			    }
			    AsyncTask<String, Void, Boolean> task = new AlertsTriggerRegistrationAsyncTask(
			            act, checkBoxAFDImpl, alert);
			    task.execute(email);
			}
		}
    }
}
