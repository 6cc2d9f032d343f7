/*
 * Runs the subclass's backgroundTask on the loader's background thread. When the task throws, the
 * loader returns null, keeps the exception for getException() and logs it. If exception handling
 * is enabled (the default), it also passes the exception to ExceptionHandler while the context is
 * still reachable. onStartLoading forces a load whenever the loader is not reset, so each start
 * runs the task again.
 */
package dk.tallazo.android.core.compat;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import dk.tallazo.android.core.ExceptionHandler;
import dk.tallazo.android.core.LogWrapper;

import java.lang.ref.WeakReference;

/**
 * A {@link AsyncTaskLoader} which also keeps the exception thrown by the background task
 * and optionally passes it to the {@link ExceptionHandler}.
 */
public abstract class ExtSupportLoader<D> extends AsyncTaskLoader<D> {
	private static final String TAG = ExtSupportLoader.class.getSimpleName();
	
	private final boolean bHandleErrors;
	private Exception exception;
	/**
	 * A weak reference does not stop the context from being collected; once it is, exceptions are
	 * still stored and logged but not passed to ExceptionHandler.
	 */
	final WeakReference<Context> localContextRef;	
	
	public ExtSupportLoader(Context context) {
		this(context, true);
	}
	
	public ExtSupportLoader(Context context, boolean handleExceptions) {
		super(context);
		bHandleErrors = handleExceptions;
		localContextRef = new WeakReference<Context>(context);
	}
	
	public abstract D backgroundTask() throws Exception;

	@Override
	public final D loadInBackground() {
		D result = null;
		exception = null;
		try {
			result = backgroundTask();
		} catch (Exception e) {
			// Read through getException(). It is cleared at the start of each load.
			exception = e;
			LogWrapper.w(TAG, "", e);
			if (bHandleErrors) {
				Context c = localContextRef.get();
				if (c != null) {
					ExceptionHandler.handleException(c, e);
				}
			}
		}
		return result;
	}
	
	@Override
	public boolean cancelLoad() {
		return super.cancelLoad();
	}
	
	@Override
	public void onCanceled(D data) {
		super.onCanceled(data);
	}
	
	@Override
	protected D onLoadInBackground() {
		return super.onLoadInBackground();
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		if (!isReset()) {
			forceLoad();
		}
	}
	
	public Exception getException() {
		return exception;
	}

}
