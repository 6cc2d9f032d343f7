/*
 * Dialog that lets the user choose a font size increment with a seek bar, using the shared
 * fontsize_dialog layout. The step and the lower and upper limits are read from app constants,
 * with defaults 1, 0.9 and 5.9. Seek bar progress p maps to p times the step plus the minimum. On
 * opening, the stored increment is mapped back by subtracting the minimum. OK saves the value to
 * Configuration and tells a host that implements IUpdateAdapter to refresh. Both buttons close the
 * dialog.
 */
package dk.tallazo.feedreader.lib2.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib2.framework.Configuration;

public class ChangeFontSizeDialog extends DialogFragment {

    int mNum;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        final Dialog dialog = new Dialog(getActivity());
        final float fontIncrementationStep = MpxApplication.getSyncAppConstantAsFloat("news.font.incrementationStep", 1f);
        final float fontMinIncrementLimit = MpxApplication.getSyncAppConstantAsFloat("news.font.incrementMinLimit", (float) 0.9);
        final float fontMaxIncrementLimit = MpxApplication.getSyncAppConstantAsFloat("news.font.incrementMaxLimit", (float) 5.9);
        dialog.setContentView(R.layout.fontsize_dialog);
        dialog.setTitle(StandardApplication.getServerString(R.string.edit_font_size));

        // set the sliders:
        final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBarUpdateInterval);
		// The seek bar works in whole steps; the float increment is derived from the progress.
		int max = (int) (fontMaxIncrementLimit - fontMinIncrementLimit);
		// With the defaults, 5.9 minus 0.9 truncates to 5, so the slider has six positions, 0 to
		// 5.
		seekBar.setMax(max);

        final Button ok = (Button) dialog.findViewById(android.R.id.button1);
        final Button cancel = (Button) dialog.findViewById(android.R.id.button2);

        View.OnClickListener buttonsListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view.getId() == android.R.id.button1) {
                    int progress = seekBar.getProgress();
                    // Example: progress 3 with step 1 and minimum 0.9 stores about 3.9.
                    Configuration.getInstance(getActivity()).setFontSizeIncrement(
                            (float) progress * fontIncrementationStep + fontMinIncrementLimit);
                    // The host is only notified when it implements IUpdateAdapter. Otherwise the
                    // value is saved silently.
                    if (getActivity() instanceof IUpdateAdapter) {
                        ((IUpdateAdapter) getActivity()).viewSettingsChanged();
                    }
                }
                // OK and Cancel both close the dialog, but only OK writes the setting.
                dialog.dismiss();
            }
        };

        cancel.setOnClickListener(buttonsListener);
        ok.setOnClickListener(buttonsListener);

        // hide the unused update frequency label of the shared layout
        final TextView frequencySetText = (TextView) dialog.findViewById(R.id.applicationUpdateFrequencyString);
        frequencySetText.setVisibility(View.INVISIBLE);

        // The int cast truncates toward zero. With minimum 0.9, a stored value near 3.9 puts the
        // slider at about progress 3.
        float sliderValue = Configuration.getInstance(getActivity()).getFontSizeIncrement();
        // position the slider relative to the minimum increment
		seekBar.setProgress((int) (sliderValue - fontMinIncrementLimit));

        return dialog;
    }
}
