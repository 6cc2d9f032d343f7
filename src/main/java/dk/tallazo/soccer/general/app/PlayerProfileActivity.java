/*
 * Shows a player's profile and per-season statistics. onCreate reads the participant and optional
 * context objects from intent extras keyed by their simple class names, and finishes at once when
 * no participant is given. A PlayerInfoAsyncTask started with the player id returns info entries.
 * These fill in the participant's details and collect season entries into
 * playerInfoItemsWithStats. For the "enetpulse" data source, each kept entry also starts a
 * PlayerStatsAsyncTask whose result is attached to the entry and refreshes the shared adapter.
 * makeItReadable then draws the flag and text fields from the updated participant.
 */
package dk.tallazo.soccer.general.app;

import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.ui.SimpleAsyncFlowGenericDelegate;
import dk.tallazo.android.core.ui.UIUtils;
import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.adapters.PlayerStatsArrayAdapterExpandable;
import dk.tallazo.soccer.general.baseactivities.SoccerActivityABNavigationUp;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;
import dk.tallazo.soccer.general.modules.models.SoccerEvent;
import dk.tallazo.soccer.general.modules.models.TeamParticipant;
import dk.tallazo.soccer.general.modules.models.TopScore;
import dk.tallazo.soccer.general.modules.models.Tournament;
import dk.tallazo.soccer.general.modules.models.TournamentTableRecord;
import dk.tallazo.soccer.general.modules.playerprofile.PlayerInfo;
import dk.tallazo.soccer.general.modules.playerprofile.PlayerInfoAsyncTask;
import dk.tallazo.soccer.general.modules.playerprofile.PlayerInfoList;
import dk.tallazo.soccer.general.modules.playerprofile.PlayerStats;
import dk.tallazo.soccer.general.modules.playerprofile.PlayerStatsAsyncTask;
import dk.tallazo.soccer.general.modules.playerprofile.PlayerStatsList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayerProfileActivity extends SoccerActivityABNavigationUp {

	private static final String TRACKING_ID = "PlayerDetails";
	private static final String TAG = PlayerProfileActivity.class.getSimpleName();
	TeamParticipant teamParticipant;
	private TournamentTableRecord tournamentTableRecord;
	private TextView name;
	private TextView nationality;
	private ImageView flag;
	private TextView dateOfBirth;
	private TextView team;
	private TextView pos;
	private TextView shirtNumber;
	private TextView hight;
	private TextView weight;
	private RequestFactory requestFactory;
	private SoccerApplication application;
	private ImageLoader imageLoader;
	List<PlayerInfo> playerInfoItemsWithStats;
	private Tournament tournament;
	private SoccerEvent soccerEvent;
	private TopScore topScore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_profile);
		// Supplies the country image URL template used by makeItReadable.
		requestFactory = RequestFactoryWithSelector.getInstance_2();

		teamParticipant = (TeamParticipant)getIntent().getSerializableExtra(TeamParticipant.class.getSimpleName());
		application = (SoccerApplication) getApplication();
		imageLoader = application.getImageLoader();
		tournamentTableRecord	= (TournamentTableRecord) getIntent().getSerializableExtra(TournamentTableRecord.class.getSimpleName());
		tournament = (Tournament) getIntent().getSerializableExtra(Tournament.class.getSimpleName());
		soccerEvent = (SoccerEvent) getIntent().getSerializableExtra(SoccerEvent.class.getSimpleName());
		topScore = (TopScore) getIntent().getSerializableExtra(TopScore.class.getSimpleName());

		// Without a participant there is no player to load, so the activity finishes.
		if (teamParticipant != null) {
			flag = (ImageView) findViewById(R.id.teamCountry);
			name = (TextView) findViewById(R.id.name);
			nationality = (TextView) findViewById(R.id.countryName);
			dateOfBirth = (TextView) findViewById(R.id.foundationDate);
			team = (TextView) findViewById(R.id.stadium);
			pos = (TextView) findViewById(R.id.capacity);
			shirtNumber = (TextView) findViewById(R.id.coach);
			hight = (TextView) findViewById(R.id.indexRank);
			weight = (TextView) findViewById(R.id.weight);


			HashMap<String, String> params = new HashMap<String, String>();
			params.put("pId", teamParticipant.getPlayerId().toString());
			if(tournamentTableRecord != null && tournamentTableRecord.getTournament_id() != null){
				params.put("tId",  tournamentTableRecord.getTournament_id().toString());
			}else if(tournament != null){
				params.put("tId",  tournament.getId().toString());
			}else	if(soccerEvent != null){
				params.put("tId",  soccerEvent.getTournamentID().toString());
			} 
			// The adapter below wraps this same list, so entries added here and stats attached
			// later show up through it.
			playerInfoItemsWithStats= new ArrayList<PlayerInfo>();
			PlayerInfoAsyncTask task = new PlayerInfoAsyncTask(this, new SimpleAsyncFlowGenericDelegate<Long, Void, PlayerInfoList>() {
				@Override
				public void onPostExecute(PlayerInfoList playerInfoList) {
					// Created before the loop so each stats callback can notify it once its entry
					// is filled.
					final PlayerStatsArrayAdapterExpandable playerStatsAdapter = new PlayerStatsArrayAdapterExpandable(PlayerProfileActivity.this,
							playerInfoItemsWithStats);
					// With a null result or list, no adapter is set and makeItReadable never runs,
					// so the views keep their layout contents.
					if (playerInfoList != null && playerInfoList.datalist != null) {
						for (final PlayerInfo pi : playerInfoList.datalist) {
							if (pi.getId() != null) {
								// For any source other than enetpulse, the participant takes the
								// player id returned by the info service.
								if(!RequestFactoryWithSelector.getInstance_2().isDataSourceNamed("enetpulse")){
									teamParticipant.setPlayerId(pi.getId());
								}
								// The participant's country is replaced only when the entry
								// carries a name for it.
								String countryName = pi.getCountryName();
								if(countryName != null){
									teamParticipant.setCountry(countryName);
								}
							}
							// A birth date gates copying of weight, height and position; position
							// is copied into both setPosition and setPos.
							if (pi.getDate_of_birth() != null) {
								teamParticipant.setBirthDay(pi.getDate_of_birth());
								teamParticipant.setWeight(pi.getWeight());
								teamParticipant.setHeight(pi.getHeight());
								teamParticipant.setPosition(pi.getPosition());
								teamParticipant.setPos(pi.getPosition());
							}
							// Only entries with a season id are listed; stats are fetched only for
							// enetpulse entries that also have an id.
							if (pi.getEnetSeasonId() != null) {
								if (RequestFactoryWithSelector.getInstance_2().isDataSourceNamed("enetpulse")) {
									if(pi.getId() != null){
										PlayerStatsAsyncTask task = new PlayerStatsAsyncTask(PlayerProfileActivity.this, new SimpleAsyncFlowGenericDelegate<Long, Void, PlayerStatsList>() {
											@Override
											public void onPostExecute(PlayerStatsList res) {
												// Both the stats result and its list are checked.
												if (res != null && res.datalist != null) {
													// Unnamed entries are gathered first and removed
													// after the loop, because removing from the list
													// while iterating it would throw
													// ConcurrentModificationException.
													List<PlayerStats> removalList = new ArrayList<PlayerStats>();
													for (PlayerStats stats : res.datalist) {
														if (stats.getName() == null) { // drop entries without a name
															removalList.add(stats);
														}
													}
													res.datalist.removeAll(removalList);
													// The entry is already in the adapter's list, so
													// notifying is enough to draw the new stats.
													pi.setPlayerstats(res.datalist);
													playerStatsAdapter.notifyDataSetChanged();
												}
											}
										});
										// A TopScore participant sends its participant id as the
										// first argument, any other participant sends its player
										// id; the season entry id is always second.
										if(teamParticipant instanceof TopScore){
											task.execute(((TopScore)teamParticipant).getParticipantId().toString(), pi.getId().toString());
										}else{
											task.execute(teamParticipant.getPlayerId() + "", pi.getId().toString());
										}
									}
								}
								playerInfoItemsWithStats.add(pi);

							}

						}
						// Runs after the loop so the fields merged into teamParticipant are the
						// ones displayed.
						makeItReadable();
						ExpandableListView playerStasList = (ExpandableListView) findViewById(R.id.playerStasList);
						LogWrapper.d(TAG, "playerStasList: " + playerStasList);
						playerStasList.setAdapter(playerStatsAdapter);
						UIUtils.expandAndBlockAllGroupsInExpandableListView(playerStasList);
					}
				}
			});
			task.execute(teamParticipant.getPlayerId().longValue());
		} else {
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		onAnalyticEvent(TRACKING_ID);
	}

	void makeItReadable() {
		// If this template is missing, no image is bound but the text fields are still filled.
		RequestTemplate rq = requestFactory.getRequest("soccer.url.template.country_image");
		HashMap<String, String> params = new HashMap<String, String>();
		Integer countryId = teamParticipant.getCountryId();
		// Country id is taken from the participant, then from topScore, and falls back to 0 with a
		// warning when both are null.
		if(countryId == null){
			if(topScore != null){
				countryId = topScore.getCountryId();
			}
			if(countryId == null){
				countryId = 0;
				LogWrapper.w(TAG, "makeItReadable: unknown countryId (0)");
			}
		}
		params.put("id", countryId.toString());
		// Clears any previous image before the asynchronous bind starts.
		flag.setImageResource(0);
		if (rq != null) {
			try {
				// Both callbacks are empty, so a failed load just leaves the flag blank.
				imageLoader.bind(flag , rq.getURIString(params), new ImageLoader.Callback() {
					@Override
					public void onImageLoaded(ImageView view, String url) {
					}
					@Override
					public void onImageError(ImageView view, String url, Throwable error) {
					}
				});

			} catch (TallazoException e) {
				// Only the flag is skipped on this failure; the text fields below are still set.
				LogWrapper.e(TAG, "can't get url for image");
			}
		}
		name.setText(teamParticipant.getName());
		// Nationality goes through a format argument; the other labels append the value to the
		// resource string.
		nationality.setText(getString(R.string.nationality_, teamParticipant.getCountry()));
		dateOfBirth.setText(getString(R.string.date_of_birth_) + teamParticipant.getBirthDay());
		// The team name comes from the table record, then from topScore. For enetpulse it comes
		// from the participant when it is a TopScore. Otherwise no team
		// text is set.
		if (tournamentTableRecord != null) {
			team.setText(getString(R.string.team_) + tournamentTableRecord.getName());
		}
		else {
			if (topScore != null) {
				team.setText(getString(R.string.team_) + topScore.getTeamName());
			}else if(RequestFactoryWithSelector.getInstance_2().isDataSourceNamed("enetpulse") && teamParticipant instanceof TopScore){
				team.setText(getString(R.string.team_) + ((TopScore)teamParticipant).getTeamName());
			}
		}
		pos.setText(getString(R.string.pos_) + teamParticipant.getPosition());
		// The participant's shirt number wins, then topScore's; if neither exists, the view keeps
		// its layout text.
		Integer shirt_number = teamParticipant.getShirt_number();
		if (shirt_number != null) {
			shirtNumber.setText(getString(R.string.shirt_number_) + shirt_number.toString());
		} else {
			if (topScore != null) {
				Integer topScoreShirtNumber = topScore.getShirt_number();
				if (topScoreShirtNumber != null) {
					shirtNumber.setText(getString(R.string.shirt_number_) + topScoreShirtNumber.toString());
				}
			}
		}
		hight.setText(getString(R.string.hight_) + teamParticipant.getHeight());
		weight.setText(getString(R.string.weight_) + teamParticipant.getWeight());

	}

}
