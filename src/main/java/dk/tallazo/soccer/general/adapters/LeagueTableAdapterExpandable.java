/*
 * Groups tournament table records by group name and feeds them to an expandable list, with one
 * group per distinct name and one child row per team. The constructor runs preprocessList once to
 * fill the parallel lists groups and teamsByGroups, which are always appended together so index i
 * of one matches index i of the other. Every later adapter callback reads those two lists by
 * position. getChildView fills a row from a record and binds the team logo through the shared
 * image loader, using a URL template from the request factory.
 */
package dk.tallazo.soccer.general.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;
import dk.tallazo.soccer.general.modules.models.TournamentTableRecord;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Expandable adapter for a league table, with teams grouped by their group name.
 */
public class LeagueTableAdapterExpandable extends BaseExpandableListAdapter {

    private final Context context;
    private final boolean doWeHaveAnyDataToShow;
    private static final String TAG = LeagueTableAdapterExpandable.class.getSimpleName();
    /**
     * Distinct group names in the order they first appear in the input; teamsByGroups holds the
     * matching team lists at the same indexes.
     */
    private List<String> groups = new ArrayList<String>();
    // collection of list per group
    private List<List<TournamentTableRecord>> teamsByGroups = new ArrayList<List<TournamentTableRecord>>();
    // Application specific members
    private LayoutInflater layoutInflater;
    private ImageLoader imageLoader;
    private RequestFactory requestFactory;

    public LeagueTableAdapterExpandable(Context context, List<TournamentTableRecord> objects) {
        this.context = context;
        // The application object supplies the inflater and the shared image loader, so both are
        // tied to the application rather than to the passed context.
        final StandardApplication app = SoccerApplication.getInstance(context);
        this.layoutInflater = LayoutInflater.from(app);
        this.imageLoader = app.getImageLoader();
        this.requestFactory = RequestFactoryWithSelector.getInstance_2();

        // prepares collection of items by groups
        doWeHaveAnyDataToShow = preprocessList(objects);
    }

    /**
     * Buckets records by getGroup(), keeping input order inside each bucket; for records r1 in A,
     * r2 in B and r3 in A it yields groups [A, B] and teamsByGroups [[r1, r3], [r2]]. It returns
     * false for a null or empty list and true otherwise.
     */
    private boolean preprocessList(List<TournamentTableRecord> objects) {
        boolean result;
        if (objects == null || objects.size() == 0)
            result = false;
        else {
            for (TournamentTableRecord groupedTeam : objects) {
                String groupName = groupedTeam.getGroup();
                // indexOf compares with equals, so records with a null group name also share one
                // bucket.
                int index = groups.indexOf(groupName);
                if (index != -1) { // group exists
                    List<TournamentTableRecord> groupTeams =
                            teamsByGroups
                                    .get(index);
                    groupTeams.add(groupedTeam);
                } else {
                    // The name and its empty list are appended in the same step, which keeps the
                    // two lists' indexes aligned; the following lookup then finds the new name at
                    // the last index.
                    groups.add(groupName);
                    teamsByGroups.add(new ArrayList<TournamentTableRecord>());
                    index = groups.indexOf(groupName);
                    if (index != -1) {
                        List<TournamentTableRecord> groupTeams =
                                teamsByGroups
                                        .get(index);
                        groupTeams.add(groupedTeam);
                    } else {
                        LogWrapper.w(TAG,
                                "Adding item list failed");
                    }
                }
            }
            result = true;
        }

        return result;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return teamsByGroups.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public TournamentTableRecord getChild(int groupPosition, int childPosition) {
        return teamsByGroups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The cast to long comes before the multiply so it cannot overflow int; group 2, child 3
        // gives 2 * 2147483647 + 3 = 4294967297.
        return (long) groupPosition * Integer.MAX_VALUE + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from positions, and the lists are filled only in the constructor, so positions
        // keep the same records.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // With several groups each header shows its group name; with a single group a plain header
        // without a name is used. A new header is inflated on every call and convertView is not
        // reused.
        if (groups.size() > 1) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_leaguetable_header_group, null);
            TextView txtListHeader = (TextView) convertView
                    .findViewById(R.id.GroupName);
            txtListHeader.setText(groups.get(groupPosition));
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_leaguetable_header, null);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // A new row is inflated when there is no view to reuse, or when the reused view is tagged
        // as a group.
        if (convertView == null || (convertView.getTag() instanceof GroupDescriptor)) {
            convertView = LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.list_leaguetable_row, null);
        }

        TournamentTableRecord row = getChild(groupPosition, childPosition);

        TextView played = (TextView) convertView
                .findViewById(R.id.TableLeaguePlayed);
        TextView rank = (TextView) convertView
                .findViewById(R.id.TableLeagueRank);
        TextView team = (TextView) convertView
                .findViewById(R.id.TableLeagueTeam);
        TextView points = (TextView) convertView
                .findViewById(R.id.TableLeaguePoints);
        TextView goals = (TextView) convertView
                .findViewById(R.id.TableLeagueGoals);
        ImageView teamFlag = (ImageView) convertView.findViewById(R.id.teamFlag);

        RequestTemplate requestTemplate = requestFactory.getRequest("soccer.url.template.team_logo.mid");

        // The old image is cleared first so a reused row never shows the previous team's logo
        // while the new one loads.
        teamFlag.setImageResource(0);

        HashMap<String, String> parameters = new HashMap<String, String>();
        // The template's id parameter is the participant id, which must be non-null because
        // toString is called on it.
        parameters.put("id", row.getParticipantId().toString());
        if (requestTemplate != null) {
            try {
                // The callback only handles failure: on a load error the stub drawable replaces
                // the logo.
                ImageLoader.BindResult result = imageLoader.bind(teamFlag, requestTemplate.getURIString(parameters), new ImageLoader.Callback() {
                    @Override
                    public void onImageLoaded(ImageView view, String url) {
                    }

                    @Override
                    public void onImageError(ImageView view, String url, Throwable error) {
                        view.setImageResource(R.drawable.team_logo_stub);
                    }
                });
                // A bind that fails immediately also gets the stub drawable, matching the
                // asynchronous error path.
                if (result == ImageLoader.BindResult.ERROR) {
                    teamFlag.setImageResource(R.drawable.team_logo_stub);
                }
            } catch (TallazoException e) {
                // If the URL cannot be built, the logo stays empty.
                LogWrapper.e(TAG, "can't get url for image");
            }
        }

        team.setText(row.getName());

        String rnk = row.getRank();
        // Rank, points and games played are only written when present; a null value leaves the
        // TextView as it is.
        if (rnk != null) {
            rank.setText(rnk);
        }

        Integer pnts = row.getPoints();
        if (pnts != null) {
            points.setText(pnts.toString());
        }

        // Goals are shown as "for/against", so 12 scored and 5 conceded appear as 12/5.
        goals.setText(MessageFormat.format("{0}/{1}", row.getGoalsfor(), row.getGoalsagainst()));

        Integer gamesPlayed = row.getGamesPlayed();
        if (gamesPlayed != null) {
            played.setText(gamesPlayed.toString());
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Value object identified by record id, standings participant id and group label, built from a
     * TournamentTableRecord.
     */
    static class GroupDescriptor {
        public Integer id;
        public String label;
        public Integer standingParticipantsId;

        public GroupDescriptor() {
        }

        public GroupDescriptor(TournamentTableRecord source) {
            id = source.getId();
            standingParticipantsId = source.getStandingParticipantsId();
            label = source.getGroup();
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof GroupDescriptor) {
                GroupDescriptor other = (GroupDescriptor) o;
                // && binds tighter than ||, so the result is true for the same instance or when
                // all three fields are equal, with null matching only null.
                return o == this
                        || (id == null ? other.id == null : id.equals(other.id))
                        && (standingParticipantsId == null
                        ? other.standingParticipantsId == null
                        : standingParticipantsId.equals(other.standingParticipantsId))
                        && (label == null ? other.label == null : label.equals(other.label));
            } else
                return false;
        }

        @Override
        public int hashCode() {
            // Both Integers are unboxed, so hashCode needs id and standingParticipantsId to be
            // non-null. For id 1, participant id 2 and a null label: 31 * (31 * 218 + 2) = 209560.
            return 31 * (31 * (id + 217) + standingParticipantsId)
                    + (label == null ? 0 : label.hashCode());
        }
    }
}
