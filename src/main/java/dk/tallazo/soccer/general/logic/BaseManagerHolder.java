/*
 * Keeps one process-wide holder, created by init from a Context. It hands out a Facebook manager
 * that is created on first request and carries a default exception handler that only logs.
 */
package dk.tallazo.soccer.general.logic;

import android.content.Context;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.soccer.general.logic.exception.IExceptionHandler;
import dk.tallazo.soccer.general.pg.v2.facebook.logic.MPXFacebookManager;

public class BaseManagerHolder {
	
	/** Singleton instance */
	protected static BaseManagerHolder instance;
	Context context;
	
	MPXFacebookManager facebookManager;
	
	protected IExceptionHandler exceptionHandler = new IExceptionHandler() {

		private String LOG_TAG = "GEH-ALL";
		private String LOG_TAG_SHORT = "GEH-SHORT";
		
		@Override
		public void handleException(Exception e, boolean full) {
			// Logs the message under the short tag, then the message with the stack trace under
			// the full tag; the full flag is ignored.
			String message = "exception is null";
			if (e != null && e.getMessage() != null) {
				message = e.getMessage();
			}

			// Without a message, the class is logged instead, for example "class
			// java.io.IOException - with no message".
			if (e != null && e.getMessage() == null) {
				message = e.getClass() + " - with no message";
			}
			
			LogWrapper.e(LOG_TAG_SHORT, message);
			LogWrapper.e(LOG_TAG, message, e);
		}
	};
	
	protected BaseManagerHolder(Context pcontext) {
		context = pcontext;
	}
	
	
	public static void init(Context pcontext) {
		// Only the first call creates the instance; later calls keep it and its first Context.
		// getInstance returns null before init.
		if (instance == null) {
			instance = new BaseManagerHolder(pcontext);
		}
	}
	
	public Context getContext(){
		return context;
	}

	public static BaseManagerHolder getInstance() {
		return instance;
	}

	public MPXFacebookManager getMPXFacebookManager(){
		if (facebookManager == null){
			facebookManager = new MPXFacebookManager();
		}
		return facebookManager;
	}
	
}
