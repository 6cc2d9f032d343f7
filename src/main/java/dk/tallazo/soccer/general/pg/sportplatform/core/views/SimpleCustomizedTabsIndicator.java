/*
 * Tab strip that reuses the base indicator's tab wiring but gives the first tab one background
 * drawable and all later tabs another, both taken from the view's XML attributes. The two- and
 * three-argument constructors read those attributes right after the base constructor. The
 * one-argument constructor does not, so both backgrounds stay 0 there.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.tallazo.soccer.general.R;

public class SimpleCustomizedTabsIndicator extends SimpleTabsIndicator {

	private static final String LOG_TAG = SimpleCustomizedTabsIndicator.class.getSimpleName();

	int rightBackground;
	int leftBackground;

	Context context;
	private AttributeSet attrs;

	public SimpleCustomizedTabsIndicator(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.attrs =attrs;
		setParamsFromResources();
	}

	public SimpleCustomizedTabsIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attrs =attrs;
		setParamsFromResources();
	}

	/**
	 * Reads index 0 of the styleable as the background for tabs after the first, and index 1 as
	 * the first tab's background; an attribute left unset yields 0. The TypedArray is recycled
	 * only after both values are copied out.
	 */
	private void setParamsFromResources() {
		TypedArray arr = context.obtainStyledAttributes(attrs,
				R.styleable.SimpleCustomizedTabsIndicator2);
		Integer rBackground = arr.getResourceId(0, 0);
		Integer lBackground = arr.getResourceId(1, 0);

		if (rBackground != null) {
			rightBackground = rBackground;
		}
		if (lBackground != null) {
			leftBackground = lBackground;
		}
		arr.recycle();
	}

	public SimpleCustomizedTabsIndicator(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected View createTab(int position) {
		String name = viewPager.getAdapter().getPageTitle(position).toString();
		RelativeLayout tabLayout = (RelativeLayout) layoutInflater.inflate(
				R.layout.secondary_layout_generic, null);
		RelativeLayout background = (RelativeLayout) tabLayout.findViewById(R.id.tab_background);
		// With three pages, tab 0 gets leftBackground and tabs 1 and 2 both get rightBackground.
		if(position == 0){
			background.setBackgroundResource(leftBackground);
		} else {
			background.setBackgroundResource(rightBackground);
		}
		TextView textView = (TextView) tabLayout
				.findViewById(R.id.secondary_tab_view_text_view);
		textView.setText(name);
		textView.setTag(position);
		textView.setOnClickListener(onTabClickListener);
		return tabLayout;
	}

}
