/*
 * Backs a two-page pager of friend lists for a competition round. The caller supplies one shared
 * list of FollowerCandidateDescriptor objects. notifyDataSetChanged splits that list: every entry
 * goes to page ALL, and only entries with a user id go to page FACEBOOK. It then refreshes
 * whichever page views already exist. instantiateItem builds each page's view and adapter and
 * stores them in that page's PageUIVO, which keeps the page's lists, views and adapter between
 * calls. Page FACEBOOK is a flat list whose rows open a competition dialog; page ALL is an
 * expandable list grouped by each name's first character.
 */
package dk.tallazo.soccer.general.pg.activities.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.ui.UIUtils;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.logic.ManagerHolder;
import dk.tallazo.soccer.general.pg.competition.activities.fragments.dialogs.CompetitionDialogFragment2;
import dk.tallazo.soccer.general.pg.competition.model.entities.CompetitionRound;
import dk.tallazo.soccer.general.pg.sportplatform.core.model.vo.FollowerCandidateDescriptor;
import dk.tallazo.soccer.general.pg.sportplatform.core.views.adapters.ViewHolderExpandableListAdapter;
import dk.tallazo.soccer.general.pg.sportplatform.core.views.adapters.ViewHolderExpandableListAdapter.IClonableViewHolder;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialUserPredictionInfo;
import dk.tallazo.soccer.general.pg.v2.facebook.helpers.FacebookFeedDialogHelper;
import dk.tallazo.soccer.general.pg.v2.facebook.logic.MPXFacebookManager;
import dk.tallazo.soccer.general.pg.v2.views.adapters.FriendsAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FriendsTabsPagerAdapter extends PagerAdapter {
    private static String LOG_TAG = FriendsTabsPagerAdapter.class.getSimpleName();
    /**
     * index of tab
     */
    private static final int FACEBOOK = 0;
    /**
     * Page indexes into pageUIVOs; with two PageUIVO entries, getCount is 2 and positions 0 and 1
     * map to FACEBOOK and ALL.
     */
    private static final int ALL = 1;

    Context context;

    /**
     * The caller's list, read on each notifyDataSetChanged. The constructor never splits it, so
     * both pages stay empty until notifyDataSetChanged is first called.
     */
    List<FollowerCandidateDescriptor> friends;
    private CompetitionRound competitionRound;
    private FragmentManager fragmentManager;
    LayoutInflater inflater;
    /**
     * One state holder per page, indexed by FACEBOOK and ALL, created eagerly so
     * notifyDataSetChanged can fill their lists before any page view exists.
     */
    PageUIVO[] pageUIVOs = new PageUIVO[]{new PageUIVO(), new PageUIVO()};

    public FriendsTabsPagerAdapter(Context context, FragmentManager fragmentManager,
                                   List<FollowerCandidateDescriptor> friends, CompetitionRound competitionRound) {
        this.context = context;
        this.friends = friends;
        this.competitionRound = competitionRound;
        this.fragmentManager = fragmentManager;

        // Page ALL takes its title from R.string.facebook_friends and page FACEBOOK from
        // R.string.active_players, and getPageTitle returns these strings unchanged.
        pageUIVOs[ALL].friends = new ArrayList<FollowerCandidateDescriptor>();
        pageUIVOs[ALL].title = context.getString(R.string.facebook_friends);
        pageUIVOs[FACEBOOK].friends = new ArrayList<FollowerCandidateDescriptor>();
        pageUIVOs[FACEBOOK].title = context.getString(R.string.active_players);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Rebuilds both pages from the shared friends list. The per-page lists are cleared and
     * refilled in place, never replaced, because these same list objects were handed to the
     * adapters in instantiateItem. A page whose adapter is still null has not been instantiated,
     * so only its list is refilled. Groups for page ALL are built only once its adapter exists, so
     * that page needs a call after it has been instantiated.
     */
    @Override
    public void notifyDataSetChanged() {
        LogWrapper.i(LOG_TAG, "notifyDataSetChanged()");
        super.notifyDataSetChanged();
        // split friends
        pageUIVOs[FACEBOOK].friends.clear();
        pageUIVOs[ALL].friends.clear();
        for (FollowerCandidateDescriptor friend : friends) {
            pageUIVOs[ALL].friends.add(friend);
            // Entries without a user id appear only on page ALL.
            if (friend.getUserId() != null) {
                pageUIVOs[FACEBOOK].friends.add(friend);
            }
        }
        if (pageUIVOs[FACEBOOK].adapter != null) {
            LogWrapper.i(LOG_TAG, "notifyDataSetChanged for adapter " + pageUIVOs[FACEBOOK].friends.size());
            ((FriendsAdapter) pageUIVOs[FACEBOOK].adapter).notifyDataSetChanged();
            pageUIVOs[FACEBOOK].checkIsEmptyView();
        }
        if (pageUIVOs[ALL].adapter != null) {
            // Sorting by name puts entries with the same first character next to each other, which
            // the grouping loop below relies on. String.compareTo is case-sensitive, so for
            // example "Bo" sorts before "anna" and the two land in groups "B" and "a".
            Collections.sort(pageUIVOs[ALL].friends, new Comparator<FollowerCandidateDescriptor>() {
                @Override
                public int compare(FollowerCandidateDescriptor lhs, FollowerCandidateDescriptor rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });

            // Index of the group being filled. It rises by one each time the first character
            // changes, so it always matches the last position in groups.
            int groupsCount = 0;

            // сформировать структуру для заполнения
            pageUIVOs[ALL].groups.clear();
            pageUIVOs[ALL].children.clear();
            // With no friends, groups and children stay empty and checkIsEmptyView then hides the
            // list.
            if (!pageUIVOs[ALL].friends.isEmpty()) {
                // The first entry's tag seeds the first group, so the loop adds a group only when
                // the tag changes. Example: sorted names Anna, Bent, Bo give groups [A, B] and
                // children [[Anna], [Bent, Bo]].
                char currentGroupTag = getGroupTag(pageUIVOs[ALL].friends.get(0));
                pageUIVOs[ALL].groups.add(String.valueOf(currentGroupTag));
                for (int i = 0; i < pageUIVOs[ALL].friends.size(); i++) {
                    FollowerCandidateDescriptor followerCandidateDescriptor = pageUIVOs[ALL].friends.get(i);
                    // Each row is a new SocialUserPredictionInfo built from the descriptor's
                    // friend, with the followed and active flags copied from the descriptor.
                    SocialUserPredictionInfo supi = new SocialUserPredictionInfo(followerCandidateDescriptor.getFriend());
                    supi.setFollowed(followerCandidateDescriptor.isFollowed());
                    supi.setActive(followerCandidateDescriptor.isActive());


                    if (getGroupTag(followerCandidateDescriptor) != currentGroupTag) {
                        groupsCount++;
                        currentGroupTag = getGroupTag(followerCandidateDescriptor);
                        pageUIVOs[ALL].groups.add(String.valueOf(currentGroupTag));
                    }
                    addToGroup(pageUIVOs[ALL].children, groupsCount, supi);
                }
            }
            ((ViewHolderExpandableListAdapter) pageUIVOs[ALL].adapter).notifyDataSetChanged();
            pageUIVOs[ALL].checkIsEmptyView();
            UIUtils.expandAndBlockAllGroupsInExpandableListView((ExpandableListView) pageUIVOs[ALL].listView);
        }
    }

    /**
     * Group key for page ALL: the first character of the name, so the name must be non-empty. It
     * is used both to seed the first group and to detect where a group ends.
     */
    public static char getGroupTag(FollowerCandidateDescriptor followerCandidateDescriptor) {
        return followerCandidateDescriptor.getName().charAt(0);
    }

    /**
     * Appends supi to the child list at index group, creating that list when result has no entry
     * for it yet. Only one list is added per call, which suffices because the loop raises group by
     * at most one between calls.
     */
    private void addToGroup(List<List<SocialUserPredictionInfo>> result, int group, SocialUserPredictionInfo supi) {
        if (result.size() <= group) {
            result.add(new ArrayList<SocialUserPredictionInfo>());
        }
        result.get(group).add(supi);
    }

    /**
     * Per-page state shared by instantiateItem, which sets the views and adapter, and
     * notifyDataSetChanged, which refills the lists. The view references stay set after
     * destroyItem removes the page view.
     */
    static class PageUIVO {
        /**
         * Does nothing until both listView and emptyView are set, that is, before the page is
         * instantiated. It hides the progress bar, then shows either the empty text or the list
         * depending on whether friends is empty.
         */
        void checkIsEmptyView() {
            if (listView != null && emptyView != null) {
                if (progress != null) {
                    progress.setVisibility(View.INVISIBLE);
                }
                if (friends.size() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        }

        String title;
        ListView listView;
        /**
         * Holds a FriendsAdapter on page FACEBOOK and a ViewHolderExpandableListAdapter on page
         * ALL, so users cast it by page index.
         */
        Object adapter;
        TextView emptyView;
        List<FollowerCandidateDescriptor> friends;
        /**
         * Rows of page ALL, one list per entry in groups at the same index.
         */
        ArrayList<List<SocialUserPredictionInfo>> children = new ArrayList<List<SocialUserPredictionInfo>>();
        ArrayList<String> groups = new ArrayList<String>();
        /**
         * Set only on page FACEBOOK; it stays null on page ALL.
         */
        private ProgressBar progress;
    }

    /**
     * Builds a page view on demand, records its views and adapter in the page's PageUIVO, and adds
     * the view to the container at index 0. The returned view is itself the page key that
     * isViewFromObject compares by identity.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = new View(context);
        if (position == FACEBOOK) {
            view = inflater.inflate(R.layout.simple_list_view_ext_header, null);
            pageUIVOs[position].emptyView = (TextView) view.findViewById(android.R.id.empty);
            pageUIVOs[position].listView = (ListView) view.findViewById(android.R.id.list);
            pageUIVOs[position].progress = (ProgressBar) view.findViewById(android.R.id.progress);
            // The adapter is given the page's own friends list object, which notifyDataSetChanged
            // later refills.
            pageUIVOs[position].adapter = new FriendsAdapter(context, pageUIVOs[position].friends);
            pageUIVOs[position].listView.setAdapter((FriendsAdapter) pageUIVOs[position].adapter);
            pageUIVOs[position].listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    // index is applied to the same list object the adapter was given.
                    FollowerCandidateDescriptor item = pageUIVOs[position].friends.get(index);
                    // A row opens a competition dialog for that user in the current round only
                    // when it has both a user id and an id; otherwise the tap does nothing.
                    if (item.getUserId() != null && item.getId() != null) {
                        CompetitionDialogFragment2 competitionDialogFragment = new CompetitionDialogFragment2(competitionRound, item.getUserId());
                        competitionDialogFragment.show(fragmentManager, CompetitionDialogFragment2.class.getSimpleName());
                    }
                }
            });
            // Shows the list or the empty text right away, based on whatever friends already
            // holds, and hides the progress bar.
            pageUIVOs[position].checkIsEmptyView();
        }
        if (position == ALL) {
            view = inflater.inflate(R.layout.profile_tab_list, null);
            pageUIVOs[position].listView = (ExpandableListView) view.findViewById(android.R.id.list);

            // Group headers are drawn by GroupViewHolder and child rows by ChildViewHolder, inside
            // the two item layouts passed to the adapter below.
            @SuppressWarnings("unchecked")
            IClonableViewHolder<String> groupVH = new GroupViewHolder();
            IClonableViewHolder<SocialUserPredictionInfo> childVH = new ChildViewHolder(context);

            pageUIVOs[position].emptyView = (TextView) view.findViewById(android.R.id.empty);
            pageUIVOs[position].adapter = new ViewHolderExpandableListAdapter<String, SocialUserPredictionInfo>(
                    context, pageUIVOs[position].groups, pageUIVOs[position].children,
                    R.layout.exp_list_group_item_simple_text, R.layout.friends_list_item, groupVH, childVH);
            ((ExpandableListView) pageUIVOs[position].listView).setAdapter((ViewHolderExpandableListAdapter<String, SocialUserPredictionInfo>) pageUIVOs[position].adapter);
            // The list starts hidden, and this page wires no progress view. The list becomes
            // visible only when notifyDataSetChanged calls checkIsEmptyView with a non-empty list.
            pageUIVOs[position].listView.setVisibility(View.GONE);
        }
        container.addView(view, 0);
        return view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageUIVOs[position].title;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only removes the view; the PageUIVO keeps its view references and adapter.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // Always two pages, one per PageUIVO.
        return pageUIVOs.length;
    }

    /**
     * Binds one SocialUserPredictionInfo to a child row of page ALL. The row shows the name, the
     * last-update text and the picture, plus either an invite toggle or a poke button depending on
     * whether the friend has a user id.
     */
    public static class ChildViewHolder implements IClonableViewHolder<SocialUserPredictionInfo> {

        Context context;

        public ChildViewHolder(Context context) {
            this.context = context;
        }

        private TextView textView;
        private TextView textView1;
        private TextView textView2;
        private ImageView imageView;
        private ImageView icon;
        private ToggleButton inviteButton;
        Button pokeButton;

        /**
         * Looks up the row's widgets once, and updateWith relies on this having run first. icon
         * may be absent from the layout, which setIconVisivility allows for.
         */
        @Override
        public void assign(View v) {
            textView1 = (TextView) v.findViewById(R.id.textView1);
            textView2 = (TextView) v.findViewById(R.id.textView2);
            textView = (TextView) v.findViewById(R.id.social_name);
            imageView = (ImageView) v.findViewById(R.id.social_pic);
            icon = (ImageView) v.findViewById(android.R.id.icon1);
            pokeButton = (Button) v.findViewById(R.id.friend_follow);
            inviteButton = (ToggleButton) v.findViewById(R.id.friend_invite);
        }

        @Override
        public void updateWith(final SocialUserPredictionInfo object) {
            textView.setText(object.getSocialUserName());
            updateExtraText(object);
            imageView.setImageResource(R.drawable.no_picture);
            SoccerApplication.loadImage(imageView, object.getSocialUserPicture());
            // Listeners are cleared before setChecked, because setChecked on a ToggleButton fires
            // its OnCheckedChangeListener and would otherwise run the listener from the row's
            // previous binding.
            inviteButton.setOnCheckedChangeListener(null);
            pokeButton.setOnClickListener(null);
            inviteButton.setChecked(object.isFollowed());
            int resid;
            int resBackgroundid;
            int textColor;
            // Active friends get the installed label in black text on a transparent background;
            // inactive friends get the poke label in white text on the poke background.
            if (object.isActive()) {
                resid = R.string.installed;
                resBackgroundid = R.drawable.transparent_pixel;
                textColor = Color.BLACK;
            } else {
                resid = R.string.prik;
                textColor = Color.WHITE;
                resBackgroundid = R.drawable.prik_bt;
            }
            pokeButton.setText(resid);
            pokeButton.setBackgroundResource(resBackgroundid);
            pokeButton.setTextColor(textColor);

            inviteButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Forces the toggle back to checked so it stays on after the tap, then posts
                    // the invite to the friend's wall using server-provided strings.
                    buttonView.setChecked(true);
                    String imgurl = StandardApplication.getServerString(R.string.postOnWall_image_link);
                    String appurl = StandardApplication.getServerString(R.string.postOnWall_app_link);
                    String text = StandardApplication.getServerString(R.string.postOnWall_text_invite);
                    String title = StandardApplication.getServerString(R.string.postOnWall_app_name);
                    String subTitle = StandardApplication.getServerString(R.string.postOnWall_app_subtitle);

                    String socialFriendId = object.getSocialUserId();
                    FacebookFeedDialogHelper.postToFriendWall(context, socialFriendId, title, subTitle, text, appurl, imgurl);
                }
            });
            pokeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only inactive friends can be poked; for active friends the click does
                    // nothing.
                    if (!object.isActive()) {
                        // Clearing the text and background leaves the button blank after a poke,
                        // until the row is bound again.
                        pokeButton.setText("");
                        pokeButton.setBackgroundResource(0);
                        MPXFacebookManager mpxFacebookManager = ManagerHolder.getInstance_2().getMPXFacebookManager();
                        String mySocialName = mpxFacebookManager.getMySocialName();
                        String imgurl = StandardApplication.getServerString(R.string.postOnWall_image_link);
                        String appurl = StandardApplication.getServerString(R.string.postOnWall_app_link);
                        String textPattern = StandardApplication.getServerString(R.string.postOnWall_text_poke);
                        // The poke text pattern is filled with the current user's social name
                        // through String.format.
                        String text = String.format(textPattern, mySocialName);
                        String title = StandardApplication.getServerString(R.string.postOnWall_app_name);
                        String subTitle = StandardApplication.getServerString(R.string.postOnWall_app_subtitle);

                        String socialFriendId = object.getSocialUserId();
                        FacebookFeedDialogHelper.postToFriendWall(context, socialFriendId, title, subTitle, text, appurl, imgurl);
                        // After the wall post is started, the app alert is sent from a background
                        // thread, and its outcome is not checked.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                String alertText = StandardApplication.getServerString(R.string.postOnWall_text_alert);
                                String socialFriendId = object.getSocialUserId();
                                MPXFacebookManager mpxFacebookManager = ManagerHolder.getInstance_2().getMPXFacebookManager();
                                mpxFacebookManager.publishSocialAppAlert(socialFriendId, alertText);
                                return null;
                            }
                        }.execute();
                    }
                }
            });
            // Without a user id, the row shows the invite toggle and hides the icon and the poke
            // button. With a user id, it shows the icon, hides the invite toggle, and shows the
            // poke button only when a social user id exists. INVISIBLE keeps a hidden button's
            // space in the row.
            if (object.getUserId() == null) {
                setIconVisivility(View.GONE);
                inviteButton.setVisibility(View.VISIBLE);
                pokeButton.setVisibility(View.INVISIBLE);
            } else {
                setIconVisivility(View.VISIBLE);
                inviteButton.setVisibility(View.INVISIBLE);
                if (object.getSocialUserId() != null) {
                    pokeButton.setVisibility(View.VISIBLE);
                } else {
                    pokeButton.setVisibility(View.INVISIBLE);
                }
            }
        }

        protected void setIconVisivility(int visibility) {
            if (icon != null) {
                icon.setVisibility(visibility);
            }
        }

        /**
         * Read once when the class is initialized, not on each bind.
         */
        protected static final String inviteText = SoccerApplication.getServerString(R.string.facebook_invite_friend);
        protected static String placeTemplate = SoccerApplication.getServerString(R.string.md_social_place_format);
        protected static String votingRateTemplate = SoccerApplication.getServerString(R.string.md_social_voting_rate_format);

        /**
         * For friends with a user id, parses the last-update date with the server format and a US
         * locale, then reformats it in the user format after the latest-update label. A parse
         * failure is logged and leaves textView1 as it was. textView2 is cleared in both cases.
         */
        protected void updateExtraText(SocialUserPredictionInfo socialFriend) {
            if (socialFriend.getUserId() != null) {
                try {
                    String serverFormatString = StandardApplication.getServerString(R.string.otherServerDateFormat);
                    String userFormatString = StandardApplication.getServerString(R.string.yy_mm_dd);
                    SimpleDateFormat serverDateFormatter = new SimpleDateFormat(serverFormatString, Locale.US);
                    SimpleDateFormat userDateFormatter = new SimpleDateFormat(userFormatString);

                    Date serverDate = serverDateFormatter.parse(socialFriend.getLastUpdateDate());
                    String timeFormat = userDateFormatter.format(serverDate);
                    textView1.setText(StandardApplication.getServerString(R.string.latest_update_) + timeFormat);
                } catch (ParseException e) {
                    LogWrapper.e(LOG_TAG, e.getLocalizedMessage());
                }
                textView2.setText("");
            } else {
                textView1.setText("");
                textView2.setText("");
            }
        }

        @Override
        public ChildViewHolder clone() throws CloneNotSupportedException {
            return new ChildViewHolder(context);
        }
    }

    /**
     * Binds a group header of page ALL to its one-character group tag.
     */
    public static class GroupViewHolder implements IClonableViewHolder<String> {
        private TextView textView;

        @Override
        public void assign(View v) {
            textView = (TextView) v.findViewById(android.R.id.title);
        }

        @Override
        public void updateWith(String object) {
            textView.setText(object);
        }

        /**
         * Returns an unbound holder; textView is set only when assign runs.
         */
        @Override
        public GroupViewHolder clone() throws CloneNotSupportedException {
            return new GroupViewHolder();
        }

    }
}
