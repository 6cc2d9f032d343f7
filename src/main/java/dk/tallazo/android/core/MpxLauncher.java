package dk.tallazo.android.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import dk.tallazo.android.core.ui.SimpleAsyncTask;

import java.io.IOException;
import java.util.Map;

/**
 * This class accounts for routines required to launch MPx and start your application. Use
 * {@link #syncToServerAndStartNextActivity(Activity, boolean, Class, Runnable)} to do the necessary synchronization
 * before opening the activity with which the user should interact.
 */
public final class MpxLauncher {

    static final String LOG_TAG = MpxLauncher.class.getSimpleName();

    /**
     * This method exists as a convenience to starting a subsequent activity.
     *
     * @param launcherActivity The launcher activity which invoked the initialization routine
     * @param skipInitDevice   A boolean variable dictating if the initDeviceApp call should be skipped
     */
    public static synchronized void syncToServerAndStartNextActivity(Activity launcherActivity, boolean skipInitDevice,
                                                                     Class<? extends Activity> nextActivityClass, Runnable startUpTask) {
        // Passes no profile-creation intent or profile bean, so the profile check and profile load
        // are skipped.
        syncToServerAndStartNextActivity(launcherActivity, skipInitDevice, nextActivityClass, startUpTask, null, null);
    }

    /**
     * This method exists as a convenience to starting a subsequent activity, when a profile is known to be present
     *
     * @param launcherActivity The launcher activity which invoked the initialization routine
     * @param skipInitDevice   A boolean variable dictating if the initDeviceApp call should be skipped
     */
    public static synchronized void syncToServerAndStartNextActivity(Activity launcherActivity, boolean skipInitDevice,
                                                                     Class<? extends Activity> nextActivityClass) {
        // Also skips the profile check. profileCreationActivityClass is null here, so
        // runInitSequenceRoutine never looks at the profile.
        syncToServerAndStartNextActivity(launcherActivity, skipInitDevice, nextActivityClass, null, null, null);
    }

    /**
     * Very much the same as {@link #syncToServerAndStartNextActivity(Activity, boolean, Class, Runnable)}, but accepts
     * an instantiated intent class.
     *
     * @param launcherActivity The launcher activity which invoked the initialization routine
     * @param skipInitDevice   A boolean variable dictating if the initDeviceApp call should be skipped
     * @param nextIntent       The intent which should start the activity after the launcher has completed its sync task
     * @param startUpTask      External task that runs in the background during the sync. No UI-routines
     */
    public static synchronized void syncToServerAndStartNextActivity(Activity launcherActivity, boolean skipInitDevice,
                                                                     Intent nextIntent, Runnable startUpTask) {
        syncToServerAndStartNextActivity(launcherActivity, skipInitDevice, nextIntent, startUpTask, null, null);
    }

    /**
     * Null activity classes become null intents. A null nextActivityClass makes even a successful
     * sync end with a null result in onPostExecute.
     */
    public static synchronized void syncToServerAndStartNextActivity(Activity launcherActivity, boolean skipInitDevice,
                                                                     Class<? extends Activity> nextActivityClass, Runnable startUpTask,
                                                                     Class<? extends Activity> profileCreationActivityClass, Profile profileBean) {

        Intent nextActivityIntent;
        Intent profileCreationIntent;

        Context ctx = launcherActivity.getApplicationContext();

        if (nextActivityClass != null) {
            nextActivityIntent = new Intent(ctx, nextActivityClass);
        } else {
            nextActivityIntent = null;
        }

        if (profileCreationActivityClass != null) {
            profileCreationIntent = new Intent(ctx, profileCreationActivityClass);
        } else {
            profileCreationIntent = null;
        }

        syncToServerAndStartNextActivity(launcherActivity, skipInitDevice, nextActivityIntent, startUpTask, profileCreationIntent, profileBean);
    }

    public static synchronized void syncToServerAndStartNextActivity(Activity launcherActivity, boolean skipInitDevice, Intent nextActivityIntent,
                                                                     Runnable startUpTask, Intent profileCreationIntent, Profile profileBean) {
        syncToServerAndStartNextActivity(launcherActivity, skipInitDevice, nextActivityIntent, startUpTask, profileCreationIntent, profileBean, null);
    }

    public static synchronized void syncToServerAndStartNextActivity(Activity launcherActivity, boolean skipInitDevice,
                                                                     Intent nextActivityIntent, Runnable startUpTask, MpxInitDelegate mpxInitDelegate) {
        syncToServerAndStartNextActivity(launcherActivity, skipInitDevice, nextActivityIntent, startUpTask, null, null, mpxInitDelegate);
    }

    public static synchronized void syncToServerAndStartNextActivity(Activity launcherActivity, boolean skipInitDevice, Intent nextActivityIntent,
                                                                     MpxInitDelegate mpxInitDelegate) {
        syncToServerAndStartNextActivity(launcherActivity, skipInitDevice, nextActivityIntent, null, null, null, mpxInitDelegate);
    }

    /**
     * synchronized covers only creating and starting the task. The sync itself runs afterwards in
     * the background, so a second call can run alongside the first.
     */
    public static synchronized void syncToServerAndStartNextActivity(final Activity launcherActivity, final boolean skipInitDevice,
                                                                     final Intent nextActivityIntent, final Runnable startUpTask, final Intent profileCreationIntent,
                                                                     final Profile profileBean, final MpxInitDelegate mpxInitDelegate) {

        // Taken before the task is queued, so time spent waiting to start counts toward the
        // minimum splash time.
        final long loadingStartTime = System.currentTimeMillis();
        final Context ctx = launcherActivity.getApplicationContext();
        SimpleAsyncTask<Intent> initialConnection = new SimpleAsyncTask<Intent>(launcherActivity, -1) {
            @Override
            protected Intent backgroundTask(Void... params) throws Exception {
                // Runs on the background thread. If this throws, backgroundTask ends here and
                // neither startUpTask nor the minimum-time wait runs.
                Intent nextIntent = runInitSequenceRoutine(ctx, skipInitDevice, nextActivityIntent, profileCreationIntent,
                        profileBean);

                if (startUpTask != null) {
                    startUpTask.run();
                }

                // Sleeps on the background thread after startUpTask, so startUpTask's run time
                // also counts toward the minimum.
                completeInitSequenceRoutine(loadingStartTime);
                return nextIntent;
            }

            @Override
            protected void onPostExecute(Intent result) {
                super.onPostExecute(result);
                if (mpxInitDelegate != null) {
                    // A null result also comes from a successful sync that was given no next
                    // intent. onSyncAppError can therefore fire even when no exception occurred.
                    if (result != null) {
                        mpxInitDelegate.onSyncAppSuccess(result);
                    } else {
                        mpxInitDelegate.onSyncAppError(exception);
                    }
                } else {
                    if (result != null) {
                        LogWrapper.i(LOG_TAG, "Starting redirect to " + result);
                        launcherActivity.startActivity(result);
                        launcherActivity.finish();
                    } else if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                proceedAfterRecoveryFromException();
                            }
                        });
                    } else {
                        proceedAfterRecoveryFromException();
                    }
                }
            }

            /**
             * Starts the next activity if syncapp settings are available, then finishes the launcher.
             */
            void proceedAfterRecoveryFromException() {

                // After a null result, the next activity starts only if settings from an earlier
                // sync are available. The launcher is finished either way.
                if (nextActivityIntent != null && MpxApplication.getMpxConnector().syncAppSettingsAvailable()) {
                    launcherActivity.startActivity(nextActivityIntent);
                }
                launcherActivity.finish();
            }
        };
        initialConnection.execute();
    }

    protected static Intent runInitSequenceRoutine(Context ctx, boolean skipInitDevice, Intent nextActivityIntent,
                                                   Intent profileCreationIntent, Profile profileBean) throws NoConnectionException, IOException, TallazoException {
        // syncApp runs even when skipInitDevice is true. The flag drops only initDeviceApp.
        launchSyncApp();
        Intent nextIntent = nextActivityIntent;
        if (!skipInitDevice) {
            launchInitDeviceApp(ctx);
        }

        // The profile is checked only when a profile-creation intent is given. Otherwise
        // nextActivityIntent is returned as is.
        if (profileCreationIntent != null) {

            // Redirect to profile creation activity if profile does not exist
            if (!MpxUtils.isProfileAvailable()) {
                nextIntent = profileCreationIntent;
            } else {
                // Profile exists, load it
                launchGetDeviceAppProfile(ctx, profileBean);
            }
        }
        return nextIntent;
    }

    protected static void completeInitSequenceRoutine(long loadingStartTime) {
        // Example: with the default of 2 seconds the minimum is 2000 ms, so if loading took 500 ms
        // the thread sleeps 1500 ms. A value of 0 or less never sleeps.
        int mininumLaunchTimeSecs = MpxApplication.getSyncAppConstantAsInt(MpxConstants.KEY_SPLASH_EXPOSURE_TIME_SECS, 2); // Default
        // to
        // 2
        // seconds
        // if syncapp
        // doesn't
        // set it
        long minimumLaunchTime = mininumLaunchTimeSecs * 1000;

        long loadingEndTime = System.currentTimeMillis();
        long executionTime = loadingEndTime - loadingStartTime;
        if (executionTime < minimumLaunchTime) {
            try {
                Thread.sleep(minimumLaunchTime - executionTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private static void launchSyncApp() throws NoConnectionException, IOException, TallazoException {
        LogWrapper.d(LOG_TAG, "Invoking syncApp");
        MpxApplication.getMpxConnector().syncApp();
    }

    private static void launchInitDeviceApp(Context ctx) throws TallazoException, NoConnectionException, IOException {
        LogWrapper.d(LOG_TAG, "Invoking initDeviceApp");
        MpxApplication.getMpxConnector().initDeviceAppEssential();
    }

    /**
     * Returns true in every case. A null profile map or a null profileBean leaves the bean
     * untouched. A TallazoException from setProfileFromMap propagates to the caller.
     */
    private static boolean launchGetDeviceAppProfile(Context ctx, Profile profileBean) throws TallazoException,
            NoConnectionException, IOException {
        LogWrapper.d(LOG_TAG, "Invoking initDeviceApp");

        Map<String, String> profileMap = MpxUtils.loadProfile();

        if (profileMap != null && profileBean != null) {
            profileBean.setProfileFromMap(profileMap);
        }

        return true;

    }

    /**
     * Static-only class. The private constructor blocks instances.
     */
    private MpxLauncher() {
        /* Nothing to be instantiated */
    }
}
