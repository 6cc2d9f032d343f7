package dk.tallazo.android.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

/**
 * Utility class to handle exceptions generically.
 * A static init function runs on the UI thread, and stores the UI thread in order to
 * handle exceptions arising in other threads.
 * 
 */
public class ExceptionHandler implements Runnable {

    private static final String LOG_TAG = ExceptionHandler.class.getSimpleName();

    private static Handler uiThreadHandler;

    private static Thread uiThread;

    /**
     * constant to be used with showDialog(int) to show a no
     * connection message.
     */
    public static final int DIA_NO_CONNECTION_ID = 0;

    /**
     * constant to be used with showDialog(int) to show a
     * JSON parse exception message.
     */
    public static final int DIA_JSON = 3;

    /**
     * constant to be used with showDialog(int) to show a
     * unknown exception message.
     */
    public static final int DIA_UNKNOWN = 6;

    /**
     * constant to be used with showDialog(int) to show IO exception
     */
    public static final int DIA_IO = 5;

    // Exception object to be handled
    private final Exception exception;

    private AsyncFlowDelegate delegate;

    // Activity class to access the error dialogs via showDialog
    private final Activity activity;

    // activity class private variables to support the non-activity dialog option.
    private final Map<Class<? extends Throwable>, Integer> exceptionClass2MessageId;

    private final Context ctx;

    /**
     * Initialize the ExceptionHandler class by storing a reference to the uiThreadHandler, and the uiThread.
     */
    public static void initHandler() {
        // Must run on the UI thread. The Handler binds to the calling thread's Looper, and later
        // work is posted to that thread.
        uiThreadHandler = new Handler();
        uiThread = Thread.currentThread();
    }

    /**
     * Handles an exception using a mapping of Exception class to be handled, and the message to display if that
     * exception is thrown
     * 
     * @param activity
     * @param exception
     * @param exceptionClass2MessageId
     * @param delegate
     */
    public static void handleException(Activity activity, final Exception exception,
            Map<Class<? extends Throwable>, Integer> exceptionClass2MessageId, AsyncFlowDelegate delegate) {
        ExceptionHandler exhan = new ExceptionHandler(activity, exception, exceptionClass2MessageId, delegate);
        handleException(exhan);
    }

    /**
     * Use to show the the default exception handling flow.
     * 
     * @param context
     * @param exception
     */
    public static void handleException(Context context, Exception exception) {
        handleException(context, exception, MpxApplication.app.getDefaultErrorMessagesMap());
    }

    public static void handleException(Context context, Exception exception,
            Map<Class<? extends Throwable>, Integer> exceptionClass2MessageId) {
        ExceptionHandler exhan = new ExceptionHandler(context, exception, exceptionClass2MessageId);
        handleException(exhan);
    }

    /**
     * Handle exceptions by showing a dialog on the given activity
     * 
     * @param exception
     * @param activity
     *            Owner activity to handle the exception
     */
    @Deprecated
    public static void handleException(Exception exception, Activity activity) {
        ExceptionHandler exhan = new ExceptionHandler(exception, activity);
        handleException(exhan);
    }

    private static void handleException(ExceptionHandler exhan) {
        // Without initHandler nothing is shown. The exception is only logged.
        if (uiThreadHandler != null && uiThread != null) {
            boolean amIUIThread = Thread.currentThread().equals(uiThread);
            if (amIUIThread) {
                // Already on the UI thread: handled at once instead of being posted.
                exhan.run();
            } else {
                uiThreadHandler.post(exhan);
            }
        } else {
            LogWrapper.w(LOG_TAG, "Cannot show exception handling dialog because the initHandler was not called from the UI thread");
        }
    }

    private ExceptionHandler(Exception exception, Activity activity) {
        if (uiThreadHandler == null) {
            LogWrapper.w(LOG_TAG, "Call initHandler from the UI thread before using the handler!");
        }

        this.exception = exception;
        this.activity = activity;

        ctx = null;
        exceptionClass2MessageId = null;
    }

    private ExceptionHandler(Context context, Exception exception, Map<Class<? extends Throwable>, Integer> exceptionClass2MessageId) {
        this.exception = exception;

        this.activity = null;

        this.exceptionClass2MessageId = exceptionClass2MessageId;
        this.ctx = context;
    }

    /**
     * @param context
     * @param exception
     * @param exceptionClass2MessageId
     * @param delegate
     */
    public ExceptionHandler(Context context, Exception exception, Map<Class<? extends Throwable>, Integer> exceptionClass2MessageId,
            AsyncFlowDelegate delegate) {
        this(context, exception, exceptionClass2MessageId);
        this.delegate = delegate;
    }

    @Override
    public void run() {
        if (activity != null) {
            LogWrapper.e(activity.getClass().getSimpleName(), "ExceptionHandler", exception);
            // Checks run in order, so the first matching type decides which dialog appears for an
            // exception subclass.
            if (exception instanceof NoConnectionException) {
                activity.showDialog(DIA_NO_CONNECTION_ID);
            } else if (exception instanceof JSONException) {
                activity.showDialog(DIA_JSON);
            } else if (exception instanceof IOException) {
                activity.showDialog(DIA_IO);
            } else {
                activity.showDialog(DIA_UNKNOWN);
            }
        } else {
            // Used when no activity was given: toast text comes from the class-to-message map,
            // shown on the application when no context was given either.
            Context context = ctx != null ? ctx : MpxApplication.app;
            String errMsg = getExceptionSpecialString(context, exceptionClass2MessageId, exception);
            Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
        }
        if (delegate != null) {
            delegate.onException(exception);
        }
    }

    /**
     * Walks up the superclass chain and uses the nearest class that is a key in the map. A key for
     * IOException also covers its subclasses, while interfaces are never checked. With no match, a
     * null context or a null map, the result is "Undefined error".
     */
    public static String getExceptionSpecialString(Context ctx, Map<Class<? extends Throwable>, Integer> exceptionClass2MessageId,
            Exception exception) {
        String errMsg = null;
        if (ctx != null && exceptionClass2MessageId != null) {
            Class<?> exClass = exception.getClass();

            // Find first Exception class it is assignable to, that can be resolved.
            while (exClass != null && !exceptionClass2MessageId.containsKey(exClass)) {
                exClass = exClass.getSuperclass();
            }
            if (exClass != null) {
                int messageId = exceptionClass2MessageId.get(exClass);
                errMsg = ctx.getString(messageId);
            }
        }
        if (errMsg == null) {
            errMsg = "Undefined error";
        }
        return errMsg;
    }
}
