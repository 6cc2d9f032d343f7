package dk.tallazo.soccer.general.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

/**
 * Builds a dialog for an id, then prepares it before each time it is shown.
 */
public interface DialogFactory {

  /**
   * Creates a new Dialog.
   */
  public Dialog create ( Activity activity, int id, Bundle args );

  /**
   * Prepares the dialog to be shown.
   */
  public void prepare ( Activity activity, Dialog dialog, Bundle args );

}
