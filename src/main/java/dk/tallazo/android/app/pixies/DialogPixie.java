/*
 * Builds and shows the activity's managed dialogs: a wait spinner, a quit confirmation, and four
 * exception dialogs that differ only in what their OK button does. The static call methods store
 * the message in mLastExceptionMsg and then call Activity.showDialog with an id. When that request
 * reaches onCreateDialog here, getExceptionWindow reads the stored message. Managed dialogs are
 * built once per id and then reused, and onPrepareDialog does nothing, so the exception dialogs'
 * OK handlers call removeDialog to make the next show build a fresh dialog with the new text.
 */
package dk.tallazo.android.app.pixies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import dk.tallazo.android.R;
import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.app.pixies.interfaces.DialogPixieInterface;
import dk.tallazo.android.core.ExceptionHandler;

/**
 * This Pixie is used to create Alert/Quit dialogues
 */
public class DialogPixie implements DialogPixieInterface {

    //Dialogues
    public static final int DEL_ACTION = 0;
    public static final int ADD_ACTION = 0;
    public static final int DEFAULT_ACTION = 2;
    public static final int AUTH_SUCCESS = 1;
    public static final int ACCOUNTS_RETRIVE_SUCCESS = 2;
    public static final int RESULT_NEW_CHALLENGE = 27;
    public static final int RESULT_TRANSACTION_FAILED = 29;

    /**
     * Quit main menu of the activity *
     */
    public static final int MAIN_QUIT_DIALOG = 4;

    public static final int PICK_UP_DIALOG_1 = 19;
    public static final int PICK_UP_DIALOG_2 = 7;
    public static final int PICK_UP_DIALOG_3 = 8;
    public static final int PICK_UP_ACCOUNT = 1;
    public static final int PICK_UP_DATE = 9;
    public static final int PICKUP_ACTION = 3;
    /**
     * Of these ids, onCreateDialog here builds dialogs only for PLEASE_WAIT, MAIN_QUIT_DIALOG and
     * the four exception ids; any other id returns null.
     */
    public static final int EXCEPTION_DIALOG = 18;
    public static final int CALL_NUMBER = 15;
    /**
     * Call for exception dialog and forces the activity to quit *
     */
    public static final int EXCEPTION_DIALOG_AND_FINISH_OK = 11;
    public static final int EXCEPTION_DIALOG_AND_FINISH_CANCELED = 12;
    /**
     * Call for exception dialog and forces the activity to quit *
     */
    public static final int EXCEPTION_DIALOG_AND_FINISH_NOW_RESULT = 16;
    public static final int PLEASE_WAIT = 17;
    public static final int ADD_TO_CONTACTS = 14;
    /**
     * Temp content of exception message *
     */
    private static CharSequence mLastExceptionMsg;

    public DialogPixie(Activity activity) {
        this.activity = activity;
        this.application = (StandardApplication) activity.getApplication();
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


    protected Activity activity;
    private StandardApplication application;

    public DialogPixie(Activity activity, StandardApplication application) {
        this.activity = activity;
        this.application = application;
    }

    /**
     * Builds the dialog showing the last exception message; the OK button's action depends on the dialog id
     */
    public Dialog getExceptionWindow(int task) {
        // The message comes from the shared static field, so it is whatever the most recent call
        // method stored, whichever activity stored it.
        AlertDialog alert = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so the back key cannot close it; only the OK button ends it, when the
        // task adds one. An id outside the four cases gets no button at all.
        builder.setMessage(mLastExceptionMsg)
                .setCancelable(false);
        switch (task) {
            case EXCEPTION_DIALOG_AND_FINISH_NOW_RESULT:
                builder.setPositiveButton(StandardApplication.getServerString(android.R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Finishes without calling setResult, so the caller sees whatever result
                        // the activity had already set.
                        activity.finish();
                        activity.removeDialog(EXCEPTION_DIALOG_AND_FINISH_OK);
                    }
                });
                break;
            case EXCEPTION_DIALOG_AND_FINISH_OK:
                builder.setPositiveButton(StandardApplication.getServerString(android.R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        final Intent res = new Intent();
                        // Reports RESULT_OK with an empty intent before finishing, then drops the
                        // cached dialog so it is rebuilt next time.
                        activity.setResult(Activity.RESULT_OK, res);
                        activity.finish();
                        activity.removeDialog(EXCEPTION_DIALOG_AND_FINISH_OK);
                    }
                });
                break;
            case EXCEPTION_DIALOG_AND_FINISH_CANCELED:
                builder.setPositiveButton(StandardApplication.getServerString(android.R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        final Intent res = new Intent();
                        // Same as the OK case but reports RESULT_CANCELED;
                        // callMessageWindowAndFinish picks this dialog when its result argument is
                        // false.
                        activity.setResult(Activity.RESULT_CANCELED, res);
                        activity.finish();
                        activity.removeDialog(EXCEPTION_DIALOG_AND_FINISH_CANCELED);
                    }
                });
                break;
            case EXCEPTION_DIALOG:
                builder.setPositiveButton(StandardApplication.getServerString(android.R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Removes rather than dismisses, so the next EXCEPTION_DIALOG is rebuilt
                        // with the new message; the activity stays open.
                        activity.removeDialog(EXCEPTION_DIALOG);
                    }
                });
                break;
            default:
                break;
        }

        alert = builder.create();

        return alert;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        ProgressDialog progressDialog;
        AlertDialog.Builder builder;
        switch (id) {
            // Cancelable, so the user can back out of the wait spinner; otherwise whoever showed
            // it must dismiss it, for example with dismissDialogFix(PLEASE_WAIT, activity).
            case PLEASE_WAIT:
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(StandardApplication.getServerString(R.string.please_wait_message));
                progressDialog.setCancelable(true);
                dialog = progressDialog;
                break;
            case EXCEPTION_DIALOG:
                dialog = getExceptionWindow(EXCEPTION_DIALOG);
                break;
            case EXCEPTION_DIALOG_AND_FINISH_NOW_RESULT:
                dialog = getExceptionWindow(EXCEPTION_DIALOG_AND_FINISH_NOW_RESULT);
                break;
            case EXCEPTION_DIALOG_AND_FINISH_OK:
                dialog = getExceptionWindow(EXCEPTION_DIALOG_AND_FINISH_OK);
                break;
            case EXCEPTION_DIALOG_AND_FINISH_CANCELED:
                dialog = getExceptionWindow(EXCEPTION_DIALOG_AND_FINISH_CANCELED);
                break;
            // Cancel only dismisses, which keeps the built dialog for reuse because its text never
            // changes; OK finishes the activity.
            case MAIN_QUIT_DIALOG:
                builder = new AlertDialog.Builder(activity);
                builder.setMessage(StandardApplication.getServerString(R.string.quit_message))
                        .setCancelable(true)
                        .setNegativeButton(StandardApplication.getServerString(android.R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        activity.dismissDialog(MAIN_QUIT_DIALOG);
                                    }
                                }).setPositiveButton(StandardApplication.getServerString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.finish();
                    }
                });
                AlertDialog alert = builder.create();
                dialog = alert;
                break;
            default:
                break;
        }
        // Null for ids this class does not build, for example PICK_UP_DATE.
        return dialog;
    }


    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
    }

    /**
     * This is a method which will trigger an exception window that might force the activity to quit *
     */
    public static void callExceptionWindow(Exception ex, boolean forceGetActivityNow, Activity activity) {
        // With the flag set, the raw exception message is shown and OK finishes the activity with
        // RESULT_OK. Without it, the message is mapped and the activity stays open.
        if (forceGetActivityNow) {
            callMessageWindowAndFinish(ex.getMessage(), true, activity);
        } else {
            callExceptionWindow(ex, activity);
        }
    }

    /**
     * This is a method which will trigger an exception window showing the mapped exception message *
     */
    public static void callExceptionWindow(Exception ex, Activity activity) {
        // ExceptionHandler turns the exception into display text using the application's default
        // error message map.
        callMessageWindow(ExceptionHandler.getExceptionSpecialString(activity, StandardApplication.getInstance(activity).getDefaultErrorMessagesMap(),
                ex), activity);
    }

    /**
     * This is a method which will trigger a message window unless the activity is finishing *
     */
    public static void callMessageWindow(String msg, Activity activity) {
        // The message is stored before the check, so it is kept even when nothing is shown because
        // the activity is already finishing.
        mLastExceptionMsg = msg;
        if (!activity.isFinishing()) {
            activity.showDialog(EXCEPTION_DIALOG);
        }
    }

    public static void callMessageWindowAndFinish(CharSequence msg, boolean result, Activity activity) {
        mLastExceptionMsg = msg;
        if (!activity.isFinishing()) {
            // A result of true shows the RESULT_OK dialog; false shows the RESULT_CANCELED one.
            if (result) {
                activity.showDialog(EXCEPTION_DIALOG_AND_FINISH_OK);
            } else {
                activity.showDialog(EXCEPTION_DIALOG_AND_FINISH_CANCELED);
            }
        }
    }

    /**
     * This is a method which will trigger a message window that finishes the activity without setting a result *
     */
    public static void callMessageWindowAndFinishNowResult(String msg, Activity activity) {
        mLastExceptionMsg = msg;
        // Unlike the other helpers, this shows the dialog without checking isFinishing.
        activity.showDialog(EXCEPTION_DIALOG_AND_FINISH_NOW_RESULT);
    }

    public static void dismissDialogFix(int id, Activity activity) {
        try {
            // Activity.dismissDialog throws IllegalArgumentException when no dialog with this id
            // was ever shown. Any exception is swallowed here, so calling this for a dialog that
            // may not exist does nothing.
            activity.dismissDialog(id);
        } catch (Exception ex) {

        }
    }

    public static void removeDialogFix(int id, Activity activity) {
        try {
            // Any exception from removeDialog is swallowed, so the caller never sees a failure.
            activity.removeDialog(id);
        } catch (Exception ex) {

        }
    }

}
