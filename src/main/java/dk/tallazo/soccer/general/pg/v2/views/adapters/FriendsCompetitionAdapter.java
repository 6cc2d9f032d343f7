/*
 * Shows the friends list for a competition, with its own layout and a holder that adds a
 * new-changes label and a button container. Each time an adapter is built, it moves the stored
 * current-opened time to FRIENDS_SLIPS_LATEST_OPENED_DATE and records now as the current time.
 * Each row with a friend id then compares the friend's last updated betting slip with that
 * previous opening. When the slip is newer, the label is shown.
 */
package dk.tallazo.soccer.general.pg.v2.views.adapters;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.pg.dashboard.activities.DashboardActivity;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.vo.FollowerCandidateDescriptor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FriendsCompetitionAdapter extends FriendsAdapter {
	private static String LOG_TAG = FriendsCompetitionAdapter.class.getSimpleName();

	/**
	 * Static, so every instance and holder reads the same properties object, which is reassigned
	 * by each constructor.
	 */
	protected static Properties props;
	
	public FriendsCompetitionAdapter(Context context, List<FollowerCandidateDescriptor> list){
		super(context, list);
		props = Properties.getDefaultProperties();
		// A value of -1 means the list was never opened. Then any slip dated after the epoch
		// counts as new; for example, slip time 1000 > -1 shows the label.
		Long latestUpdateTime = props.get(DashboardActivity.FRIENDS_SLIPS_CURRENT_OPENED_DATE, -1l);
		LogWrapper.w(LOG_TAG, "FriendsCompetitionAdapter - latestUpdateTime = "+latestUpdateTime);
		// The old current time must be copied before it is overwritten with now; reversed, the
		// latest time would equal now and no slip would ever be marked.
		props.put("FRIENDS_SLIPS_LATEST_OPENED_DATE", latestUpdateTime, true);
		props.put(DashboardActivity.FRIENDS_SLIPS_CURRENT_OPENED_DATE, Long.valueOf(System.currentTimeMillis()), true);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.friends_list_item_competition;
	}
	
	@Override
	protected VH makeViewHolder() {
		return new VHCompetition(context);
	}
	
	public static class VHCompetition extends VH {
		
		private TextView textView3;
		private LinearLayout layout;
		
		public VHCompetition(Context context) {
			super(context);
		}
		
		@Override
		protected void assign(View convertView) {
			super.assign(convertView);
			textView3 = (TextView)convertView.findViewById(R.id.new_slip_text);
			layout = (LinearLayout)convertView.findViewById(R.id.layout_social_buttons);
		}
		
		@Override
		protected int getButtonText() {
			return R.string.look_at_coupon;
		}
		
		
		@Override
		protected void showPokeButton(FollowerCandidateDescriptor socialFriend) {
			setIconVisivility(View.VISIBLE);
			inviteButton.setVisibility(View.INVISIBLE);
			layout.setVisibility(View.VISIBLE);
			if(socialFriend.getId()!=null) {
				pokeButton.setVisibility(View.VISIBLE);
				// The label is hidden first, so a recycled row shows it only when the date check
				// below passes for this friend.
				textView3.setVisibility(View.GONE);
				if(socialFriend.getLastUpdatedBettingSlip()!=null){
					try{
						String serverDateFormat = StandardApplication.getServerString(R.string.server_Date_Format);
						SimpleDateFormat formatter = new SimpleDateFormat(serverDateFormat);
			            Date serverDate = formatter.parse(socialFriend.getLastUpdatedBettingSlip());
			            
			            // Worked case: a slip parsed to 5000 with a previous opening at 4000 gives
			            // a logged diff of 1000, so the label is shown.
			            Long latestUpdateTime = props.get("FRIENDS_SLIPS_LATEST_OPENED_DATE", -1l);
			            LogWrapper.w(LOG_TAG, "diff = "+(serverDate.getTime()-latestUpdateTime));
			            
			            // Mark the slip as changed since the list was last opened
			            if (serverDate.getTime() > latestUpdateTime){
			            	String slipUpdated = StandardApplication.getServerString(R.string.nye_ndringer);
							textView3.setText(slipUpdated);
							textView3.setVisibility(View.VISIBLE);
			            }
					}catch(ParseException ex){
						LogWrapper.e(LOG_TAG, ex.getMessage());
					}
				}
			}else {
				pokeButton.setVisibility(View.INVISIBLE);
				textView3.setVisibility(View.GONE);
			}
		}
		
		@Override
		protected void showInviteButton() {
			setIconVisivility(View.GONE);
			inviteButton.setVisibility(View.VISIBLE);
			// The button container stays INVISIBLE rather than GONE, so it keeps its space, while
			// the poke button and label are removed from layout.
			layout.setVisibility(View.INVISIBLE);
			pokeButton.setVisibility(View.GONE);
			textView3.setVisibility(View.GONE);
		}

		
	}
	
}
