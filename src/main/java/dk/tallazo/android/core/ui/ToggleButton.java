package dk.tallazo.android.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

/**
 * This is an extended version of ToggleButton, that
 *  
 *  - can set texts for the on and off states
 *  - can set text appearances for the on and off states
 *  
 *  The text is centered.
 * 
 */

public class ToggleButton extends CompoundButton {

	private String textOn;
	private String textOff;
	
	/**
	 * A value of -1 means no appearance is set. syncTextState then leaves the current text
	 * appearance as it is.
	 */
	private int textAppearanceOn = -1;
	private int textAppearanceOff = -1;
	private Drawable buttonDrawable;
	private int drawableResourceId;

	
	public ToggleButton(Context ctx) {
		super(ctx);
		// This runs after super, so it overrides any gravity given by XML attributes or a style.
		setGravity(Gravity.CENTER);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Returns the text to display if this button is checked
	 */
	public String getTextOn() {
		return textOn;
	}

	/**
	 * Sets the text to display if the button is checked.
	 * 
	 * @param textOn The text to display
	 */
	public void setTextOn(String textOn) {
		this.textOn = textOn;
	}

	/**
	 * Returns the text to display if this button is unchecked
	 */
	public String getTextOff() {
		return textOff;
	}

	/**
	 * Sets the text to display if the button is unchecked.
	 * 
	 * @param textOff The text to display
	 */
	public void setTextOff(String textOff) {
		this.textOff = textOff;
	}

	/**
	 * Returns the text appearance for On state of this button
	 */
	public int getTextAppearanceOn() {
		return textAppearanceOn;
	}

	/**
	 * Sets the text appearance to display if the button is checked.
	 * 
	 * @param appearanceOn The style resource to display
	 */
	public void setTextAppearanceOn(int appearanceOn) {
		this.textAppearanceOn = appearanceOn;
	}
	
	/**
	 * Returns the text appearance Off state of this button
	 */
	public int getTextAppearanceOff() {
		return textAppearanceOff;
	}

	/**
	 * Sets the text appearance to display if the button is unchecked.
	 * 
	 * @param appearanceOff The style resource to display
	 */
	public void setTextAppearanceOff(int appearanceOff) {
		this.textAppearanceOff = appearanceOff;
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Text and appearance are applied only here. A text set with setTextOn or setTextOff after
		// this call shows on the next setChecked.
		syncTextState(checked);
	}

	/**
	 * A null text, or an appearance of -1, keeps whatever was shown before. If only the on state
	 * is configured, its text stays visible after unchecking.
	 */
	private void syncTextState(boolean checked) {
		if (checked) {
			if (textOn != null) {
				setText(textOn);
			}
			if (textAppearanceOn != -1) {
				setTextAppearance(getContext(), textAppearanceOn);
			}
		} else {
			if (textOff != null) {
				setText(textOff);
			}
			if (textAppearanceOff != -1) {
				setTextAppearance(getContext(), textAppearanceOff);
			}
		}
	}
	
	@Override
	public void setButtonDrawable(int resid) {
		drawableResourceId = resid;
		super.setButtonDrawable(resid);
	}
	
	@Override
	public void setButtonDrawable(Drawable d) {
		buttonDrawable = d;
		super.setButtonDrawable(d);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
