/*
 * TextView that swaps in an app font loaded through FontHelper, chosen by a mode read from
 * styleable index 0 (default 1) and by whether the current typeface is bold or italic. The choice
 * is reapplied after setTextAppearance and the two-argument setTypeface, since both can change the
 * style. Built from a Context alone it reads no attributes and keeps mode 0, leaving the platform
 * font untouched.
 */
package dk.tallazo.soccer.general.pg.v2.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.pg.v2.views.helpers.FontHelper;

public class TextView extends android.widget.TextView
{	
	private static final int TYPEFACE_DEFAULT = 0;
	private static final int TYPEFACE_MAIN = 1;
	private static final int TYPEFACE_SECONDARY = 2;
	/**
	 * Holds 0, 1 or 2 when set from a layout; any other value hits no switch case and changes
	 * nothing.
	 */
	private int customTypeface;
	
	public TextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public TextView(Context context) {
		super(context);
	}

	private void init(Context context, AttributeSet attrs) {
		obtainAttributes(context, attrs);
		updateTypeface();
	}

	/**
	 * Example: mode 1 with a bold face gives font_bold and with an italic face gives font_normal;
	 * mode 2 with a bold-italic face gives font_secondary_italic, since italic is tested first.
	 */
	protected void updateTypeface() {
		final Typeface typeface = getTypeface();
		switch (customTypeface) {
		case TYPEFACE_DEFAULT:
			break;
		case TYPEFACE_MAIN:
			if (typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0) {
				// The one-argument overload is not overridden here, so this call does not loop
				// back into updateTypeface.
				setTypeface(FontHelper.getTypeface(getContext(), getContext()
						.getString(R.string.font_bold)));
			} else {
				setTypeface(FontHelper.getTypeface(getContext(), getContext()
						.getString(R.string.font_normal)));
			}
			break;
		case TYPEFACE_SECONDARY:
			if (typeface != null && (typeface.getStyle() & Typeface.ITALIC) != 0) {
				setTypeface(FontHelper.getTypeface(getContext(), getContext()
						.getString(R.string.font_secondary_italic)));
			} else if (typeface != null
					&& (typeface.getStyle() & Typeface.BOLD) != 0) {
				setTypeface(FontHelper.getTypeface(getContext(), getContext()
						.getString(R.string.font_secondary_bold)));
			} else {
				setTypeface(FontHelper.getTypeface(getContext(), getContext()
						.getString(R.string.font_secondary_normal)));
			}
			break;
		}
	}

	@Override
	public void setTextAppearance(Context context, int resid) {
		super.setTextAppearance(context, resid);
		updateTypeface();
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		super.setTypeface(tf, style);
		updateTypeface();
	}

	private void obtainAttributes(Context context, AttributeSet attrs) {
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TextView);
		// index 0: custom typeface attribute
		customTypeface = a.getInt(0,
				TYPEFACE_MAIN);
		a.recycle();
	}
}
