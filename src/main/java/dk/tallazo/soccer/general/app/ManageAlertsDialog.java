/*
 * Builds and fills a dialog for switching alerts on or off for a match and for each of its two
 * teams. One shared instance comes from getDialogFactory. create, for id 20, inflates the layout,
 * keeps the toggle and label views in instance fields and makes the close button dismiss the
 * dialog. prepare then reads a SoccerEvent from the arguments under "soccerevent" and binds the
 * team names, title and three alert toggles. prepare depends on the fields set by create, so
 * create must run first, and the fields always point to the most recently created dialog.
 */
package dk.tallazo.soccer.general.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.c2dm.AlertSettingsEntity;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;

public class ManageAlertsDialog implements DialogFactory {
	/**
	 * Created on the first getDialogFactory call and reused afterwards.
	 */
	private static DialogFactory instance = null;
	Button close;
	ToggleButton match, teamA, teamB;
	TextView teamAName, teamBName;

	private ManageAlertsDialog() {
	}

	public static DialogFactory getDialogFactory() {
		if (instance == null)
			instance = new ManageAlertsDialog();
		return instance;
	}

	@Override
	public void prepare(final Activity caller, final Dialog dialog, Bundle args) {
		SoccerEvent se = (SoccerEvent) args.getSerializable("soccerevent");
		teamAName.setText(se.getHomeName());
		teamBName.setText(se.getAwayName());
		dialog.setTitle(se.getName());

		// Each toggle gets its own alert entity keyed by an id string: the match id with the match
		// type, then the home and away ids with the team type.
		AlertSettingsEntity assett = new AlertSettingsEntity(se.getId()
				.toString(), AlertSettingsEntity.ALERT_TYPE_MATCH, se.getName());
		AlertSettingsEntity.setupAlertToggle(assett, match, caller, null, 0, 0,
				R.id.alerts_match, dialog);

		assett = new AlertSettingsEntity(se.getHomeId().toString(),
				AlertSettingsEntity.ALERT_TYPE_TEAM, se.getHomeName());
		AlertSettingsEntity.setupAlertToggle(assett, teamA, caller, null, 0, 0,
				R.id.alerts_team_a, dialog);

		assett = new AlertSettingsEntity(se.getAwayId().toString(),
				AlertSettingsEntity.ALERT_TYPE_TEAM, se.getAwayName());
		AlertSettingsEntity.setupAlertToggle(assett, teamB, caller, null, 0, 0,
				R.id.alerts_team_b, dialog);

	}

	@Override
	public Dialog create(final Activity caller, int id, Bundle args) {

		Dialog dialog = null;

		switch (id) {
		// Only id 20 builds a dialog; any other id returns null.
		case 20: {
			dialog = new Dialog(caller);

			dialog.setContentView(R.layout.dialog_manage_alerts_teams);
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			close = (Button) dialog
					.findViewById(android.R.id.closeButton);
			match = (ToggleButton) dialog
					.findViewById(R.id.alerts_match);
			teamA = (ToggleButton) dialog
					.findViewById(R.id.alerts_team_a);
			teamB = (ToggleButton) dialog
					.findViewById(R.id.alerts_team_b);
			teamAName = (TextView) dialog
					.findViewById(R.id.manage_alerts_team_a_alerts_prompt);
			teamBName = (TextView) dialog
					.findViewById(R.id.manage_alerts_team_b_alerts_prompt);

			// The listener needs a final reference, and dialog itself is reassigned in this
			// method.
			final Dialog td = dialog;
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					td.dismiss();
				}
			});
			break;
		}
		default:
			dialog = null;
		}

		return dialog;

	}
}
