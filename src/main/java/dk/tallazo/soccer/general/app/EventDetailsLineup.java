/*
 * Shows a match lineup for one event. update starts a LineupAsyncTask for the event id and fills
 * the team names and logos at once; when the task posts its LineupScreenDataBundle, fillLineup
 * checks that both teams have at least 11 entries and builds each team's pitch with
 * fillTeamContainer. fillTeamContainer sorts players by pos, groups them by type into rows drawn
 * by fillPlayersRow, and returns a defenders-midfielders-attackers string. Two selector views
 * switch a ViewFlipper between child 0 (home) and child 1 (away) and swap the black and gray
 * styles of the team labels.
 */
package dk.tallazo.soccer.general.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.imageloader.ImageLoader;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.ui.SimpleAsyncFlowGenericDelegate;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.lineup.LineupAsyncTask;
import dk.tallazo.soccer.general.lineup.LineupEntity;
import dk.tallazo.soccer.general.lineup.LineupResponse;
import dk.tallazo.soccer.general.lineup.LineupScreenDataBundle;
import dk.tallazo.soccer.general.lineup.PlayerWithItsIncidents;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;
import dk.tallazo.soccer.general.modules.models.EventIncidents;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class EventDetailsLineup {

	private static final String TAG = EventDetailsLineup.class.getSimpleName();

	private final View root;
	private final Activity activity;

	/**
	 * activity and root are assigned before update runs, because update reads both of them right
	 * away.
	 */
	public EventDetailsLineup(final Activity activity, View root, SoccerEvent event) {

		this.activity = activity;
		this.root = root;
		update(event);
	}

	/**
	 * The lineup request starts first, but the header (names and logos) is filled at once, while
	 * the pitch is filled later from the task callback; getId, getHomeId and getAwayId are
	 * dereferenced, so they must be non-null.
	 */
	public void update(SoccerEvent event) {
		LineupAsyncTask lineupTask = new LineupAsyncTask(
			activity, new SimpleAsyncFlowGenericDelegate<Void, Void, LineupScreenDataBundle>() {

				@Override
				public void onPostExecute(LineupScreenDataBundle results) {
					// results may be null here; fillLineup handles that by showing the empty view.
					fillLineup(results);
				}
			}, event.getId().intValue()
		);
		lineupTask.execute();

		LogWrapper.d(TAG, "started lineupTask with id =  " + event.getId());

		ImageView homeLogo = (ImageView)root.findViewById(R.id.homeTeamLogo);
		ImageView awayLogo = (ImageView)root.findViewById(R.id.awayTeamLogo);

		TextView homeName = (TextView) root.findViewById(R.id.homeTeamName);
		TextView awayName = (TextView) root.findViewById(R.id.awayTeamName);

		homeName.setText(event.getHomeName());
		awayName.setText(event.getAwayName());

		loadTeamLogo(homeLogo, event.getHomeId().toString());
		loadTeamLogo(awayLogo, event.getAwayId().toString());

	}


	/**
	 * Both lists need at least 11 entries, or only the empty view is shown; for example, home 11
	 * and away 10 makes the empty view VISIBLE and returns without filling the flipper or wiring
	 * the buttons.
	 */
	public void fillLineup(LineupScreenDataBundle results) {
		if (results != null && (results.lineupHome != null
				&& results.lineupHome.datalist != null
				&& results.lineupHome.datalist.size() >= 11
			)
			&& (results.lineupAway != null
				&& results.lineupAway.datalist != null
				&& results.lineupAway.datalist.size() >= 11
			)
		)
		{
			root.findViewById(android.R.id.empty).setVisibility(View.INVISIBLE);
		}
		else
		{
			root.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			return;
		}

		// get(0) stays in range because the check above guarantees at least 11 entries.
		LogWrapper.d(TAG, "results.lineupHome[0].name: " + results.lineupHome.datalist.get(0).name);

		String formation;
		TextView homeFormation = (TextView) root.findViewById(R.id.homeTeamFormation);
		TextView awayFormation = (TextView) root.findViewById(R.id.awayTeamFormation);

		TextView homeName = (TextView) root.findViewById(R.id.homeTeamName);
		TextView awayName = (TextView) root.findViewById(R.id.awayTeamName);

		final ViewFlipper teamFlipper = (ViewFlipper) root.findViewById(R.id.teamFlipper);
		View homeContainer = teamFlipper.findViewById(R.id.teamHomeContainer);
		View awayContainer = teamFlipper.findViewById(R.id.teamAwayContainer);

		// The shared formation variable holds each team's result in turn, for example "4-4-2";
		// home players get the red shirt drawable and away players the blue one.
		formation = fillTeamContainer(homeContainer, results.lineupHome, results.incidents, R.drawable.ic_pitch_red_shirt);
		homeFormation.setText(formation);
		formation = fillTeamContainer(awayContainer, results.lineupAway, results.incidents, R.drawable.ic_pitch_blue_shirt);
		awayFormation.setText(formation);
		// The empty view was set INVISIBLE above and is now GONE, so it no longer takes layout
		// space once the flipper is shown.
		root.findViewById(android.R.id.empty).setVisibility(View.GONE);
		teamFlipper.setVisibility(View.VISIBLE);

		View buttonHome = root.findViewById(R.id.lineup_selector_home);
		View buttonAway = root.findViewById(R.id.lineup_selector_away);

		// The labels start with home black and away gray, the same styles the home button sets
		// when child 0 is shown.
		homeFormation.setTextAppearance(activity,
			R.style.textTeamBlack);
		homeName.setTextAppearance(activity,
			R.style.textTeamBlack);
		awayFormation.setTextAppearance(activity,
			R.style.textTeamGray);
		awayName.setTextAppearance(activity,
			R.style.textTeamGray);

		buttonHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The switch only runs when the other team is showing, so tapping the active
				// team's button does not replay the animation or restyle the labels.
				if (teamFlipper.getDisplayedChild() != 0) {
					// The animations are set before setDisplayedChild, so the flipper slides the
					// views in the direction matching the button.
					teamFlipper.setInAnimation(activity, R.anim.slide_in_left);
					teamFlipper.setOutAnimation(activity, R.anim.slide_out_right);
					teamFlipper.setDisplayedChild(0);
					homeFormation.setTextAppearance(activity,
						R.style.textTeamBlack);
					homeName.setTextAppearance(activity,
						R.style.textTeamBlack);
					awayFormation.setTextAppearance(activity,
						R.style.textTeamGray);
					awayName.setTextAppearance(activity,
						R.style.textTeamGray);
				}
			}
		});

		buttonAway.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the home handler: slide directions and black/gray styles are reversed
				// for child 1.
				if (teamFlipper.getDisplayedChild() != 1) {
					teamFlipper.setInAnimation(activity, R.anim.slide_in_right);
					teamFlipper.setOutAnimation(activity, R.anim.slide_out_left);
					teamFlipper.setDisplayedChild(1);
					awayFormation.setTextAppearance(activity,
						R.style.textTeamBlack);
					awayName.setTextAppearance(activity,
						R.style.textTeamBlack);
					homeFormation.setTextAppearance(activity,
						R.style.textTeamGray);
					homeName.setTextAppearance(activity,
						R.style.textTeamGray);
				}
			}
		});
	}

	/**
	 * The URL comes from the mid-size team logo template with the club id as "id"; with no
	 * template nothing is loaded, and a failure to build the URL is only logged, leaving the
	 * ImageView unchanged.
	 */
	private void loadTeamLogo(final ImageView teamLogo, final String clubId) {

		ImageLoader imageLoader = SoccerApplication.getInstance(activity).getImageLoader();
		RequestTemplate requestTemplate = RequestFactoryWithSelector.getInstance_2().getRequest("soccer.url.template.team_logo.mid");
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("id", clubId);
		if (requestTemplate != null)
			try {
				imageLoader.bind(teamLogo, requestTemplate.getURIString(params), new ImageLoader.Callback() {
					public void onImageLoaded(ImageView imgView, String uri) {
					}
					public void onImageError(ImageView imgView, String uri, Throwable error) {
					}
				});
			} catch (TallazoException e) {
				LogWrapper.e(TAG, "can't get url for image");
			}
	}

	/**
	 * Returns the formation string and fills the four rows and the substitutes button found under
	 * rootView; drawable is passed on to every player view as the shirt-number background.
	 */
	protected String fillTeamContainer(View rootView, LineupResponse lineup, EventIncidents incidents, int drawable) {
		/**
		 *         1 goalkeeper
		 *         2 defender
		 *         3 midfield
		 *         4 attacker
		 *         5 substitute
		 */
		List<PlayerWithItsIncidents> goalkeepersList = new ArrayList<PlayerWithItsIncidents>();
		List<PlayerWithItsIncidents> defendersList = new ArrayList<PlayerWithItsIncidents>();
		List<PlayerWithItsIncidents> middlesList = new ArrayList<PlayerWithItsIncidents>();
		List<PlayerWithItsIncidents> attackersList = new ArrayList<PlayerWithItsIncidents>();
		List<PlayerWithItsIncidents> subsList = new ArrayList<PlayerWithItsIncidents>();

		LinearLayout goalkeeper, defenders, middles, attackers;
		goalkeeper	= (LinearLayout) rootView.findViewById(R.id.LineupGoalKeeperRow);
		defenders	= (LinearLayout) rootView.findViewById(R.id.LineupDefenceRow);
		middles 	= (LinearLayout) rootView.findViewById(R.id.LineupMidRow);
		attackers 	= (LinearLayout) rootView.findViewById(R.id.LineupAttRow);

		// The sort is done in place on the response's own list, ordering players by ascending pos,
		// so each row keeps that order.
		Collections.sort(lineup.datalist, new Comparator<LineupEntity>() {

			@Override
			public int compare(LineupEntity obj1, LineupEntity obj2) {
				return obj1.pos - obj2.pos;
			}
		});

		for (LineupEntity _player : lineup.datalist) {
			// Each player is wrapped with the match incidents, and the wrapper's lineup_typeFK
			// decides which list it joins.
			PlayerWithItsIncidents playerWithIncidents = new PlayerWithItsIncidents(_player, incidents, drawable);
			switch (playerWithIncidents.lineup_typeFK)
			{
				case LineupEntity.TYPEFK_GOALKEEPER:
					goalkeepersList.add(playerWithIncidents);
					break;
				case LineupEntity.TYPEFK_DEFFENDER:
					defendersList.add(playerWithIncidents);
					break;
				case LineupEntity.TYPEFK_MIDDLEFIELDER:
					middlesList.add(playerWithIncidents);
					break;
				case LineupEntity.TYPEFK_STRIKER:
					attackersList.add(playerWithIncidents);
					break;
				case LineupEntity.TYPEFK_SUBSTITUTE:
					subsList.add(playerWithIncidents);
					break;
				// Players with any other type appear in no row, are not counted in the formation,
				// and are not offered as substitutes.
				default:
					//nothing to do
					break;
			}
		}

		// The goalkeeper count is drawn on the pitch but is left out of the returned formation
		// string.
		fillPlayersRow(goalkeepersList, goalkeeper, drawable);
		fillPlayersRow(defendersList, defenders, drawable);
		fillPlayersRow(middlesList, middles, drawable);
		fillPlayersRow(attackersList, attackers, drawable);

		// The substitutes are captured once in this Bundle; the button's listener reuses the same
		// list on every click.
		final Bundle args =  new Bundle();
		args.putSerializable("players", (Serializable) subsList);

		Button subsButton   = (Button) rootView.findViewById(R.id.SubsButton);
		subsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dialog id of the substitutes list
				activity.showDialog(21, args);
			}
		});
		// The button is made visible only after the container has been filled, so it never opens
		// an empty list before the lineup arrives.
		subsButton.setVisibility(View.VISIBLE);

		// Counts come straight from the grouped lists; for example, 4 defenders, 3 midfielders and
		// 3 attackers give "4-3-3".
		return String.format("%d-%d-%d", defendersList.size(), middlesList.size(), attackersList.size());
	}

	/**
	 * Builds one row of players. The row is cleared first, so filling it again replaces its
	 * players instead of adding to them; an empty list leaves the row empty.
	 */
	public void fillPlayersRow(List<PlayerWithItsIncidents> playersList, LinearLayout viewGroup, int drawable) {

		LayoutInflater inflater = LayoutInflater.from(activity);
		viewGroup.removeAllViews();

		for (PlayerWithItsIncidents player : playersList) {
			LogWrapper.d(TAG, String.format("%s: %d", player.name, player.pos));
			// A new lineup_player view is inflated for each player, with no parent, and is
			// attached later through addView.
			ViewGroup playerLayout = (ViewGroup) inflater.inflate(R.layout.lineup_player, null);

			TextView playerNumber = (TextView) playerLayout.findViewById(R.id.LineupPlayerNumber);
			TextView playerName = (TextView) playerLayout.findViewById(R.id.LineupPlayerName);
			ImageView leftPitchIco = (ImageView) playerLayout.findViewById(R.id.pitch_icon_left);
			ImageView rightPitchIco = (ImageView) playerLayout.findViewById(R.id.pitch_icon_right);
			ImageView switchPitchIco = (ImageView) playerLayout.findViewById(R.id.switch_pitch);

			TextView goals = (TextView) playerLayout.findViewById(R.id.Goals);

			//clean up icons
			leftPitchIco.setImageDrawable(null);
			// All three icons are cleared so that only the icons set by setPlayerIncidentIcons for
			// this player are shown.
			rightPitchIco.setImageDrawable(null);
			switchPitchIco.setImageDrawable(null);

			playerNumber.setBackgroundResource(drawable);

			playerNumber.setText(String.valueOf(player.shirt_number));
			playerName.setText(player.name);

			// This static helper sets the incident icons and the goals text from the player's
			// incidents.
			PlayerWithItsIncidents.setPlayerIncidentIcons(player.incidents, leftPitchIco, rightPitchIco, switchPitchIco, goals);

			// Each player's weight is 1/size, so a row shares its width equally; for example, 4
			// defenders get 0.25 each.
			viewGroup.addView(playerLayout,	new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,	LinearLayout.LayoutParams.WRAP_CONTENT,
				(float) (1.0 / playersList.size())));
		}
	}
}
