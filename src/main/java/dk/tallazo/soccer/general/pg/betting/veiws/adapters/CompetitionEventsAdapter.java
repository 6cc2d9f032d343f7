/*
 * Renders each BettingSlipSet as a list row with the event's teams, its home, draw and away odds
 * as three buttons, and a status line. getView first resets a possibly recycled row, then wires
 * click listeners that highlight the tapped button and pass its Odd to the OddCallback, then marks
 * the outcome the slip picked. Buttons are enabled only for upcoming events, and only when
 * canPlaceBet allows it. For finished events the row shows the result, an ic_true or ic_false
 * image and a background level on the picked or winning button.
 */
package dk.tallazo.soccer.general.pg.betting.veiws.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.logic.ManagerHolder;
import dk.tallazo.soccer.general.pg.betting.model.entities.BettingSlipSet;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Event;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.entities.Odd;
import dk.tallazo.soccer.general.pg.v2.facebook.logic.MPXFacebookManager;

import java.util.List;

public class CompetitionEventsAdapter extends ArrayAdapter<BettingSlipSet> {

    protected static final String LOG_TAG = CompetitionEventsAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    /**
     * Receives odd taps; when null the buttons still render, but taps change no selection or
     * colour.
     */
    private CompetitionEventsAdapter.OddCallback oddCallback;
    /**
     * Owner of the slips when set, so canPlaceBet allows betting only for the signed-in user with
     * this id; null lets any signed-in user bet.
     */
    private Integer userId;

    public CompetitionEventsAdapter(Context context,
                                    List<BettingSlipSet> objects,
                                    CompetitionEventsAdapter.OddCallback callback, Integer userId) {
        super(context, R.layout.competition__event_list_item, objects);
        oddCallback = callback;
        inflater = LayoutInflater.from(getContext());
        this.userId = userId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no row to reuse; a reused row still carries the previous
        // item's selection, colours, visibility and tags, which the steps below overwrite.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.competition__event_list_item, parent, false);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        final BettingSlipSet bettingSlipSet = getItem(position);
        final Event event = bettingSlipSet.getEvent();

        ImageView matchResult = (ImageView) convertView.findViewById(R.id.bettingslip_match_result);
        TextView firstTeam = (TextView) convertView.findViewById(R.id.textview_team_first);
        firstTeam.setText(event.getHomeName());
        TextView secondTeam = (TextView) convertView.findViewById(R.id.textview_team_second);
        secondTeam.setText(event.getAwayName());
        TextView gameStatus = (TextView) convertView.findViewById(R.id.textview_game_status);
        View progress = convertView.findViewById(android.R.id.progress);
        final TextView oddTextFirst = (TextView) convertView.findViewById(R.id.textview_odd_first);
        final TextView oddTextDraw = (TextView) convertView.findViewById(R.id.textview_odd_draw);
        final TextView oddTextSecond = (TextView) convertView.findViewById(R.id.textview_odd_second);
        final TextView oddFirst = (TextView) convertView.findViewById(R.id.textview_first);
        final TextView oddDraw = (TextView) convertView.findViewById(R.id.textview_draw);
        final TextView oddSecond = (TextView) convertView.findViewById(R.id.textview_second);

        final View oddFirstView = convertView.findViewById(R.id.odd_first);
        final View oddDrawView = convertView.findViewById(R.id.odd_draw);
        final View oddSecondView = convertView.findViewById(R.id.odd_second);

        // reset state
        progress.setVisibility(View.GONE);
        // A recycled row may have its draw button hidden by an earlier tennis event, so all three
        // buttons are made visible before the sport is checked again.
        setButtonsVisibility(oddFirstView, oddDrawView, oddSecondView, View.VISIBLE);
        // Each button is disabled here if its odd is missing or not positive; a valid Odd is
        // stored as the button's tag for the click handlers to read.
        updateTextViewWithOdd(event.getHomeOdd(), oddTextFirst, oddFirstView);
        updateTextViewWithOdd(event.getAwayOdd(), oddTextSecond, oddSecondView);
        updateTextViewWithOdd(event.getDrawOdd(), oddTextDraw, oddDrawView);
        setButtonsTextColor(oddTextFirst, oddTextSecond, oddTextDraw, Color.BLACK);
        setButtonsTextColor(oddFirst, oddSecond, oddDraw, Color.BLACK);

        // oddClick
        oddFirstView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners are set again on every getView call so they capture this position's
                // bettingSlipSet; each selects only its own button, turns its two labels white and
                // the others black, then reports the Odd from the view's tag.
                if (CompetitionEventsAdapter.this.oddCallback != null) {

                    oddFirstView.setSelected(true);
                    oddDrawView.setSelected(false);
                    oddSecondView.setSelected(false);
                    setButtonsTextColor(oddTextFirst, oddTextSecond, oddTextDraw, Color.BLACK);
                    setButtonsTextColor(oddFirst, oddSecond, oddDraw, Color.BLACK);
                    oddTextFirst.setTextColor(Color.WHITE);
                    oddFirst.setTextColor(Color.WHITE);

                    CompetitionEventsAdapter.this.oddCallback.onOddClicked(v, bettingSlipSet, (Odd) v.getTag());
                }
            }
        });
        oddDrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the home button, for the draw outcome.
                if (CompetitionEventsAdapter.this.oddCallback != null) {

                    oddFirstView.setSelected(false);
                    oddDrawView.setSelected(true);
                    oddSecondView.setSelected(false);
                    setButtonsTextColor(oddTextFirst, oddTextSecond, oddTextDraw, Color.BLACK);
                    setButtonsTextColor(oddFirst, oddSecond, oddDraw, Color.BLACK);
                    oddTextDraw.setTextColor(Color.WHITE);
                    oddDraw.setTextColor(Color.WHITE);

                    CompetitionEventsAdapter.this.oddCallback.onOddClicked(v, bettingSlipSet, (Odd) v.getTag());
                }
            }
        });
        oddSecondView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern, for the away outcome.
                if (CompetitionEventsAdapter.this.oddCallback != null) {

                    oddFirstView.setSelected(false);
                    oddDrawView.setSelected(false);
                    oddSecondView.setSelected(true);
                    setButtonsTextColor(oddTextFirst, oddTextSecond, oddTextDraw, Color.BLACK);
                    setButtonsTextColor(oddFirst, oddSecond, oddDraw, Color.BLACK);
                    oddTextSecond.setTextColor(Color.WHITE);
                    oddSecond.setTextColor(Color.WHITE);

                    CompetitionEventsAdapter.this.oddCallback.onOddClicked(v, bettingSlipSet, (Odd) v.getTag());
                }
            }
        });

        // default state
        oddFirstView.setSelected(false);
        oddDrawView.setSelected(false);
        oddSecondView.setSelected(false);
        // All buttons start disabled; only an upcoming event can enable them below, so live and
        // finished rows stay read-only.
        setButtonsEnabling(oddFirstView, oddDrawView, oddSecondView, false);
        // Level 0 is the neutral background; levels 1 and 2 are set only for finished events
        // further down, so a recycled row must be reset here.
        oddFirstView.getBackground().setLevel(0);
        oddDrawView.getBackground().setLevel(0);
        oddSecondView.getBackground().setLevel(0);

        // Tennis has no draw, so its button is hidden; the visibility reset above brings it back
        // for the next item.
        if (event.isTennis()) {
            oddDrawView.setVisibility(View.GONE);
        }

        // Marks the picked outcome: a team id equal to the home id selects the first button, equal
        // to the away id the second, and 0 the draw. Home and away are compared first, so 0 means
        // draw only when neither id is 0. If nothing matches, ourBet stays null and no button is
        // marked.
        View ourBet = null;
        if (Integer.valueOf(bettingSlipSet.getTeamId()).equals(event.getHomeId())) {
            ourBet = oddFirstView;
            oddFirstView.setSelected(true);
            oddTextFirst.setTextColor(Color.WHITE);
            oddFirst.setTextColor(Color.WHITE);
        } else if (Integer.valueOf(bettingSlipSet.getTeamId()).equals(event.getAwayId())) {
            ourBet = oddSecondView;
            oddSecondView.setSelected(true);
            oddTextSecond.setTextColor(Color.WHITE);
            oddSecond.setTextColor(Color.WHITE);
        } else if (bettingSlipSet.getTeamId() == 0) {

            ourBet = oddDrawView;
            oddDrawView.setSelected(true);
            oddTextDraw.setTextColor(Color.WHITE);
            oddDraw.setTextColor(Color.WHITE);
        }

        // An upcoming event shows its start time as day.month.year hours:minutes and enables its
        // buttons as canPlaceBet decides; a live event shows only the live label.
        if (event.isComming()) {
            setButtonsEnabling(oddFirstView, oddDrawView, oddSecondView, canPlaceBet());
            gameStatus.setText(event.getLStartDateFormatted("dd.MM.yy HH:mm"));
        } else if (event.isLive()) {
            gameStatus.setText(SoccerApplication.getServerString(R.string.game_is_live));
        }

        // For a finished event a correct pick gets the ic_true image and level 2 on the picked
        // button; a wrong pick gets ic_false, and the outcome that actually won is selected with
        // level 1.
        if (event.isFinished()) {
            gameStatus.setVisibility(View.VISIBLE);
            gameStatus.setText(SoccerApplication.getServerString(R.string.game_result) + event.getResultText());

            if (event.isThisTeamIdCorrectResult(bettingSlipSet.getTeamId())) {
                matchResult.setImageResource(R.drawable.ic_true);
                if (ourBet != null) {
                    ourBet.getBackground().setLevel(2);
                }
            } else {
                matchResult.setImageResource(R.drawable.ic_false);
                View winBet = null;

                if (event.isHomeWinner()) {
                    winBet = oddFirstView;
                } else if (event.isAwayWinner()) {
                    winBet = oddSecondView;
                } else {
                    winBet = oddDrawView;
                }
                winBet.setSelected(true);
                winBet.getBackground().setLevel(1);
            }
            // Colours are reset so only the winning outcome's labels end up white, whatever was
            // picked; a home pick on an away win leaves the home labels black and turns the away
            // labels white.
            setButtonsTextColor(oddTextFirst, oddTextSecond, oddTextDraw, Color.BLACK);
            setButtonsTextColor(oddFirst, oddSecond, oddDraw, Color.BLACK);
            if (event.isHomeWinner()) {
                oddTextFirst.setTextColor(Color.WHITE);
                oddFirst.setTextColor(Color.WHITE);
            } else if (event.isAwayWinner()) {
                oddTextSecond.setTextColor(Color.WHITE);
                oddSecond.setTextColor(Color.WHITE);
            } else {
                oddTextDraw.setTextColor(Color.WHITE);
                oddDraw.setTextColor(Color.WHITE);
            }

        } else {
            // hide result
            gameStatus.setVisibility(View.VISIBLE);
            // The transparent image clears any result image left on a recycled row.
            matchResult.setImageResource(R.drawable.transparent_pixel);
        }

        return convertView;
    }

    /**
     * Requires a valid session from the social login; with userId set, the signed-in user's social
     * id must also equal it, so userId 42 with signed-in id 7 gives false even with a valid
     * session.
     */
    private boolean canPlaceBet() {
        // check if user logged in
        MPXFacebookManager fm = ManagerHolder.getInstance_2().getMPXFacebookManager();
        boolean sessionValid = MPXFacebookManager.getFacebookInstance().isSessionValid();

        boolean canBet = sessionValid;
        // when the bets belong to a given user, only that user may bet
        if (userId != null) {
            canBet = canBet && (fm.getMyMPXSocialUserId() == userId.intValue());
        }

        return canBet;
    }

    protected void setButtonsEnabling(View oddFirst, View oddDraw, View oddSecond, boolean enabled) {
        oddFirst.setEnabled(enabled);
        oddDraw.setEnabled(enabled);
        oddSecond.setEnabled(enabled);
    }

    protected void setButtonsVisibility(View oddFirst, View oddDraw, View oddSecond, int visibility) {
        oddFirst.setVisibility(visibility);
        oddDraw.setVisibility(visibility);
        oddSecond.setVisibility(visibility);
    }

    protected void setButtonsTextColor(TextView oddFirst,
                                       TextView oddDraw,
                                       TextView oddSecond,
                                       int color) {
        oddFirst.setTextColor(color);
        oddDraw.setTextColor(color);
        oddSecond.setTextColor(color);
    }

    /**
     * Shows a positive odd as its String.valueOf text and stores it as the button's tag; a null or
     * non-positive odd leaves the text empty and disables the button without touching its tag.
     */
    protected void updateTextViewWithOdd(Odd odd, TextView textView, View button) {
        String text = "";
        if (odd != null && odd.getOdds() > 0) {
            text = String.valueOf(odd.getOdds());
            button.setTag(odd);
        } else {
            button.setEnabled(false);
        }
        textView.setText(text);
    }

    /**
     * Receives the tapped button, the row's slip set and the Odd read from that button's tag.
     */
    public interface OddCallback {
        public void onOddClicked(View view, BettingSlipSet bettingSlipSet, Odd odd);
    }
}
