/*
 * Shows a confirmation after a league is created or friends are invited, and lets the user close
 * the whole flow with one OK. The message names the created league if createdLeagueName is set,
 * otherwise the edited one, and is empty if neither is set. OK dismisses the league dialog that
 * showed this one, then dismisses this dialog, then refreshes the optional IRefreshable.
 */
package dk.tallazo.soccer.general.pg.activities.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Button;

import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.pg.activities.dialogs.IRefreshable;

public class PrivateLeagueSavedDialogFragment extends DialogFragment
{
	private static String LOG_TAG = PrivateLeagueDialogFragment.class.getSimpleName();
	/**
	 * Set only after a create; takes precedence over editedLeagueName when the message is built.
	 */
	private String createdLeagueName;
	private String editedLeagueName;
	private PrivateLeagueDialogFragment privateLeagueDialogFragment;
    private Button buttonClose;
    private IRefreshable iRefreshable;
	
	/**
	 * Meant for a create (createdLeagueName set) or an add (editedLeagueName set). The two
	 * references are kept in fields and not saved, so onCreate recovers them after re-creation.
	 */
	public PrivateLeagueSavedDialogFragment(String createdLeagueName, String editedLeagueName, PrivateLeagueDialogFragment privateLeagueDialogFragment, IRefreshable iRefreshable) 
    {
		super();
		this.createdLeagueName = createdLeagueName;
		this.editedLeagueName = editedLeagueName;
		this.privateLeagueDialogFragment = privateLeagueDialogFragment;
		this.iRefreshable = iRefreshable;
	}

	public PrivateLeagueSavedDialogFragment()
    {
		super();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
    {
		super.onSaveInstanceState(outState);
		// Only the names go into the bundle; the fragment references are found again through the
		// parent fragment chain.
		outState.putString("createdLeagueName", createdLeagueName);
		outState.putString("editedLeagueName", editedLeagueName);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null){
			createdLeagueName = savedInstanceState.getString("createdLeagueName");
			editedLeagueName = savedInstanceState.getString("editedLeagueName");
			// The league dialog shows this one in its child fragment manager.
			privateLeagueDialogFragment = (PrivateLeagueDialogFragment) getParentFragment();
			// A create started from the leagues dialog refreshes it, as before the restore.
			if (privateLeagueDialogFragment.getParentFragment() instanceof IRefreshable) {
				iRefreshable = (IRefreshable) privateLeagueDialogFragment.getParentFragment();
			}
		}
	}	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
		 // Use the Builder class for convenient dialog construction
		String message = "";
		if (createdLeagueName != null){
			 message = getString(R.string.your_league_) + createdLeagueName + getString(R.string._is_now_created_and_friends_invited_);
		}else if (editedLeagueName != null){
			 message = getString(R.string.friends_invited_to_the_league_)+editedLeagueName;
		}
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setMessage(message)
	           .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   // Closing the league dialog first means the user returns past both dialogs.
	            	   if (privateLeagueDialogFragment != null){
	            		   privateLeagueDialogFragment.dismiss();
	            	   }
	            	   dismiss();
	            	   // Refreshes last, after both dialogs are dismissed; it runs only for a
	            	   // create started from a refreshable parent.
	            	   if (iRefreshable != null){
	            		   iRefreshable.refresh();
	            	   }
	                   
	               }
	           });
	    // Create the AlertDialog object and return it
	    return builder.create();
    }
	}
