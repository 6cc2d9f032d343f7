package dk.tallazo.soccer.general.payments.tasks;

import android.app.Activity;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.ExceptionHandler;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.soccer.general.payments.beans.MobileReceiptValidationResult;
import dk.tallazo.soccer.general.payments.dao.MpxPaymentDao;

import java.io.IOException;
import java.util.HashMap;

/**
 * The <code>MpxValidateMobileReceiptTask</code> will ASYNC validate the receipt passed
 */
public class MpxValidateMobileReceiptTask extends ExtAsyncTask<String, Void, MobileReceiptValidationResult> {
	
	
	/** The Constant LOG_TAG */
	private static final String LOG_TAG = MpxValidateMobileReceiptTask.class.getSimpleName();
	
	/** The exception caught in the background task */
	private Exception e;
	
	/** The on finished. */
	private AsyncFlowGenericDelegate<Void, Void, MobileReceiptValidationResult> onFinished;

	/**
	 * The Constructor
	 * 
	 * @param activity the activity
	 * @param onFinished the on finished
	 */
	public MpxValidateMobileReceiptTask(Activity activity, AsyncFlowGenericDelegate<Void, Void, MobileReceiptValidationResult> onFinished) {
		super(activity, -1);
		this.onFinished = onFinished;
	}

	/**
	 * Method to override to do what must do as the long running task.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected MobileReceiptValidationResult backgroundTask(String... params) throws Exception {

		// Used Parameters:
		/* Param 0: receipt data
		 * Param 1: signature
		 * */

		MobileReceiptValidationResult tmp = null;
        // params needs at least two entries, receipt data then signature. With fewer, the index
        // throws ArrayIndexOutOfBoundsException, which none of the catches below take, so it
        // leaves backgroundTask.
        try {
	    	LogWrapper.w(LOG_TAG, "MpxValidateMobileReceiptTask - backgroundTask - start");

	    	// Get default properties
        	Properties properties = Properties.getDefaultProperties();
            
        	/** Create Auxiliary Parameters. */
            HashMap<String, String> aux = new HashMap<String, String>(11);
        	aux.put("receiptData", params[0]);
        	aux.put("signature", params[1]);
        	
            MpxPaymentDao dao = MpxPaymentDao.getInstance();
		    tmp = dao.validateMobileReceipt(aux);
           
        } catch (TallazoException ex) {
        	// Caught failures leave tmp null and are kept in e for onPostExecute; other exception
        	// types are not caught here.
        	this.e = ex;
        	LogWrapper.w(LOG_TAG, "TallazoException", ex);
        } catch (NoConnectionException ex) {
        	this.e = ex;
        	LogWrapper.w(LOG_TAG, "NoConnectionException", ex);
        } catch (IOException ex) {
        	this.e = ex;
        	LogWrapper.w(LOG_TAG, "IOException", ex);
        }
		// Null either after a caught exception or when the DAO itself returned null.
		return tmp;
	}
	

	/* (non-Javadoc)
	 * @see dk.tallazo.android.core.ui.ExtAsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();

		// Save property that something went wrong
		Properties properties = Properties.getDefaultProperties();
		// The cancelled branch of onPostExecute writes the same flag if it runs; writing true
		// twice leaves the same state.
		properties.put("ALERTS_WAS_NOT_PAID", Boolean.valueOf(true), true);
		LogWrapper.w(LOG_TAG, "MpxValidateMobileReceiptTask - onCancelled");
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected void onPostExecute(MobileReceiptValidationResult result) {
		// Cancellation wins over a stored exception, and onFinished runs only when neither
		// applies.
		super.onPostExecute(result);
		
		// Check if the task is cancelled
		if(isCancelled()) {
			// Save property that something went wrong
			Properties properties = Properties.getDefaultProperties();
			properties.put("ALERTS_WAS_NOT_PAID", Boolean.valueOf(true), true);
			LogWrapper.w(LOG_TAG, "MpxValidateMobileReceiptTask - isCancelled");
		}		
		else if(e != null){
			
			// Save property that something went wrong
			Properties properties = Properties.getDefaultProperties();
			properties.put("ALERTS_WAS_NOT_PAID", Boolean.valueOf(true), true);
			
			// onFinished is not called on this path, so the delegate never sees a failed
			// validation.
			ExceptionHandler.handleException(activity, e);
		} else {
	    	LogWrapper.w(LOG_TAG, "MpxValidateMobileReceiptTask - onPostExecute - start");
			onFinished.onPostExecute(result);
		}
	}

}
