/*
 * Draws each statistic as a title, a home and an away value, and a horizontal bar for each side
 * whose width is proportional to its value. Bars scale so the largest value fills four fifths of
 * half the screen width. In per-row mode the largest is the bigger of that row's two values. When
 * the server flag relatedToEachOther is set, every row uses one shared maximum set through
 * setMaxOfAllStatistics, which must therefore be set to the largest value before rows are drawn. A
 * zero-width bar is widened to a minimal 6 dp stub.
 */
package dk.tallazo.soccer.general.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.modules.soccereventstaticstic.StatisticsItemsForAdapter;

import java.util.List;

public class StatisticAdapter extends ArrayAdapter<StatisticsItemsForAdapter> {

    /**
     * The default is replaced in the constructor by the server-provided boolean, which picks
     * shared or per-row bar scaling.
     */
    private boolean relatedToEachOther = true;

    private int maxOfAllStatistics = 0; // for correct calculation of the progress bars

    public StatisticAdapter(Context context, int textViewResourceId, List<StatisticsItemsForAdapter> objects) {
        super(context, textViewResourceId, objects);
        relatedToEachOther = SoccerApplication.getServerBoolean(R.bool.statisticToEachOther);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.layout_statistic_item, null);

        }

        DisplayMetrics metrics;

        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Width in raw pixels; density from the metrics below is only used for the minimal bar.
        int displayWidth = display.getWidth();

        metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        StatisticsItemsForAdapter item = getItem(position);

        TextView itemTitle = (TextView)v.findViewById(R.id.itemTitle);
        TextView homeVal = (TextView)v.findViewById(R.id.homeVal);
        TextView awayVal = (TextView)v.findViewById(R.id.awayVal);

        LinearLayout homeProgress = (LinearLayout)v.findViewById(R.id.homeProgress);
        LinearLayout awayProgress = (LinearLayout)v.findViewById(R.id.awayProgress);

        // Half the display width in pixels. Example: width 1440 gives 720.
        float val = displayWidth / 2;
        int maxVal = item.getValueAway();
        int value = item.getValueHome();

        // Per-row scaling: the larger of the two values gets the full bar length.
        if (!relatedToEachOther) {
            if (maxVal < value) {
                maxVal = value;
            }

        } else {

            // Shared scaling: every row uses the same maximum so bar lengths can be compared
            // across rows.
            maxVal = maxOfAllStatistics;

        }

        // Example: a 1080 px wide screen gives 540, then 432 px as the longest bar; with home 10
        // and away 20 per row, factor 21.6 makes bars of 216 and 432 px.
        val = val / 5 * 4;
        float factor = val / maxVal;

        ViewGroup.LayoutParams home = homeProgress.getLayoutParams();
        // The cast truncates, so a value small enough to scale below 1 px also ends up at 0 and
        // gets the minimal width.
        home.width = (int) (item.getValueHome() * factor);
        // keep a minimal visible bar when the value is 0
        if (home.width == 0) home.width = (int) (6 * metrics.density);
        homeProgress.setLayoutParams(home);

        ViewGroup.LayoutParams away = awayProgress.getLayoutParams();
        away.width = (int) (item.getValueAway() * factor);
        // keep a minimal visible bar when the value is 0
        if (away.width == 0) away.width = (int) (6 * metrics.density);
        awayProgress.setLayoutParams(away);

        itemTitle.setText(item.getName());
        Integer value1 = item.getValueHome();
        if (value1 != null){
            homeVal.setText(value1.toString());
        }
        else{
            homeVal.setText("");
        }

        Integer value2 = item.getValueAway();
        if (value2 != null) {
            awayVal.setText(value2.toString());
        }
        else{
            awayVal.setText("");
        }

        return v;
    }

    private int getMaxOfAllStatistics() {
        return maxOfAllStatistics;
    }

    /**
     * Needed before the list draws when relatedToEachOther is true, as the bar factor divides by
     * this value.
     */
    public void setMaxOfAllStatistics(int maxOfAllStatistics) {
        this.maxOfAllStatistics = maxOfAllStatistics;
    }
}
