/*
 * Lets PullToRefresh be declared in layout XML, turning pull-up and pull-down refresh on from two
 * boolean attributes that default to off.
 */
package dk.tallazo.soccer.general.pg.v2.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import dk.tallazo.android.core.ui.PullToRefresh;
import dk.tallazo.soccer.general.R;

public class PullToRefreshInflatable extends PullToRefresh {

	public PullToRefreshInflatable(Context context) {
		this(context, null);
	}

	public PullToRefreshInflatable(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.PullToRefreshInflatable);

		// Index 0 feeds pull-up and index 1 feeds pull-down, so the attribute order in the
		// styleable must stay as it is.
		Boolean pullUp = a.getBoolean(0, false);
		Boolean pullDown = a.getBoolean(1, false);
		canPullDownToRefresh = pullDown;
		canPullUpToRefresh = pullUp;
	}

}
