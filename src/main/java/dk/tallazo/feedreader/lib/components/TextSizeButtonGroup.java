/*
 * Collects buttons so their backgrounds switch together: grey() gives every added button the
 * greyed drawable, and ungrey() restores the normal one.
 */
package dk.tallazo.feedreader.lib.components;

import android.widget.Button;

import dk.tallazo.feedreader.R;

import java.util.ArrayList;
import java.util.List;

public class TextSizeButtonGroup {
    List<Button> buttonsList = new ArrayList<Button>();

    public void grey() {
        for (Button button : buttonsList) {
            button.setBackgroundResource(R.drawable.tt_button_grayed);
        }
    }

    public void ungrey() {
        for (Button button : buttonsList) {
            button.setBackgroundResource(R.drawable.tt_button);
        }
    }

    public void addButton(Button button) {
        buttonsList.add(button);
    }
}
