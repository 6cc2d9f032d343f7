/*
 * Collects text views so that one call applies the same text size to every added view, in
 * TextView's default scaled-pixel unit.
 */
package dk.tallazo.feedreader.lib.components;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TextViewGroup {
    List<TextView> textViewList = new ArrayList<TextView>();

    public void setTextSize(float textSize) {
        for (TextView textView : textViewList) {
            textView.setTextSize(textSize);
        }
    }

    public void addTextView(TextView articleTextView) {
        textViewList.add(articleTextView);
    }
}
