/*
 * Adds dialog creation and preparation callbacks, keyed by integer id, to the lifecycle contract.
 */
package dk.tallazo.android.app.pixies.interfaces;

import android.app.Dialog;

public interface DialogPixieInterface extends PixieInterface{

	public Dialog onCreateDialog(int id);
	
	public void onPrepareDialog(int id, Dialog dialog);
}
