/*
 * Shows a dialog where the user picks friends either to create a private league or to invite more
 * friends to an existing one (edit mode, when socialGroup is set). In onCreate a loader fetches
 * the friend list, and updateScreen sorts it into an expandable list grouped by the first letter
 * of each name. Each child row's checkbox adds or removes an id in friendsSet. The create button
 * joins the selected ids into a comma string and starts either the create loader or the
 * add-to-group loader. On success, those loaders post to friends' walls and show
 * PrivateLeagueSavedDialogFragment as a child dialog.
 */
package dk.tallazo.soccer.general.pg.activities.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.ui.UIUtils;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.pg.activities.async.AsyncAddToGroupLoader;
import dk.tallazo.soccer.general.pg.activities.async.AsyncCreateGroupLoader;
import dk.tallazo.soccer.general.pg.activities.async.FriendListAsyncTaskLoader;
import dk.tallazo.soccer.general.pg.activities.dialogs.IRefreshable;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.vo.FollowerCandidateDescriptor;
import dk.tallazo.soccer.general.pg.sportplatform.core.views.adapters.ViewHolderExpandableListAdapter;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialGroup;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialGroupMember;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialUserPredictionInfo;
import dk.tallazo.soccer.general.pg.v2.facebook.helpers.FacebookFeedDialogHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PrivateLeagueDialogFragment extends DialogFragment 
{
    /**
     * Holds the league name typed in create mode; hidden in edit mode.
     */
    private EditText groupNameView;
    /**
     * Set by the create button handler and read later by NewGroupAsyncTaskCallbacks to name the
     * league in the confirmation dialog.
     */
    private String groupName;
	private static String LOG_TAG = PrivateLeagueDialogFragment.class.getSimpleName();
	private Button createLeague;
    private ImageButton buttonClose;
	private TextView hintAddMoreFriends;
	private LinearLayout groupNameLayout;
	private TextView leagueNameTitle;
	private IRefreshable iRefreshable;
	
	//data for create or edit
	SocialGroup socialGroup;
	/**
	 * Current members of the edited league. Only members whose state is "accepted" are used, to
	 * pre-check and lock their rows and to leave them out of the invite string.
	 */
	private List<SocialGroupMember> fullGroups;
	
	FriendListAsyncTaskCallbacks loadFriendsAsyncTaskCallbacks = new FriendListAsyncTaskCallbacks();
	NewGroupAsyncTaskCallbacks newGroupAsyncTaskCallbacks = new NewGroupAsyncTaskCallbacks();
	AddToGroupAsyncTaskCallbacks addToGroupAsyncTaskCallbacks = new AddToGroupAsyncTaskCallbacks();
	/**
	 * Adding this instance's hashCode to the class-name hash gives each dialog instance its own
	 * loader ids in the activity's shared LoaderManager; int overflow simply wraps.
	 */
	int ADD_TO_GROUP_LOADER_ID = AddToGroupAsyncTaskCallbacks.class.getCanonicalName().hashCode() + this.hashCode();
    int LOAD_FRIENDS_LOADER_ID = FriendListAsyncTaskCallbacks.class.getCanonicalName().hashCode() + this.hashCode();
    int NEW_GROUP_LOADER_ID = NewGroupAsyncTaskCallbacks.class.getCanonicalName().hashCode() + this.hashCode();
	
	/**
	 * Raw result of the friends loader, replaced wholesale on each non-empty load and copied into
	 * pageUIVOs.friends by updateScreen.
	 */
	List<FollowerCandidateDescriptor> friends = new ArrayList<FollowerCandidateDescriptor>();
    /**
     * Social user ids currently checked. It is rebuilt in updateScreen, so earlier ticks are lost
     * when the list reloads; in edit mode it then holds the accepted members.
     */
    Set<String> friendsSet;
    
    /**
     * View state of the friend list. groups and children are parallel lists: children.get(i) holds
     * the rows shown under header groups.get(i), and the adapter reads both lists directly.
     */
    static class PageUIVO
    {
        ViewHolderExpandableListAdapter<String, SocialUserPredictionInfo> adapter;

        TextView emptyView;
        ExpandableListView listView;
    	ArrayList<List<SocialUserPredictionInfo>> children = new ArrayList<List<SocialUserPredictionInfo>>();
    	ArrayList<String> groups = new ArrayList<String>();
        List<FollowerCandidateDescriptor> friends;
        
        void checkIsEmptyView()
        {
        	// Skips the work before onCreateView has bound the views.
        	if (listView == null || emptyView == null) return;
     	    if(progress != null){
            	progress.setVisibility(View.INVISIBLE);
            }
        	// Decides visibility from the sorted copy in friends, not from the adapter's lists.
        	if (friends.size() == 0){
        		listView.setVisibility(View.GONE);
        		emptyView.setVisibility(View.VISIBLE);
        	}else{
        		emptyView.setVisibility(View.GONE);
        		listView.setVisibility(View.VISIBLE);
        	}
        }
        
        private ProgressBar progress;
    }
    
    PageUIVO pageUIVOs = new PageUIVO();

	/**
	 * Arguments here are kept in fields. When the system re-creates the fragment, only the empty
	 * constructor runs; socialGroup and fullGroups come back from the saved state, and the leagues
	 * dialog that showed it is again the refresh target.
	 */
	public PrivateLeagueDialogFragment(IRefreshable iRefreshable) 
    {
		this();
		this.iRefreshable = iRefreshable;
	}

	public PrivateLeagueDialogFragment() 
    {
		// Empty constructor required for DialogFragment
		super();
		// The copy list must exist before any load finishes, because updateScreen clears it.
		pageUIVOs.friends = new ArrayList<FollowerCandidateDescriptor>();
	}

	public PrivateLeagueDialogFragment(SocialGroup socialGroup, List<SocialGroupMember> fullGroups) {
		this();
		this.socialGroup = socialGroup;
		this.fullGroups = fullGroups;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("socialGroup", socialGroup);
		// fullGroups must be a Serializable list such as ArrayList, or this cast throws; a null
		// value is stored as null.
		outState.putSerializable("fullGroups", (Serializable) fullGroups);
	}

	@Override
	@SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			socialGroup = (SocialGroup) savedInstanceState.getSerializable("socialGroup");
			fullGroups = (List<SocialGroupMember>) savedInstanceState.getSerializable("fullGroups");
			// Only a parent fragment implementing IRefreshable is restored as the refresh target;
			// otherwise iRefreshable stays null and no confirmation is shown after a create.
			if (getParentFragment() instanceof IRefreshable) {
				iRefreshable = (IRefreshable) getParentFragment();
			}
		}
	    int style = DialogFragment.STYLE_NO_FRAME;
	    int theme = 0;
	    setStyle(style, theme);
	    // restartLoader drops any previous loader under this id, so a fresh friend list is fetched
	    // for every instance.
	    getActivity().getSupportLoaderManager().restartLoader(LOAD_FRIENDS_LOADER_ID, null, loadFriendsAsyncTaskCallbacks);
	    friendsSet = new HashSet<String>();
	}

	@Override
	public void onDestroy() {
		// The activity may already be gone; the three loaders are destroyed so no callback reaches
		// this fragment after it dies.
		if (getActivity() != null) {
			getActivity().getSupportLoaderManager().destroyLoader(LOAD_FRIENDS_LOADER_ID);
			getActivity().getSupportLoaderManager().destroyLoader(NEW_GROUP_LOADER_ID);
			getActivity().getSupportLoaderManager().destroyLoader(ADD_TO_GROUP_LOADER_ID);
		}
		super.onDestroy();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
		View view = inflater.inflate(R.layout.create_league_fragment_dialog, container, false);

		groupNameView= (EditText) view.findViewById(R.id.groupName);
		groupNameLayout= (LinearLayout) view.findViewById(R.id.groupNameLayout);
		leagueNameTitle = (TextView)view.findViewById(R.id.leagueNameTitle);
		hintAddMoreFriends = (TextView)view.findViewById(R.id.hintAddMoreFriends);
		// Edit mode: the name is fixed, so the input row is hidden and the existing name is shown
		// as the title.
		if (socialGroup!=null){
			groupNameLayout.setVisibility(View.GONE);
			leagueNameTitle.setText(socialGroup.groupName);
			hintAddMoreFriends.setVisibility(View.VISIBLE);
		}

		createLeague = (Button)view.findViewById(R.id.button_create_league);
		createLeague.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// This local string shadows the field of the same name, which is why the set is
				// reached through PrivateLeagueDialogFragment.this.
				String friendsSet = "";
				if (socialGroup!=null){ //add friends 2 existing
		    		Set<String> initialFriendsSet = new HashSet<String>();
		    		Set<String> resultFriendsSet = new HashSet<String>();
		    		for (SocialGroupMember user: fullGroups ) {
	        			if (user.state.equals("accepted")){
	        				initialFriendsSet.add(user.socialUserId);
	        			}
		    		}
					// Only newly checked friends are invited. For example, checked {a,b,c} minus
					// accepted {a} gives "b,c," (HashSet order, trailing comma included).
					resultFriendsSet.addAll(PrivateLeagueDialogFragment.this.friendsSet);
					resultFriendsSet.removeAll(initialFriendsSet);
					if (resultFriendsSet.size()>0){
		                for (String friend : resultFriendsSet) 
		                {
					    	friendsSet+=friend+"," ;
		                }
					    LogWrapper.i(LOG_TAG ,"friendsSet = "+ friendsSet);
						addToGroup(socialGroup.groupName, friendsSet);
					}else{
						Toast.makeText(getActivity(), R.string.you_didn_t_add_friends, Toast.LENGTH_LONG).show();
					}
				}else if (!(groupName = groupNameView.getText().toString().trim()).equals("") && PrivateLeagueDialogFragment.this.friendsSet.size()>0){
	                for (String friend : PrivateLeagueDialogFragment.this.friendsSet) 
	                {
				    	friendsSet+=friend+"," ;
	                }
				    LogWrapper.i(LOG_TAG ,"friendsSet = "+ friendsSet);
        			createGroup(groupName, friendsSet);
				}else{
					Toast.makeText(getActivity(), R.string.please_add_league_name, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		buttonClose = (ImageButton)view.findViewById(R.id.button_close);
		buttonClose.setOnClickListener(new View.OnClickListener() 
		{ 
			public void onClick(View v) 
			{
				dismiss();
			} 
		});

		pageUIVOs.listView = (ExpandableListView) view.findViewById(android.R.id.list);
		final ViewHolderExpandableListAdapter.IClonableViewHolder<String> groupVH = new GroupViewHolder();
        final ViewHolderExpandableListAdapter.IClonableViewHolder<SocialUserPredictionInfo> childVH = new ChildViewHolder();
        pageUIVOs.emptyView = (TextView)view.findViewById(android.R.id.empty);
        pageUIVOs.progress = (ProgressBar)view.findViewById(android.R.id.progress);
		pageUIVOs.adapter = new ViewHolderExpandableListAdapter<String, SocialUserPredictionInfo>(
				getActivity(),
				pageUIVOs.groups, pageUIVOs.children,
				R.layout.exp_list_group_item_simple_text,
				R.layout.friends_list_item_league,
				groupVH,
				childVH);
		pageUIVOs.listView.setAdapter(pageUIVOs.adapter);
		
		// The list stays hidden behind the spinner until checkIsEmptyView runs after a load.
		pageUIVOs.listView.setVisibility( View.GONE );
		pageUIVOs.progress.setVisibility( View.VISIBLE );

		return view;
	}

	/**
	 * Header row holder that shows the one-character group tag in android.R.id.title; clone
	 * returns a fresh, unbound holder for each new row.
	 */
	public static class GroupViewHolder implements ViewHolderExpandableListAdapter.IClonableViewHolder<String>
	{
		
		private TextView textView;

		@Override
		public void assign(View v) {
			this.textView = (TextView) v.findViewById(android.R.id.title);
		}

		@Override
		public void updateWith(String object) {
			textView.setText(object);
		}

		@Override
		public GroupViewHolder clone() throws CloneNotSupportedException {
			return new GroupViewHolder();
		}
	}
	
	/**
	 * Holder of one child the view.
	 */
	public  class ChildViewHolder implements ViewHolderExpandableListAdapter.IClonableViewHolder<SocialUserPredictionInfo>
	{
		private ImageView icon;
		private ImageView imageView;
		private TextView textView, textView1, textView2;
		private CheckBox friendChkBox;
		protected final String inviteText = SoccerApplication.getServerString(R.string.facebook_invite_friend);
		protected String placeTemplate = SoccerApplication.getServerString(R.string.md_social_place_format);
		protected String votingRateTemplate = SoccerApplication.getServerString(R.string.md_social_voting_rate_format);
		
		@Override
		public void assign(View v) {
			textView1 = (TextView) v.findViewById(R.id.textView1);
			textView2 = (TextView) v.findViewById(R.id.textView2);
			textView = (TextView) v.findViewById(R.id.social_name);
			imageView = (ImageView) v.findViewById(R.id.social_pic);
	        icon = (ImageView) v.findViewById(android.R.id.icon1);
	        friendChkBox = (CheckBox) v.findViewById(R.id.friendChkBox);
		}

		@Override
		public void updateWith(final SocialUserPredictionInfo object) 
		{
			textView.setText(object.getSocialUserName());
	        updateExtraText(object);
	        imageView.setImageResource(R.drawable.no_picture);
	        SoccerApplication.loadImage(imageView , object.getSocialUserPicture());
	        // The old listener is removed before setChecked; otherwise a recycled row would fire
	        // it and add or remove the previous friend's id.
	        friendChkBox.setOnCheckedChangeListener(null);
	        boolean supi = friendsSet.contains(object.getSocialUserId());
	        friendChkBox.setChecked(supi);
	        // In edit mode, a row that is pre-checked (an accepted member) is locked so it cannot
	        // be removed from the invite set.
	        if (socialGroup!=null && friendChkBox.isChecked()){
	        	friendChkBox.setEnabled(false);
	        	friendChkBox.setClickable(false);
	        }
	        friendChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked){
						friendsSet.add(object.getSocialUserId());
					}else{
						friendsSet.remove(object.getSocialUserId());
					}
				}
			});
						
		}

        protected void setIconVisivility(int visibility) {
        	// The layout may not contain android.R.id.icon1, so a missing icon is ignored.
        	if (icon != null){
        		icon.setVisibility(visibility);
        	}
        }
        

        protected void updateExtraText(SocialUserPredictionInfo socialFriend) {
            // Both branches show the invite text and clear the second line.
            if (socialFriend.getUserId() != null) {
				textView1.setText(inviteText);
				textView2.setText("");
            } else {
            	textView1.setText(inviteText);
				textView2.setText("");
            }
        }
			
		@Override
		public ChildViewHolder clone() throws CloneNotSupportedException {
			return new ChildViewHolder();
		}
		
	}

    /**
     * Starts the create request; restartLoader discards any earlier request under the same id, so
     * each press sends the current name and ids.
     */
    protected void createGroup(String groupName,String usersIds) 
    {
		Bundle bundle = new Bundle();
		bundle.putString("EXTRA_GROUP_NAME", groupName);
		bundle.putString("EXTRA_USER_IDS", usersIds);
		getActivity().getSupportLoaderManager().restartLoader(NEW_GROUP_LOADER_ID, bundle, newGroupAsyncTaskCallbacks);
	}
    /**
     * Same bundle keys as createGroup, sent to the add-to-group loader. This overload differs from
     * the private list helper below, which has the same name.
     */
    protected void addToGroup(String groupName, String usersIds) 
    {
		Bundle bundle = new Bundle();
		bundle.putString("EXTRA_GROUP_NAME", groupName);
		bundle.putString("EXTRA_USER_IDS", usersIds);
		getActivity().getSupportLoaderManager().restartLoader(ADD_TO_GROUP_LOADER_ID, bundle, addToGroupAsyncTaskCallbacks);
	}

	
	/**
	 * Precondition: friends is non-empty, because the first element is read for the initial tag;
	 * onLoadFinished only calls this with data.
	 */
	public void updateScreen() 
    {
    	LogWrapper.i(LOG_TAG ,"updateScreen()");
        pageUIVOs.friends.clear();
        for (FollowerCandidateDescriptor friend : friends) 
        {
        	pageUIVOs.friends.add(friend);
        }

        if (pageUIVOs.adapter != null) 
        {
        	//sorting 
            Collections.sort(pageUIVOs.friends, new Comparator<FollowerCandidateDescriptor>() { 
                @Override 
                public int compare(FollowerCandidateDescriptor lhs, FollowerCandidateDescriptor rhs) {
                    return lhs.getName().compareTo( rhs.getName());
                } 
            });
            
            int count = 0;
            // Resets the selection; in edit mode it is refilled below with the accepted members.
            friendsSet = new HashSet<String>();
            pageUIVOs.groups.clear();
            pageUIVOs.children.clear();
            SocialUserPredictionInfo supi;
            char currentGroupTag = getGroupTag( pageUIVOs.friends.get(0));
            pageUIVOs.groups.add( String.valueOf( currentGroupTag ) );
            // Because the list is sorted, equal first letters are adjacent, so each tag opens one
            // header. For example, "Anna", "Ben", "Bo" give groups [A, B] and children [[Anna],
            // [Ben, Bo]].
            for(int i = 0; i < pageUIVOs.friends.size(); ++i)
            {
                FollowerCandidateDescriptor followerCandidateDescriptor = pageUIVOs.friends.get(i);
                supi = new SocialUserPredictionInfo(followerCandidateDescriptor.getFriend());
                supi.setFollowed(followerCandidateDescriptor.isFollowed());
                
                	if( getGroupTag(followerCandidateDescriptor) != currentGroupTag )
                    {
                        ++count;
                        currentGroupTag = getGroupTag( followerCandidateDescriptor );
                        pageUIVOs.groups.add( String.valueOf(currentGroupTag) );
                    }

                    addToGroup( pageUIVOs.children, count, supi );
            }
            
    		if (socialGroup!=null){ //add friends 2 existing
        		for (SocialGroupMember user: fullGroups ) {
        			if (user.state.equals("accepted")){
        				friendsSet.add(user.socialUserId);	
        			}
        		}
    		}
            
            pageUIVOs.adapter.notifyDataSetChanged();
            pageUIVOs.checkIsEmptyView();
            
            // Groups are expanded and blocked, so every friend row is visible without tapping a
            // header.
            UIUtils.expandAndBlockAllGroupsInExpandableListView( pageUIVOs.listView);
        }
    }
	
    public static char getGroupTag(FollowerCandidateDescriptor followerCandidateDescriptor) 
    {
        // Names must be non-empty; charAt(0) throws on an empty string.
        return followerCandidateDescriptor.getName().charAt(0);
    }
	
	/**
     * Adds item to list. If group size is less than group number + 1 it adds
     * new group to list.
     * 
     * @param result
     *            Holds list of all group objects
     * @param group
     *            Group to add object
     * @param supi
     *            Item to add
     */
    private void addToGroup(List<List<SocialUserPredictionInfo>> result, int group, SocialUserPredictionInfo supi) {
        // Adds at most one list per call. This is enough because count grows by one only when a
        // new tag starts, so the index is never more than one past the end.
        if (result.size() <= group) {
            result.add(new ArrayList<SocialUserPredictionInfo>());
        }

        result.get(group).add(supi);
    }
    
    /**
     * Delivers the friend list into friends and rebuilds the screen.
     */
    protected class FriendListAsyncTaskCallbacks implements LoaderManager.LoaderCallbacks<List<FollowerCandidateDescriptor>>
    {
        @Override
        public Loader<List<FollowerCandidateDescriptor>> onCreateLoader(int loaderId, Bundle args) 
        {
            return new FriendListAsyncTaskLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<FollowerCandidateDescriptor>> loader, List<FollowerCandidateDescriptor> data) 
        {
            // An empty or null result leaves the current list untouched, but the spinner is hidden.
            if (data != null && data.size() > 0)
            {
                LogWrapper.i(LOG_TAG,"onLoadFinished >> " + data.size());
                friends.clear();
                friends.addAll(data);
                updateScreen();
            } else 
            {
                LogWrapper.w(LOG_TAG,"Cant recieve events");
                pageUIVOs.checkIsEmptyView();
            }
        }

        @Override
        public void onLoaderReset(Loader<List<FollowerCandidateDescriptor>> loader) {
        }
    }
    
    protected class NewGroupAsyncTaskCallbacks implements LoaderManager.LoaderCallbacks<List<SocialGroup>>
    {
    	/**
    	 * Remembers the comma-separated ids from the request bundle so they can be posted to walls
    	 * once the create succeeds.
    	 */
    	private String usersIds;
        @Override
        public Loader<List<SocialGroup>> onCreateLoader(int loaderId, Bundle args) 
        {
        	if (args.containsKey("EXTRA_USER_IDS")){
    			usersIds = args.getString("EXTRA_USER_IDS");
    		}
            return new AsyncCreateGroupLoader(getActivity(),args);
        }

        @Override
        public void onLoadFinished(Loader<List<SocialGroup>> loader, List<SocialGroup> data) 
        {
            // A non-empty list of groups counts as success; any other result only logs.
            if (data != null && data.size() > 0)
            {
                LogWrapper.i(LOG_TAG,"onLoadFinished >> " + data.size());
                postToFriendWall (usersIds);
                // The confirmation is shown only when a refresh target exists; it receives the
                // name typed at create time.
                if (iRefreshable != null){
	                PrivateLeagueDialogFragment fragment = PrivateLeagueDialogFragment.this;
	                if (fragment != null){
		            	// An exception thrown while showing the confirmation is caught and
		            	// ignored, so the wall post still stands but no dialog appears.
		            	try {
		            		PrivateLeagueSavedDialogFragment privateLeaguesDialogFragment = new PrivateLeagueSavedDialogFragment(groupName, null, PrivateLeagueDialogFragment.this,iRefreshable);
							privateLeaguesDialogFragment.show(fragment.getChildFragmentManager(), PrivateLeagueSavedDialogFragment.class.getSimpleName()); 
		            	}catch (Exception ex){
		            		
		            	}
	                }
                }
            } else 
            {
                LogWrapper.w(LOG_TAG,"Cant recieve events");
            }
        }

        @Override
        public void onLoaderReset(Loader<List<SocialGroup>> loader) {
        }
    }
    
    /**
     * Handles the add-to-group result, which counts as success only when the loader returns
     * Boolean.TRUE.
     */
    protected class AddToGroupAsyncTaskCallbacks implements LoaderManager.LoaderCallbacks<Boolean>
    {
    	private String usersIds;
        @Override
        public Loader<Boolean> onCreateLoader(int loaderId, Bundle args) 
        {
    		if (args.containsKey("EXTRA_USER_IDS")){
    			usersIds = args.getString("EXTRA_USER_IDS");
    		}
            return new AsyncAddToGroupLoader(getActivity(),args);
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean data) 
        {
            if (data != null && data.equals(Boolean.TRUE))
            {
                LogWrapper.i(LOG_TAG,"onLoadFinished >> ");
                postToFriendWall (usersIds);
            	PrivateLeagueDialogFragment fragment = PrivateLeagueDialogFragment.this;
                if (fragment != null){
	            	try {
	            		// Passes the edited league name and no refresh target, so OK on the
	            		// confirmation only closes the dialogs.
	            		PrivateLeagueSavedDialogFragment privateLeaguesDialogFragment  = new PrivateLeagueSavedDialogFragment(null, socialGroup.groupName, PrivateLeagueDialogFragment.this,null);
	            		privateLeaguesDialogFragment.show(fragment.getChildFragmentManager(), PrivateLeagueSavedDialogFragment.class.getSimpleName()); 
	            	}catch (Exception ex){
	            		
	            	}
                }
            } else 
            {
                LogWrapper.w(LOG_TAG,"Cant recieve events");
            }
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {
        }
    }

	/**
	 * The whole comma string is handed to the feed helper; the split only yields the count for the
	 * log. For example, "b,c," splits into two ids because String.split drops trailing empty
	 * parts.
	 */
	public void postToFriendWall(String socialFriendId){
		String imgurl, appurl, title, subTitle, caption;
		final FragmentActivity activity;
		String[] friends = socialFriendId.split(",");
		if (friends!= null && friends.length>0){
			LogWrapper.w(LOG_TAG,"friends.length: "+friends.length);
			imgurl = StandardApplication.getServerString(R.string.postOnWall_image_link);
			appurl = StandardApplication.getServerString(R.string.postOnWall_app_link);
			caption = StandardApplication.getServerString(R.string.postOnWall_text_invite_private_league);
			title = StandardApplication.getServerString(R.string.postOnWall_app_name);
			subTitle = StandardApplication.getServerString(R.string.postOnWall_app_subtitle);

			activity = getActivity();
			// Skips the post when the fragment is no longer attached.
			if (activity != null) {
				FacebookFeedDialogHelper.postToFriendWall(activity,socialFriendId,title, subTitle, caption, appurl, imgurl);
			}
		}
	}


}
