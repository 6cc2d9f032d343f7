/*
 * Shows a frameless dialog that offers Facebook login, plus a logo that opens a server-configured
 * address in the browser. Tapping login hides the buttons, shows a spinner and starts Facebook
 * authorization with a listener that is handed a task. That task disables the button, calls
 * createMyGroup in the background, forwards its pre and post events to the caller's callback and
 * then dismisses the dialog. If authorization is cancelled or fails, the buttons come back. When
 * the dialog is dismissed without a completed login, the registered failure listener is notified.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.activities.fragments.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.logic.ManagerHolder;
import dk.tallazo.soccer.general.pg.v2.facebook.InitDeviceAppCallerFacebookDialogListener;
import dk.tallazo.soccer.general.pg.v2.facebook.logic.MPXFacebookManager;

public class FacebookDialogFragment extends DialogFragment {

  protected ProgressBar progressBar;
  protected View buttonsContainer;

  protected OnFacebookLoginFailedListener onFacebookLoginFailedListener;

  /**
   * Set only in the task's onPostExecute, just before dismiss, so onDismiss can tell a completed
   * login from any other way of closing.
   */
  private boolean loginSucceeded = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A theme of 0 leaves the theme choice to the default for this style.
    int style = DialogFragment.STYLE_NO_FRAME, theme = 0;
    setStyle(style, theme);
  }

  protected InitDeviceAppCallerFacebookDialogListener.Callback callback = null;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(getLayoutRes(), container, false);

    final Button logInButton = (Button) view.findViewById(R.id.fb_login_button);
    FrameLayout unibetlogo = (FrameLayout) view.findViewById(R.id.unibetlogo);
    unibetlogo.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // NEW_TASK lets the browser start as its own task.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(StandardApplication.getServerString(R.string.url_unibet3)));
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(browserIntent);
      }
    });

    progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
    buttonsContainer = view.findViewById(R.id.buttons_container);

    logInButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        // show progress indicator
        progressBar.setVisibility(View.VISIBLE);
        buttonsContainer.setVisibility(View.GONE);

        FragmentActivity activity = getActivity();
        Facebook f = MPXFacebookManager.getFacebookInstance();

        // Gives the forwarding calls in onPreExecute and onPostExecute a target even if
        // setOnLoginCallback was never called.
        if (callback == null) {
          callback = new InitDeviceAppCallerFacebookDialogListener.Callback();
        }

        InitDeviceAppCallerFacebookDialogListener.Callback call = new InitDeviceAppCallerFacebookDialogListener.Callback() {
          @Override
          public void onPreExecute() {
            super.onPreExecute();
            logInButton.setEnabled(false);
            // The button is disabled before the caller is notified, so a second tap cannot start
            // another login while the task runs.
            callback.onPreExecute();
          }

          @Override
          protected Integer doInBackground(Void... params) {
            // create groups
            MPXFacebookManager facebookManager = ManagerHolder.getInstance_2().getMPXFacebookManager();
            facebookManager.createMyGroup();
            // Returning null means onPostExecute and the caller's callback always receive a null
            // userId.
            return null;
          }

          @Override
          public void onPostExecute(Integer userId) {
            super.onPostExecute(userId);
            logInButton.setEnabled(true);
            callback.onPostExecute(userId);
            progressBar.setVisibility(View.GONE);
            // Triggers onDismiss; the flag keeps the login-failed listener from being called after
            // a completed login.
            loginSucceeded = true;
            dismiss();
          }
        };

        // Shows the login buttons again when the login is cancelled or fails
        InitDeviceAppCallerFacebookDialogListener listener = new InitDeviceAppCallerFacebookDialogListener(activity, f, call) {
          @Override
          public void onCancel() {
            progressBar.setVisibility(View.GONE);
            buttonsContainer.setVisibility(View.VISIBLE);
            super.onCancel();
          }

          @Override
          public void onError(DialogError e) {
            progressBar.setVisibility(View.GONE);
            buttonsContainer.setVisibility(View.VISIBLE);
            super.onError(e);
          }

          @Override
          public void onFacebookError(FacebookError e) {
            progressBar.setVisibility(View.GONE);
            buttonsContainer.setVisibility(View.VISIBLE);
            super.onFacebookError(e);
          }
        };

        // authorize
        f.authorize(activity, MPXFacebookManager.FACEBOOK_PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, listener);

      }
    });

    return view;
  }

  /**
   * Subclasses may override this, but the layout must still contain every id looked up in
   * onCreateView, or findViewById returns null and setting the listeners fails.
   */
  protected int getLayoutRes() {
    return R.layout.fb_dialog_fragment;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Runs on every dismissal; the listener is called only when the login did not complete.
    if (onFacebookLoginFailedListener != null && !loginSucceeded) {
      onFacebookLoginFailedListener.OnFacebookLoginFailed();
    }
    super.onDismiss(dialog);
  }

  public void setOnLoginFailedCallback(OnFacebookLoginFailedListener onFacebookLoginFailedListener) {
    this.onFacebookLoginFailedListener = onFacebookLoginFailedListener;
  }

  /**
   * The task reads this field when it runs, so a callback set after a tap still receives that
   * login's events.
   */
  public void setOnLoginCallback(InitDeviceAppCallerFacebookDialogListener.Callback callback) {
    this.callback = callback;
  }
}
