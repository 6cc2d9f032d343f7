/*
 * Static helpers that decide whether the user counts as having paid for alerts.
 * checkPayments(Activity) starts an asynchronous receipts task. When a receipt comes back, its
 * callback stores ALERTS_WAS_PAID and END_OF_BILLING_TIME. When none comes back, a stored
 * X_DAYS_PAID_ALERTS time later than now still counts as paid; otherwise the buy dialog is shown.
 * The two-argument checkPayments works on the same default Properties, setting the welcome dialog
 * key and a c2dm.setAlert flag. Other helpers read the first account name and the payment lifetime
 * in milliseconds.
 */
package dk.tallazo.soccer.general.payments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.google.android.c2dm.C2DMessaging;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.Utils;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.ui.SimpleAsyncFlowGenericDelegate;
import dk.tallazo.soccer.general.payments.beans.MobileReceipts;
import dk.tallazo.soccer.general.payments.tasks.MpxGetMobileReceiptsTask;

public class MpxPaymentUtils {

	final static String LOG_TAG = MpxPaymentUtils.class.getSimpleName();

	private MpxPaymentUtils() {
	}

	/**
	 * The outcome is only known in onPostExecute, after the task finishes, so nothing here returns
	 * it.
	 */
	private static void getMobileReceipts(final Activity ctx) {

		SimpleAsyncFlowGenericDelegate<Void, Void, MobileReceipts> onPostExecuteDelegate = 
			new SimpleAsyncFlowGenericDelegate<Void, Void, MobileReceipts>(){

			@Override
			public void onPostExecute(MobileReceipts mobileReceipt) {
				if (mobileReceipt == null){
					Properties props = Properties.getDefaultProperties();
					// A missing key gives 0L, which is never later than now, so the buy dialog is
					// shown. Example: a stored time one hour ahead of now counts as paid.
					Long trialTime = props.get(Constants.X_DAYS_PAID_ALERTS, 0L);

					if (trialTime > Utils.getNowDateInUTC().getTime()){
						props.put(Constants.ALERTS_WAS_PAID, true, true);
					}else{
						LogWrapper.w(LOG_TAG, "we DON'T have mobile receipts. showBuyDialog");
						showBuyDialog(ctx); 
					}
				} else {
					LogWrapper.w(LOG_TAG, "we have mobile receipts - so we have subscribed on paid alerts before");
					Properties props = Properties.getDefaultProperties();
					props.put(Constants.ALERTS_WAS_PAID, true, true);
					// The end date is stored as the epoch milliseconds held by the receipt.
					props.put(Constants.END_OF_BILLING_TIME, mobileReceipt.getEndDate(), true);
				}
			}
		};
		MpxGetMobileReceiptsTask mgmrt = new MpxGetMobileReceiptsTask(ctx, onPostExecuteDelegate);
		mgmrt.execute();
	}

	/**
	 * Passes register = true, so the dialog's Yes button starts the products fetch. The same
	 * activity serves as both the Context and the Activity.
	 */
	protected static void showBuyDialog(final Activity ctx) {
		final NotificationsAlertDialogBuilder builder = new NotificationsAlertDialogBuilder(ctx, true, ctx);
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Returns at once; the paid state is written later by the receipts callback.
	 */
	public static void checkPayments(final Activity ctx) {
		MpxPaymentUtils.getMobileReceipts(ctx);
	}

	/**
	 * Returns the c2dm.setAlert flag as it was before this call. Example: on the first call the
	 * flag is false, so it is stored as true and false is returned. On the next call with a
	 * registration id, onFinished gets that id synchronously and true is returned.
	 */
	public static boolean checkPayments(final Activity ctx, final AsyncFlowGenericDelegate<Void,Void,String> onFinished) {
		boolean register = false;
		Properties props = Properties.getDefaultProperties();
		// Written only when absent, so an existing value is never overwritten.
		if (!props.containsKey(Constants.PAYMENTS_WELCOME_DIALOG)){
			props.put(Constants.PAYMENTS_WELCOME_DIALOG, "true", true);
		}

		String id = C2DMessaging.getRegistrationId(ctx);
		register = props.get("c2dm.setAlert", false);
		// onFinished is called only when the flag is set and the id is not empty. A null
		// onFinished is skipped.
		if (register && !"".equals(id)) {
			if (onFinished != null) {
				onFinished.onPostExecute(id);
			}
		} else {
			props.put("c2dm.setAlert", true, true);
		}
		return register;
	}

	/**
	 * Takes the name of the first non-null account, or an empty string when there are no accounts,
	 * and cuts it to 127 characters. Example: a 200-character name keeps its first 127.
	 */
	public static String getPrimaryEmail(Context ctx) {
		Account[] accounts = AccountManager.get(ctx).getAccounts();
		String possibleEmail = "";
		for (Account account : accounts) {
			if(account == null)
				continue;
			possibleEmail = account.name;
			break;
		}
		if(possibleEmail.length() > 127){
			possibleEmail = possibleEmail.substring(0,127);
		}
		return possibleEmail;
	}

	/**
	 * The hours constant defaults to 0, giving 0 ms. A value of 24 hours gives 24 * 3,600,000 =
	 * 86,400,000 ms.
	 */
	public static long getPaymentLifeTimeMillisecs() {
		long paymentLifeTimeHours = MpxApplication.getSyncAppConstantAsLong(Constants.PAYMENT_LIFETIME_HOURS, 0L);
		Long paymentLifeTimeMillisecs = Constants.MILLISECS_IN_HOURS * paymentLifeTimeHours;
		return paymentLifeTimeMillisecs;
	}
	
}
