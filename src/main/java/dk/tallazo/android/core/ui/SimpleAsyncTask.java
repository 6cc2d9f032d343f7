/*
 * Narrows ExtAsyncTask to a task with no input parameters and no progress values, so a subclass
 * chooses only the result type. Each constructor passes its arguments unchanged to the matching
 * ExtAsyncTask constructor, which gets the launching activity and a progress message given as a
 * resource id or as text.
 */
package dk.tallazo.android.core.ui;

import android.app.Activity;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;

import java.util.Map;

/**
 * This kind of AsyncTask takes Void-Void-TResult. 
 * 
 */
public abstract class SimpleAsyncTask<Result> extends ExtAsyncTask<Void, Void, Result> {

	public SimpleAsyncTask(Activity launcherActivity, int progressMessageId) {
		super(launcherActivity, progressMessageId);
	}

	public SimpleAsyncTask(Activity launcherActivity, String progressMessage) {
		super(launcherActivity, progressMessage);
	}

	/**
	 * Also passes the superclass a map from exception classes to message resource ids.
	 */
	public SimpleAsyncTask(Activity launcherActivity, int progressMessageId,
			Map<Class<? extends Throwable>, Integer> exceptionClass2MessageIdMap) {
		super(launcherActivity, progressMessageId, exceptionClass2MessageIdMap);
	}
	
	public SimpleAsyncTask(Activity launcherActivity, String progressMessage,
			Map<Class<? extends Throwable>, Integer> exceptionClass2MessageIdMap) {
		super(launcherActivity, progressMessage, exceptionClass2MessageIdMap);
	}

	/**
	 * Takes an AsyncFlowGenericDelegate instead of an exception map, and passes the int through as
	 * it stands.
	 */
	public SimpleAsyncTask(Activity launcherActivity, int progressMessage, AsyncFlowGenericDelegate asyncFlowGenericDelegate) {
		super(launcherActivity, progressMessage, asyncFlowGenericDelegate);
	}
	
}
