/*
 * Sends billing details through the payment DAO in the background. It builds a parameter map from
 * the first string argument as the email, two app constants and the current time as a formatted
 * date string, then calls sendBillingInfo. Any exception is kept in a field instead of thrown, so
 * the background step returns null, and onPostExecute later passes that exception to
 * ExceptionHandler unless the task was cancelled.
 */
package dk.tallazo.soccer.general.payments.tasks;

import android.app.Activity;

import dk.tallazo.android.core.ExceptionHandler;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.Utils;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.soccer.general.payments.dao.MpxPaymentDao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SendBillingInfoTask extends ExtAsyncTask<String, Void, Boolean> {



	private static final String DEFAULT_UPDATED_DATEFORMAT = "EEE MMM dd yyyy HH:mm:ss zzzz";
	private Exception e;

	private SendBillingInfoTask(Activity activity, int messageId) {
		super(activity, messageId);
	}

	@Override
	protected Boolean backgroundTask(String... params) {
		// Get default properties
        Properties properties = Properties.getDefaultProperties();
        
        /** Create Auxiliary Parameters. */
        HashMap<String, String> aux = new HashMap<String, String>(2);
        aux.put("email",params[0]);
        aux.put("soccer_categoryKey", MpxApplication.getSyncAppConstant("soccer_categoryKey"));
		aux.put("productId", MpxApplication.getSyncAppConstant("payment.itemId"));
		
		// Locale.US keeps day and month names in English on any device; zzzz writes the
		// formatter's full time zone name.
		SimpleDateFormat fmt = new SimpleDateFormat(DEFAULT_UPDATED_DATEFORMAT, Locale.US);
		
		String date = fmt.format(new Date(Utils.getNowDateInUTC().getTime()));
		
		aux.put("startDate", date);
        
        Boolean result = null;

        try {
        	MpxPaymentDao dao = MpxPaymentDao.getInstance();
	        result = dao.sendBillingInfo(aux);
       
	    } catch (Exception exception) {
	    	e = exception;	
	    	  
		}
	    return result;
		
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		// A cancelled task reports nothing, even if the background step failed.
		if(!isCancelled() && e != null){
			ExceptionHandler.handleException(activity, e);
		}
	}

}
