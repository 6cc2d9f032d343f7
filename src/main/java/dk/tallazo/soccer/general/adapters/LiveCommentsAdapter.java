/*
 * Shows live match comments in a list, one row per comment, each with a time, a title and an HTML
 * body. getView reuses rows through a ViewHolder kept in the view tag. It turns the comment's
 * timestamp into a time-of-day string and renders the body as HTML with clickable links.
 */
package dk.tallazo.soccer.general.adapters;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.livecomments.LiveComment;
import dk.tallazo.soccer.general.modules.models.EventIncident;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LiveCommentsAdapter extends BaseAdapter {
    private static final String TAG = LiveCommentsAdapter.class.getSimpleName();
    /**
     * Holds the list passed to the constructor; count and items are read from it on each call.
     */
    List<LiveComment> liveComments;

    final Context ctx;

    public LiveCommentsAdapter(Context ctx, List<LiveComment> liveComments) {
        super();
        this.ctx = ctx;
        this.liveComments = liveComments;
    }

    public void setIncidents(List<EventIncident> incidents) {

    }

    @Override
    public int getCount() {
        return liveComments.size();
    }

    @Override
    public Object getItem(int position) {
        return liveComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A view is reused only when its tag is a ViewHolder; any other view is replaced by a
        // newly inflated row.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.live_comments_row, null);

            holder = new ViewHolder();
            holder.liveCommentTime = (TextView) convertView.findViewById(R.id.LiveCommentTime);
            holder.liveCommentTitle = (TextView) convertView.findViewById(R.id.LiveCommentTitle);
            holder.liveCommentText = (TextView) convertView.findViewById(R.id.LiveCommentText);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LiveComment i = (LiveComment) getItem(position);
        LogWrapper.d(TAG, "bindView: incident = " + i.toString());

        // Timestamps are read as "yyyyMMdd HH:mm:ss" and only the "HH:mm:ss" part is shown. Both
        // formats use Locale.US so parsing does not depend on the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US);
        SimpleDateFormat targetDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

        // If the timestamp does not parse, the time field is shown as an empty string rather than
        // failing the row.
        String formattedDate = "";
        try {
            Date date = sdf.parse(i.getLiveCommentTime());
            formattedDate = targetDateFormat.format(date);
        }
        catch (ParseException e) {
        }
        holder.liveCommentTime.setText(formattedDate);
        holder.liveCommentTitle.setText(i.getLiveCommentTitle());

        Spanned result;
        result = Html.fromHtml(i.getLiveCommentText());
        holder.liveCommentText.setText(result);
        // LinkMovementMethod lets links in the HTML body respond to taps.
        holder.liveCommentText.setMovementMethod(LinkMovementMethod.getInstance());

        return convertView;
    }

    static class ViewHolder {
        TextView liveCommentTime;
        TextView liveCommentTitle;
        TextView liveCommentText;
    }
}
