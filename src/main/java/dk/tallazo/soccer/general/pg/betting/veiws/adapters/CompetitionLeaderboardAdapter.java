/*
 * Shows leaderboard rows of UserScore: rank and name, a formatted score, the count of correct
 * votes and a profile picture, with the signed-in user's row highlighted. getView creates a VH
 * holder only when it inflates a new row. The holder stores itself as the view's tag, and every
 * call reads it back from there before filling in the item.
 */
package dk.tallazo.soccer.general.pg.betting.veiws.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader.BindResult;
import com.google.android.imageloader.ImageLoader.Callback;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.logic.ManagerHolder;
import dk.tallazo.soccer.general.pg.v2.facebook.logic.MPXFacebookManager;
import dk.tallazo.soccer.general.pg.voting.model.entites.UserScore;

import java.util.List;

public class CompetitionLeaderboardAdapter extends ArrayAdapter<UserScore> {

    private final static String LOG_TAG = CompetitionLeaderboardAdapter.class.getSimpleName();

    /**
     * Static, so every adapter shares it and each constructor call overwrites it with the current
     * user's social id; update compares every row against it.
     */
    private static String mySocialId;

    public CompetitionLeaderboardAdapter(Context context,
                                         List<UserScore> objects) {
        super(context, R.layout.competition__leaderboard_item, objects);

        inflater = LayoutInflater.from(context);
        MPXFacebookManager mpxFacebookManager = ManagerHolder.getInstance_2()
                .getMPXFacebookManager();
        mySocialId = mpxFacebookManager.getMySocialId();
    }

    /**
     * Read once when the class loads, then used in String.format with the score as its only
     * argument.
     */
    protected static String scoresFormatTemplate = SoccerApplication
            .getServerString(R.string.scores_format_template);

    protected LayoutInflater inflater;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH vh = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.competition__leaderboard_item,
                    parent, false);
            vh = new VH(convertView);
        }
        // Works for both new and recycled rows, because the VH constructor has already set itself
        // as the view's tag.
        vh = (VH) convertView.getTag();

        UserScore item = getItem(position);
        vh.update(item);

        return convertView;
    }

    public static class VH {

        private ImageView userPic;
        private TextView userName;
        private TextView scores;
        private TextView correctPredictions;
        private LinearLayout layout;

        public VH(View view) {
            userPic = (ImageView) view.findViewById(R.id.social_pic);
            userName = (TextView) view.findViewById(R.id.rank_and_social_name);
            scores = (TextView) view.findViewById(R.id.textView1);
            correctPredictions = (TextView) view.findViewById(R.id.correctPredictions);
            layout = (LinearLayout) view
                    .findViewById(R.id.competition__leaderboard_item_layout);
            view.setTag(this);
        }

        /**
         * Leaves successful loads to the loader and shows the no_picture image when a load fails;
         * being static, it is shared by every holder.
         */
        private static final Callback binderCallback = new Callback() {

            @Override
            public void onImageLoaded(ImageView view, String url) {
            }

            @Override
            public void onImageError(ImageView view,
                                     String url,
                                     Throwable error) {
                view.setImageResource(R.drawable.no_picture);
            }
        };

        public void update(UserScore item) {
            userName.setText(String.valueOf(item.getRating()) + ". " + item.getSocialUserName());
            scores.setText(String.format(scoresFormatTemplate,
                    item.getScore()));

            correctPredictions.setText(String.valueOf(item.getCorrectVotes()));

            LogWrapper.w(LOG_TAG, mySocialId + " " + item.getSocialUserId());

            // Rows are recycled, so a non-matching row clears the highlight with resource 0 rather
            // than keep the background of an earlier row.
            if (mySocialId.equals(item.getSocialUserId())) {
                layout.setBackgroundResource(R.drawable.dark);
            } else {
                layout.setBackgroundResource(0);
            }

            // A missing picture URL, or a bind that failed or is still loading, shows the
            // no_picture image; the callback shows the same image if a later load fails.
            if (item.getSocialUserPicture() != null) {
                BindResult result = SoccerApplication.imageLoader.bind(userPic,
                        item.getSocialUserPicture(), binderCallback);
                if (result == BindResult.ERROR || result == BindResult.LOADING) {
                    userPic.setImageResource(R.drawable.no_picture);
                }
            } else {
                userPic.setImageResource(R.drawable.no_picture);
            }
        }
    }

}
