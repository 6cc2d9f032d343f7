/*
 * Pages through the articles of one feed held in the feed library's storage, creating one fragment
 * of the given class per position. The page count is read from storage on every getCount call, and
 * each page gets a copy of the base arguments with "itemIndex" set to its position, which the
 * detailed fragment uses to fetch its article.
 */
package dk.tallazo.feedreader.lib2.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.feedreader.lib2.FeedLibrary;

public class NewsDetailedViewFragmentAdapter extends FragmentPagerAdapter {
	protected final Activity activity;
	protected final String feedId;
	protected final Bundle args;
	private Class<? extends Fragment> fragmentClass;
	private FeedLibrary library;
	private static final String TAG = "NEWSLIB";

	public NewsDetailedViewFragmentAdapter(FragmentActivity fragmentActivity, String feedId, Bundle args,
			Class<? extends Fragment> fragmentClazz) {
		super(fragmentActivity.getSupportFragmentManager());
		FragmentManager.enableDebugLogging(true);
		this.activity = fragmentActivity;
		this.feedId = feedId;
		this.args = args;
		this.fragmentClass = fragmentClazz;
		this.library = FeedLibrary.getInstanceInternal();
	}

	@Override
	public int getCount() {
		int itemsCount = library.getStorage(null).getItemsCount(feedId);
		return itemsCount;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager drop and re-instantiate each page after
		// notifyDataSetChanged.
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {
		LogWrapper.d(TAG, "getItem: " + position);

		// Cloned so the position written below does not leak into the shared base bundle or into
		// other pages.
		final Bundle localArgs = (Bundle) args.clone();
		localArgs.putInt("itemIndex", position);
		Fragment item = Fragment.instantiate(activity, fragmentClass.getName(), localArgs);
		return item;
	}

	public Object instantiateItem(ViewGroup container, int position) {
		LogWrapper.d(TAG, String.format("instantiateItem: container = %s, container.id = %s, position = %d",
				container.toString(), Integer.toHexString(container.getId()), position), new Exception());

		return super.instantiateItem(container, position);
	}
}
