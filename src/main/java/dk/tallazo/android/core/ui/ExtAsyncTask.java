/*
 * Runs a subclass's backgroundTask off the UI thread, storing any thrown Exception instead of
 * propagating it, then on the UI thread logs it and hands it to ExceptionHandler with a map from
 * exception class to message resource id. For progress feedback, an activity implementing
 * ActivitySupportsProgressIndication gets a start call when a task begins and a stop call when a
 * static per-activity task count reaches zero. Any other activity gets a cancelable ProgressDialog
 * when a message is given, and dismissing that dialog cancels the task. An optional delegate
 * receives the pre-execute, post-execute, progress and cancel events. Constructors without an
 * explicit map use the application's default error map.
 */
package dk.tallazo.android.core.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.ExceptionHandler;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;

import java.util.HashMap;
import java.util.Map;

public abstract class ExtAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Static, so tasks of every subclass share it; keyed by activity.hashCode(), so two activity
     * objects with equal hash codes share one count.
     */
    protected static Map<Integer, Integer> activityReferenceCountsMap = new HashMap<Integer, Integer>();
    protected Activity activity;
    protected String message;
    protected ProgressDialog loadingDialog;
    /**
     * Set by doInBackground when backgroundTask throws; a non-null value makes onPostExecute run
     * handleExceptions.
     */
    protected Exception exception;
    protected AsyncFlowGenericDelegate<Params, Progress, Result> delegate;
    /**
     * Exception class to string resource id, passed unchanged to ExceptionHandler.
     */
    protected Map<Class<? extends Throwable>, Integer> exceptionClass2MessageIdMap;

    public ExtAsyncTask(Activity activity, int messageId) {
        this(activity, messageId, MpxApplication.app.getDefaultErrorMessagesMap());
    }

    public ExtAsyncTask(Activity activity, int messageId, AsyncFlowGenericDelegate delegate) {
        this(activity, messageId, MpxApplication.app.getDefaultErrorMessagesMap(), delegate);
    }

    public ExtAsyncTask(Activity activity, String message) {
        this(activity, message, MpxApplication.app.getDefaultErrorMessagesMap());
    }

    public ExtAsyncTask(Activity activity, String message, AsyncFlowGenericDelegate delegate) {
        this(activity, message, MpxApplication.app.getDefaultErrorMessagesMap(), delegate);
    }

    public ExtAsyncTask(Activity activity, AsyncFlowGenericDelegate delegate) {
        this(activity, null, MpxApplication.app.getDefaultErrorMessagesMap(), delegate);
    }

    public ExtAsyncTask(Activity activity, int messageId, Map<Class<? extends Throwable>, Integer> exceptionClass2MessageIdMap) {
        // A messageId of -1 yields a null message, which suppresses the ProgressDialog in
        // onPreExecute; any other id is resolved through the application's getString.
        this(activity, messageId == -1 ? null : MpxApplication.app.getString(messageId), exceptionClass2MessageIdMap);
    }

    public ExtAsyncTask(Activity activity,
            int messageId,
            Map<Class<? extends Throwable>, Integer> exceptionClass2MessageIdMap,
            AsyncFlowGenericDelegate delegate) {
        this(activity, messageId == -1 ? null : MpxApplication.app.getString(messageId), exceptionClass2MessageIdMap,
                delegate);
    }

    public ExtAsyncTask(Activity activity, String message, Map<Class<? extends Throwable>, Integer> exceptionClass2MessageIdMap,
            AsyncFlowGenericDelegate delegate) {
        this(activity, message, exceptionClass2MessageIdMap);
        this.delegate = delegate;
    }

    /**
     * All other constructors end here; delegate stays null unless the delegate overload assigns it
     * afterwards.
     */
    public ExtAsyncTask(Activity activity, String message, Map<Class<? extends Throwable>, Integer> exceptionClass2MessageIdMap) {
        this.activity = activity;
        this.message = message;
        this.exceptionClass2MessageIdMap = exceptionClass2MessageIdMap;
    }

    /**
     * Only called from onPreExecute, onPostExecute and onCancelled, which AsyncTask runs on the UI
     * thread, so the unsynchronized static map is touched by one thread.
     */
    protected void incrementReferenceCountForActivity() {
        // An absent key starts the count at 1; otherwise the boxed value is incremented and stored
        // back.
        Integer count = activityReferenceCountsMap.get(activity.hashCode());
        if (count != null) {
            count++;
        } else {
            count = 1;
        }
        activityReferenceCountsMap.put(activity.hashCode(), count);
    }

    protected void decrementReferenceCountForActivity() {
        Integer count = activityReferenceCountsMap.get(activity.hashCode());
        if (count != null) {
            count--;
        } else {
            LogWrapper.w(generateLogTag(), "ExtAsyncTask: call " + "decrementReferenceCountForActivity when count is not initialized, activity: " + activity.getClass().getSimpleName());
        }
        activityReferenceCountsMap.put(activity.hashCode(), count);
    }

    protected int getReferenceCountForActivity() {
        return activityReferenceCountsMap.get(activity.hashCode());
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (delegate != null) {
            delegate.onPreExecute();
        }
        if (activity != null) { // Only show progress dialog if a context is
                                // passed
            incrementReferenceCountForActivity();

            if (activity instanceof ActivitySupportsProgressIndication) {
                ActivitySupportsProgressIndication progressIndicating = (ActivitySupportsProgressIndication) activity;

                // Example: the first task for an activity raises the count to 1 and starts
                // indication; a second concurrent task raises it to 2 and calls start again.
                if (getReferenceCountForActivity() > 0) {
                    progressIndicating.progressIndicationStart(null);
                }

            } else {// If the activity does not handle progress indication
                    // itself.
                if (message != null) {// If there is not a message do not show a dialog.
                    loadingDialog = ProgressDialog.show(activity, null, message);
                    loadingDialog.setCancelable(true);
                    loadingDialog.setOwnerActivity(activity);
                    // The dialog is cancelable, so a back press dismisses it; cancel(false) does
                    // not interrupt backgroundTask, but if it is still running AsyncTask then
                    // calls onCancelled instead of onPostExecute.
                    loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ExtAsyncTask.this.cancel(false);
                        }
                    });
                }
            }

        }
    }

    @Override
    final protected Result doInBackground(Params... param) {
        Result object = null;
        try {
            object = backgroundTask(param);
        } catch (Exception e) {
            exception = e;
        }
        return object;
    }

    protected abstract Result backgroundTask(Params... param) throws Exception;

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);

        // Runs before the delegate's onPostExecute, so the delegate sees the null result only
        // after ExceptionHandler has been called.
        if (exception != null) {
            handleExceptions();
        }

        if (delegate != null) {
            if (delegate != null) {
                delegate.onPostExecute(result);
            } else if (delegate != null) {
                delegate.onPostExecute();
            }
        }

        if (activity != null) {
            if (activity instanceof ActivitySupportsProgressIndication) {

                ActivitySupportsProgressIndication progressIndicating = (ActivitySupportsProgressIndication) activity;

                // Decrement happens only for indicating activities, matching the only branch that
                // calls progressIndicationStop.
                decrementReferenceCountForActivity();

                // Example: with two tasks running the count is 2; the first to finish leaves 1 and
                // indication stays on, the second brings it to 0 and stops it.
                if (getReferenceCountForActivity() == 0) {
                    progressIndicating.progressIndicationStop(null);
                }

            }
        }

        // Dismissing last means the dialog's onDismiss cancel call comes after the task has
        // finished.
        dismissLoadingDialog();
    }

    private void handleExceptions() {
        String logTag = generateLogTag();

        LogWrapper.e(logTag, "Async task failed " + this.getClass().getSimpleName() + " called in "
                + logTag, exception);

        // activity may be null here; the delegate is passed too.
        ExceptionHandler.handleException(activity, exception, exceptionClass2MessageIdMap, delegate);
    }

    /**
     * Uses the activity's class name when there is one, otherwise the task's own class name.
     */
    private String generateLogTag() {
        String logTag;
        if (activity == null) {
            logTag = getClass().getSimpleName();
        } else {
            logTag = activity.getClass().getSimpleName();
        }
        return logTag;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (delegate != null) {
            delegate.onCanceled();
        }
        // instanceof is false for a null activity, so no separate null check is needed.
        if (activity instanceof ActivitySupportsProgressIndication) {
            decrementReferenceCountForActivity();
            if (getReferenceCountForActivity() == 0) {
                ((ActivitySupportsProgressIndication) activity).progressIndicationStop(null);
            }
        }
        dismissLoadingDialog();
    }

    @Override
    public void onProgressUpdate(Progress... values) {
        super.onProgressUpdate(values);
        if (delegate != null) {
            delegate.onProgressUpdate(values);
        }
    }

    /**
     * Clearing the field before hiding makes any repeated call a no-op, including one reached
     * through the onDismiss listener.
     */
    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            ProgressDialog dialog = loadingDialog;
            loadingDialog = null;
            // hide() always runs; dismiss() only while the dialog's window is still attached.
            dialog.hide();

            if (dialog.getWindow().getDecorView().getWindowToken() != null) {
                dialog.dismiss();
            }
        }
    }
}
