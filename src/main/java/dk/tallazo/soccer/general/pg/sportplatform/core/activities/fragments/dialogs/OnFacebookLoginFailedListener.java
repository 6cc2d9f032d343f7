/*
 * Notified when the Facebook login dialog closes without a completed login.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.activities.fragments.dialogs;

public interface OnFacebookLoginFailedListener {
  void OnFacebookLoginFailed();
}
