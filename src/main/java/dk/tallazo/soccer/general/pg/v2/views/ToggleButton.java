/*
 * ToggleButton that applies an app font the same way: a mode from styleable index 0, defaulting to
 * 1, plus the current bold or italic style pick a font string resource that FontHelper turns into
 * the typeface. setTextAppearance and the two-argument setTypeface rerun that pick; the
 * Context-only constructor reads no attributes, so the mode stays 0 and the platform font is kept.
 */
package dk.tallazo.soccer.general.pg.v2.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.pg.v2.views.helpers.FontHelper;

public class ToggleButton extends android.widget.ToggleButton
{
	private static final int TYPEFACE_DEFAULT = 0;
	private static final int TYPEFACE_SIGMA = 1;
	private static final int TYPEFACE_VERDANA = 2;
	private int customTypeface;

	public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
		// If the superclass constructor calls setTypeface, it finds customTypeface still 0 and
		// returns without change; init applies the mode afterwards.
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ToggleButton(Context context) {
		super(context);
	}

	private void init(Context context, AttributeSet attrs) {
		obtainAttributes(context, attrs);
		updateTypeface();
	}

	/**
	 * A null typeface is treated as plain, giving font_normal in mode 1 and font_secondary_normal
	 * in mode 2.
	 */
	protected void updateTypeface() {
		final Typeface typeface = getTypeface();
		switch (customTypeface) {
		case TYPEFACE_DEFAULT:
			break;
		case TYPEFACE_SIGMA:
			if (typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0) {
				setTypeface(FontHelper.getTypeface(getContext(), getContext()
						.getString(R.string.font_bold)));
			} else {
				setTypeface(FontHelper.getTypeface(getContext(), getContext()
						.getString(R.string.font_normal)));
			}
			break;
		case TYPEFACE_VERDANA:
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
		// updateTypeface reads the requested style back through getTypeface().getStyle() to choose
		// among the font resources.
		super.setTypeface(tf, style);
		updateTypeface();
	}

	private void obtainAttributes(Context context, AttributeSet attrs) {
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TextView);
		// index 0: custom typeface attribute
		customTypeface = a.getInt(0,
				TYPEFACE_SIGMA);
		a.recycle();
	}
}
