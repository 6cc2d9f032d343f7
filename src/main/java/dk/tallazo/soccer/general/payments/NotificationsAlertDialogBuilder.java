/*
 * Builds a yes/no dialog, which cannot be cancelled, asking the user to register for paid alerts.
 * If the register flag is set, Yes starts an asynchronous products fetch; that callback sets
 * ALERTS_WAS_NOT_PAID when no product comes back. No sets ALERTS_WAS_NOT_PAID right away. Both
 * buttons dismiss the dialog.
 */
package dk.tallazo.soccer.general.payments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.ui.SimpleAsyncFlowGenericDelegate;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.payments.beans.MobileProducts;
import dk.tallazo.soccer.general.payments.tasks.MpxGetMobileProductsTask;

public class NotificationsAlertDialogBuilder extends AlertDialog.Builder {

	private final static String LOG_TAG = NotificationsAlertDialogBuilder.class.getSimpleName();

	/**
	 * ctx goes to the base builder. activity is handed to the products task.
	 */
	Context ctx;
	Activity activity;
	
	/**
	 * When register is false, Yes only closes the dialog.
	 */
	public NotificationsAlertDialogBuilder(final Context ctx, final boolean register, final Activity activity) {
		super(ctx);
		this.ctx = ctx;
		this.activity = activity;

		this.setMessage(R.string.notification_alerts_paid_registration);
		// Not cancelable, so the back key cannot close it without a choice.
		this.setCancelable(false);

		this.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Properties props = Properties.getDefaultProperties();
				
				if (register) {
					getMobileProducts();
				}
				dialog.dismiss();
			}
		});
		this.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Properties props = Properties.getDefaultProperties();
				props.put(Constants.ALERTS_WAS_NOT_PAID, true, true);
				setAlertStatus(false);
				dialog.dismiss();
			}
		});
	}

	/**
	 * The callback only writes when the result is null. A found product leaves the properties
	 * unchanged.
	 */
	protected void getMobileProducts() {

		SimpleAsyncFlowGenericDelegate<Void, Void, MobileProducts> onPostExecuteDelegate = 
			new SimpleAsyncFlowGenericDelegate<Void, Void, MobileProducts>(){

			// Read once, when the delegate is created, and reused in the callback.
			Properties props = Properties.getDefaultProperties();

			public void onPostExecute(MobileProducts mobileProducts) {
				if (mobileProducts == null){
					props.put(Constants.ALERTS_WAS_NOT_PAID, true, true);
				}
			}
		};
		MpxGetMobileProductsTask mgmrt = new MpxGetMobileProductsTask(this.activity, onPostExecuteDelegate);
		mgmrt.execute();
	}

	protected void register() {

	}

	private void setAlertStatus(boolean signup) {

	}


}
