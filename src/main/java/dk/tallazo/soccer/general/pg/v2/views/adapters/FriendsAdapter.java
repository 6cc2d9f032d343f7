/*
 * Binds a list of FollowerCandidateDescriptor entries to list rows, one row per friend. getView
 * inflates a row only when it gets no recycled view, and lets a VH look up the child views and
 * store itself as the row's tag. It then calls update on that tag for every bind. update fills in
 * the name, picture and extra text, then picks a control. A friend with no user id gets a toggle
 * that opens a wall post inviting them. Otherwise a poke button appears, which for an inactive
 * friend opens a wall post and sends an alert in the background. Subclasses reshape the row
 * through getLayoutId, makeViewHolder and the VH hooks.
 */
package dk.tallazo.soccer.general.pg.v2.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.logic.ManagerHolder;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.vo.FollowerCandidateDescriptor;
import dk.tallazo.soccer.general.pg.v2.facebook.helpers.FacebookFeedDialogHelper;
import dk.tallazo.soccer.general.pg.v2.facebook.logic.MPXFacebookManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FriendsAdapter extends BaseAdapter {
	private static String LOG_TAG = FriendsAdapter.class.getSimpleName();

	protected List<FollowerCandidateDescriptor> list;
	protected Context context;
	protected LayoutInflater inflater;
	/**
	 * These strings are read from the server strings once, when the class is initialised, so every
	 * adapter instance shares the same values.
	 */
	protected static final String inviteText =
		SoccerApplication.getServerString(R.string.facebook_invite_friend);
	protected static String placeTemplate = SoccerApplication.getServerString(R.string.md_social_place_format);
	protected static String votingRateTemplate = SoccerApplication.getServerString(R.string.md_social_voting_rate_format);

	/**
	 * The list is kept by reference, so positions in getView, getItem and getCount always follow
	 * the caller's current list.
	 */
	public FriendsAdapter(Context context,
			List<FollowerCandidateDescriptor> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		final Object socialFriend = getItem(position);
		// Only a freshly inflated row needs a holder; a recycled row already carries one in its
		// tag, set by assign, which the cast below relies on.
		if(convertView == null) {
			convertView = inflater.inflate(getLayoutId(), parent, false);
			makeViewHolder().assign(convertView);
		}
		final VH vh = (VH)convertView.getTag();
		vh.update(socialFriend);
		return convertView;
	}
	
	/**
	 * Override this to change the layout resource for the row. 
	 */
	protected int getLayoutId() {
		return R.layout.friends_list_item;
	}
	
	/**
	 * Override this to change the view holder for the row. 
	 */
	protected VH makeViewHolder() {
		return new VH(context);
	}
	
	@Override
	public long getItemId(int position) {
		// Two friends whose ids share a hash code get the same item id, and a null id throws
		// NullPointerException here.
		return list.get(position).getId().hashCode();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Each bind creates a new listener tied to one friend's id, so a recycled row never posts to
	 * the friend it showed before.
	 */
	public final static class InviteOnCheckedChangeListenerImplementation implements OnCheckedChangeListener {
		private Context context;
		
		final String socialFriendId;
		
		private InviteOnCheckedChangeListenerImplementation(Context context, String socialFriendId) {
			this.context = context;
			this.socialFriendId = socialFriendId;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
				// Forces the toggle back to checked whatever the new state is, so a tap can never
				// leave it unchecked, and opens the wall post dialog on every change.
				buttonView.setChecked(true);
				String imgurl = StandardApplication.getServerString(R.string.postOnWall_image_link);
				String appurl = StandardApplication.getServerString(R.string.postOnWall_app_link);
				String text = StandardApplication.getServerString(R.string.postOnWall_text_invite);
				String title = StandardApplication.getServerString(R.string.postOnWall_app_name);
				String subTitle = StandardApplication.getServerString(R.string.postOnWall_app_subtitle);
				FacebookFeedDialogHelper.postToFriendWall(context, socialFriendId,
						title,
						subTitle,
						text,
						appurl,
						imgurl);
		}
		
	}
	
	/**
	 * View Holder Pattern
	 */
	public static class VH {
		protected TextView textView1;
		protected TextView textView2;
		protected TextView nameTextView;
		protected ImageView imageView;
		protected ToggleButton inviteButton;
		protected Button pokeButton;
		protected Context context;
		protected ImageView icon;
		
		public VH(Context context) {
			this.context = context;
		}
		
		/**
		 * Must run once per inflated row before update; setTag is what lets getView find this
		 * holder again when the row is recycled.
		 */
		protected void assign(View convertView) {
			textView1 = (TextView) convertView.findViewById(R.id.textView1);
			textView2 = (TextView) convertView.findViewById(R.id.textView2);
			nameTextView = (TextView) convertView.findViewById(R.id.social_name);
			imageView = (ImageView) convertView.findViewById(R.id.social_pic);
			icon = (ImageView)convertView.findViewById(android.R.id.icon1);
			inviteButton = (ToggleButton) convertView.findViewById(R.id.friend_invite);
			pokeButton = (Button) convertView.findViewById(R.id.friend_follow);
			convertView.setTag(this);
		}
		
		 protected void update(Object object) {
			// Any item that is not a FollowerCandidateDescriptor makes this cast throw
			// ClassCastException.
			final FollowerCandidateDescriptor socialFriend = (FollowerCandidateDescriptor)object;
			nameTextView.setText(socialFriend.getName());

			updateExtraText(socialFriend);

			// Resets to the placeholder first so a recycled row does not show the previous
			// friend's picture while the new one loads.
			imageView.setImageResource(R.drawable.no_picture);
			SoccerApplication.loadImage(imageView, socialFriend.getPicture());
			
			inviteButton.setOnCheckedChangeListener(null);	//avoid the listener to be called 
			// The new listener is attached only further down, after the poke button is set up, so
			// this state change reaches no listener at all.
			inviteButton.setChecked(socialFriend.isFollowed());
			
			// Set the Poke button text and background according to whether the
			// friend is active or not
			final int resid;
			final int resBackgroundid;
			// An inactive friend gets the poke label in white on the poke background. An active
			// friend gets getButtonText in black on a transparent pixel, so subclasses can change
			// only the active label.
			if (!socialFriend.isActive()) {
				resid = R.string.prik;
				pokeButton.setTextColor(Color.WHITE);
				resBackgroundid = R.drawable.prik_bt;
			} else {
				resid = getButtonText();
				pokeButton.setTextColor(Color.BLACK);
				resBackgroundid = R.drawable.transparent_pixel;
			}
			pokeButton.setText(resid);
			pokeButton.setBackgroundResource(resBackgroundid);
			
			inviteButton.setOnCheckedChangeListener(new InviteOnCheckedChangeListenerImplementation(context, socialFriend.getId()));
			pokeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks on an active friend's button do nothing. For an inactive friend the
					// button is blanked, and stays blank until the next update restores its text
					// and background from isActive.
					if (!socialFriend.isActive()) {
						pokeButton.setText("");
						pokeButton.setBackgroundResource(0);
						
						MPXFacebookManager manager = ManagerHolder.getInstance_2().getMPXFacebookManager();
						String fromName = manager.getMySocialName();
						
						String imgurl = StandardApplication.getServerString(R.string.postOnWall_image_link);
						String appurl = StandardApplication.getServerString(R.string.postOnWall_app_link);
				
						String textPattern = StandardApplication.getServerString(R.string.postOnWall_text_poke);
						// The poke text pattern is filled with the user's own social name, so the
						// post says who poked.
						String text = String.format(textPattern, fromName);
						
						String title = StandardApplication.getServerString(R.string.postOnWall_app_name);
						String subTitle = StandardApplication.getServerString(R.string.postOnWall_app_subtitle);
				
						FacebookFeedDialogHelper.postToFriendWall(context, socialFriend.getId(), 
								title, subTitle, text, 
								appurl, imgurl);
						
						// Send the alert to the friend in the background
						AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								String alertText = StandardApplication.getServerString(R.string.postOnWall_text_alert);
								
								MPXFacebookManager manager = ManagerHolder.getInstance_2().getMPXFacebookManager();
								manager.publishSocialAppAlert(socialFriend.getId(), alertText);
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
							}
							
						};
						// The alert is published off the UI thread, and nothing happens when it
						// completes; it runs in addition to the dialog opened just above.
						task.execute();
					}
				}
			});
			// The user id alone decides between invite and poke controls, while the friend's id
			// decides below whether the poke button shows.
			if(socialFriend.getUserId()==null){		//The friend has no account
				showInviteButton();
			}else {	//The friend has an account
				showPokeButton(socialFriend);
			}
		}

		protected void showPokeButton(FollowerCandidateDescriptor socialFriend) {
			setIconVisivility(View.VISIBLE);
			// INVISIBLE keeps the invite toggle's space in the row, so the layout does not shift
			// between the two modes.
			inviteButton.setVisibility(View.INVISIBLE);
			if(socialFriend.getId()!=null) {
				pokeButton.setVisibility(View.VISIBLE);
			}else {
				pokeButton.setVisibility(View.INVISIBLE);
			}
		}

		protected void showInviteButton() {
			// The icon is removed from layout for invitees but only shown again through
			// showPokeButton, so both paths must set it for recycled rows.
			setIconVisivility(View.GONE);
			inviteButton.setVisibility(View.VISIBLE);
			pokeButton.setVisibility(View.INVISIBLE);
		}

		/**
		 * Override this in derived classes to change the text of the poke button 
		 */ 
		protected int getButtonText() {
			return R.string.look_at_coupon;
		}

		protected void setIconVisivility(int value){
			if(icon!=null) icon.setVisibility(value);
		}

		protected void updateExtraText(
				FollowerCandidateDescriptor socialFriend) {
			// Parses the friend's last update date with the server format in the US locale and
			// re-formats it with the fixed pattern in the default locale. The label text is then
			// prefixed to the result.
			if(socialFriend.getUserId()!=null){	//The friend has an account
				try {
					String latestUpdate = StandardApplication.getServerString(R.string.latest_update_);
					String otherServerDateFormat = StandardApplication.getServerString(R.string.otherServerDateFormat);
					String fixedDateFormat = StandardApplication.getServerString(R.string.yy_mm_dd);
					SimpleDateFormat formatter = new SimpleDateFormat(otherServerDateFormat, Locale.US);
					SimpleDateFormat formatter_fixed = new SimpleDateFormat(fixedDateFormat);
					Date serverDate = formatter.parse(socialFriend.getFriend().getLastUpdateDate());
					String fixedDate = formatter_fixed.format(serverDate);
					LogWrapper.w(LOG_TAG, "serverDate.getTime() = "+serverDate.getTime());
					textView1.setText(latestUpdate+fixedDate);
				} catch (ParseException e) {
					LogWrapper.e(LOG_TAG, e.getLocalizedMessage());	
				}
				textView2.setText("");
			}else {		//The friend has no account
				textView1.setText("");
				textView2.setText("");
			}
		}

	}
	
}
