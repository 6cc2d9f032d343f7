package dk.tallazo.soccer.general.payments.tasks;

import android.app.Activity;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.ExceptionHandler;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.soccer.general.payments.beans.MobileProducts;
import dk.tallazo.soccer.general.payments.dao.MpxPaymentDao;

import java.io.IOException;

/**
 * The <code>MpxGetMobileProductsTask</code> will ASYNC get all products
 */
public class MpxGetMobileProductsTask extends ExtAsyncTask<Void, Void, MobileProducts> {

	/** The Constant LOG_TAG */
	private static final String LOG_TAG = MpxGetMobileProductsTask.class.getSimpleName();

	/** The exception caught in the background task */
	private Exception e;
	
	/** The on finished. */
	private AsyncFlowGenericDelegate<Void, Void, MobileProducts> onFinished;

	/**
	 * The Constructor
	 * 
	 * @param activity the activity
	 * @param onFinished the on finished
	 */
	public MpxGetMobileProductsTask(Activity activity, AsyncFlowGenericDelegate<Void, Void, MobileProducts> onFinished) {
		// The raw backgroundTask result does not tell a caught failure apart from a null result
		// from the DAO, so onPostExecute checks e before using it.
		super(activity, -1);
		this.onFinished = onFinished;
	}

	/**
	 * Method to override to do what must do as the long running task.
	 * 
	 * @return the mobile products, or null if fetching them failed
	 */
	@Override
	protected MobileProducts backgroundTask(Void... params) throws Exception {

        // Stays null when one of the caught exceptions is thrown.
        MobileProducts prod = null;
        try {
	    	LogWrapper.w(LOG_TAG, "MpxGetMobileProductsTask - backgroundTask - start");
        	
	    	MpxPaymentDao dao = MpxPaymentDao.getInstance();
		    prod = dao.getMobileProducts(null);
           
        } catch (TallazoException ex) {
        	this.e = ex;
        	LogWrapper.w(LOG_TAG, "TallazoException", ex);
        } catch (NoConnectionException ex) {
        	this.e = ex;
        	LogWrapper.w(LOG_TAG, "NoConnectionException", ex);
        } catch (IOException ex) {
        	this.e = ex;
        	LogWrapper.w(LOG_TAG, "IOException", ex);
        }
        return prod;
	}

	
	/* (non-Javadoc)
	 * @see dk.tallazo.android.core.ui.ExtAsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();

		// Save property that something went wrong
		Properties properties = Properties.getDefaultProperties();
		// Marks the payment flow as failed; nothing in this class sets the flag back to false.
		properties.put("ALERTS_WAS_NOT_PAID", Boolean.valueOf(true), true);
		LogWrapper.w(LOG_TAG, "MpxGetMobileProductsTask - onCancelled");
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected void onPostExecute(MobileProducts result) {
		// Cancellation is checked before the stored exception, so a cancelled task never passes
		// its exception on; onFinished runs only when neither applies.
		super.onPostExecute(result);
		
		// Check if the task is cancelled
		if(isCancelled()) {
			// Save property that something went wrong
			Properties properties = Properties.getDefaultProperties();
			properties.put("ALERTS_WAS_NOT_PAID", Boolean.valueOf(true), true);
			LogWrapper.w(LOG_TAG, "MpxGetMobileProductsTask - isCancelled");
		}		
		else if(e != null){
			
			// Save property that something went wrong
			Properties properties = Properties.getDefaultProperties();
			properties.put("ALERTS_WAS_NOT_PAID", Boolean.valueOf(true), true);
			
			// onFinished is not called on this path.
			ExceptionHandler.handleException(activity, e);
		} else {
	    	LogWrapper.w(LOG_TAG, "MpxGetMobileProductsTask - onPostExecute - start");		
			onFinished.onPostExecute(result);
		}
	}

}
