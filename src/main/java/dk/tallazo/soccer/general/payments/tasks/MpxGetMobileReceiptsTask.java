package dk.tallazo.soccer.general.payments.tasks;

import android.app.Activity;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.ExceptionHandler;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.soccer.general.payments.beans.MobileReceipts;
import dk.tallazo.soccer.general.payments.dao.MpxPaymentDao;

/**
 * The <code>MpxGetMobileReceiptsTask</code> will ASYNC get the mobile receipts
 * 
 */
public class MpxGetMobileReceiptsTask extends ExtAsyncTask<Void, Void, MobileReceipts> {

	/** The Constant LOG_TAG */
	private static final String LOG_TAG = MpxGetMobileReceiptsTask.class.getSimpleName();

	/** The on finished. */
	private AsyncFlowGenericDelegate<Void, Void, MobileReceipts> onFinished;

	/**
	 * The Constructor
	 * 
	 * @param activity the activity
	 * @param onFinished the on finished
	 */
	public MpxGetMobileReceiptsTask(Activity activity, AsyncFlowGenericDelegate onFinished) {
		super(activity, -1);
		this.onFinished = onFinished;
	}

	/**
	 * Method to override to do what must do as the long running task
	 * 
	 * @return the mobile receipts
	 */
	@Override
	protected MobileReceipts backgroundTask(Void... params) throws Exception {
    	// Nothing is caught here, so any DAO failure leaves backgroundTask as an exception;
    	// onPostExecute reads the inherited exception field instead of a field of its own.
    	LogWrapper.w(LOG_TAG, "MpxCheckPaymentsTask - backgroundTask - start");
    	MobileReceipts result;
        MpxPaymentDao dao = MpxPaymentDao.getInstance();
        result = dao.getMobileReceipt(null);
        
		return result;
		
	}

	/* (non-Javadoc)
	 * @see dk.tallazo.android.core.ui.ExtAsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Save property that something went wrong
		Properties properties = Properties.getDefaultProperties();
		// Same failure flag as the other payment tasks; it is set on cancel and on error and never
		// cleared here.
		properties.put("ALERTS_WAS_NOT_PAID", Boolean.valueOf(true), true);
		LogWrapper.w(LOG_TAG, "MpxCheckPaymentsTask - onCancelled");
	}	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPostExecute(MobileReceipts result) {
		super.onPostExecute(result);
		// Cancellation is checked before the exception, so a cancelled task never passes its
		// exception to ExceptionHandler.
		if(isCancelled()) {
			LogWrapper.w(LOG_TAG, "MpxCheckPaymentsTask - isCancelled");
			
			// Save property that something went wrong
			Properties properties = Properties.getDefaultProperties();
			properties.put("ALERTS_WAS_NOT_PAID", Boolean.valueOf(true), true);
			
		} else if(exception != null){
			// Save property that something went wrong
			Properties properties = Properties.getDefaultProperties();
			properties.put("ALERTS_WAS_NOT_PAID", Boolean.valueOf(true), true);
			ExceptionHandler.handleException(activity, exception);
		} else {
	    	LogWrapper.w(LOG_TAG, "MpxCheckPaymentsTask - onPostExecute - start");
			// Reached only when not cancelled and no exception is stored; result may still be null
			// if the DAO returned null.
			onFinished.onPostExecute(result);
		}
	}
	
}
