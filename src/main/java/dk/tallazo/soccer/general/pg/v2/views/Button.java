/*
 * Button that swaps its typeface for an app font loaded through FontHelper. The XML constructors
 * read a mode from the TextView styleable, and updateTypeface turns that mode and the current bold
 * or italic style into a font string resource; setTextAppearance and the two-argument setTypeface
 * rerun it. The Context-only constructor skips this, so the mode stays 0 and the platform font is
 * kept.
 */
package dk.tallazo.soccer.general.pg.v2.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.pg.v2.views.helpers.FontHelper;

public class Button extends android.widget.Button
{

    private static final int TYPEFACE_DEFAULT = 0;
    private static final int TYPEFACE_SIGMA = 1;
    private static final int TYPEFACE_VERDANA = 2;
    private int customTypeface;

    public Button(final Context context, final AttributeSet attrs, final int defStyle)
    {
        // If the superclass constructor calls setTypeface, updateTypeface runs while
        // customTypeface is still 0 and does nothing; init then applies the real mode.
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public Button(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public Button(final Context context)
    {
        super(context);
    }

    private void init(final Context context, final AttributeSet attrs)
    {
        obtainAttributes(context, attrs);
        updateTypeface();
    }

    /**
     * In mode 2 italic is tested before bold, so a bold-italic face gets the secondary italic
     * font, while mode 1 ignores italic; a null typeface counts as neither style and gets the
     * normal font.
     */
    protected void updateTypeface()
    {
    	final Typeface typeface = getTypeface();
        switch (customTypeface) {
            case TYPEFACE_DEFAULT:
                break;
            case TYPEFACE_SIGMA:
                if (typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0) {
                    // Calls the one-argument setTypeface, which this class does not override, so
                    // applying the font does not re-enter updateTypeface.
                    setTypeface(FontHelper.getTypeface(getContext(), getContext().getString(R.string.font_bold)));
                } else {
                    setTypeface(FontHelper.getTypeface(getContext(), getContext().getString(R.string.font_normal)));
                }
                break;
            case TYPEFACE_VERDANA:
                if (typeface != null && (typeface.getStyle() & Typeface.ITALIC) != 0) {
                    setTypeface(FontHelper.getTypeface(getContext(), getContext().getString(R.string.font_secondary_italic)));
                } else if (typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0) {
                    setTypeface(FontHelper.getTypeface(getContext(), getContext().getString(R.string.font_secondary_bold)));
                } else {
                    setTypeface(FontHelper.getTypeface(getContext(), getContext().getString(R.string.font_secondary_normal)));
                }
                break;
        }
    }

    @Override
    public void setTextAppearance(final Context context, final int resid)
    {
        super.setTextAppearance(context, resid);
        updateTypeface();
    }

    @Override
    public void setTypeface(final Typeface tf, final int style)
    {
        super.setTypeface(tf, style);
        updateTypeface();
    }

    private void obtainAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextView);
        // index 0: custom typeface attribute
        customTypeface = a.getInt(0, TYPEFACE_SIGMA);
        a.recycle();
    }
}
