/*
 * Builds a click listener that sends the user's vote result as plain text through the system share
 * chooser.
 */
package dk.tallazo.soccer.general.voting;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import dk.tallazo.soccer.general.R;

/**
 * Shares the user's vote for a match as text through the apps that take it.
 */
public class VotesSharing {

	/**
	 * @param percent share of the fans that voted as the user did
	 * @param teamIVotedFor the team the user voted for, null for a draw
	 */
	public static View.OnClickListener getShareButtonController(final int percent, final String teamIVotedFor,
			final String homeName, final String awayName, final Context context) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null team means the user voted for a draw, so the draw button's label is used
				// as the outcome.
				String outcome = teamIVotedFor != null ? teamIVotedFor : context.getString(R.string.voteButton_Draw);
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT,
						context.getString(R.string.vote_share_text, homeName, awayName, outcome, percent));
				// A null title leaves the chooser with its default heading.
				context.startActivity(Intent.createChooser(share, null));
			}
		};
	}
}
