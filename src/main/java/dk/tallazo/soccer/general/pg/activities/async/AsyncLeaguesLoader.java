/*
 * Fetches all groups data from the Facebook manager off the main thread and delivers it, reloading
 * each time the loader starts. The user's own group id is looked up after that fetch, but only the
 * groups data is returned.
 */
package dk.tallazo.soccer.general.pg.activities.async;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import dk.tallazo.soccer.general.logic.ManagerHolder;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.MPXSocialResponce;
import dk.tallazo.soccer.general.pg.v2.facebook.logic.MPXFacebookManager;

public class AsyncLeaguesLoader extends AsyncTaskLoader<MPXSocialResponce> {

	public static final String EXTRA_PERIOD = "extra.period";
	public static final String EXTRA_GROUP_ID = "extra.group.id";
	public static final String EXTRA_TITLE = "extra.title";
	public static final String EXTRA_SEARCH = "extra.search";

	Integer period;
	Integer groupId;
	String search = null;

	public AsyncLeaguesLoader(Context context, Bundle extras) {
		super(context);

		// getInt is called only when the key exists, so an absent period or group id stays null
		// rather than becoming 0.
		if (extras.containsKey(EXTRA_PERIOD))
			period = extras.getInt(EXTRA_PERIOD);

		if (extras.containsKey(EXTRA_GROUP_ID))
			groupId = extras.getInt(EXTRA_GROUP_ID);

		if (extras.containsKey(EXTRA_SEARCH))
			search = extras.getString(EXTRA_SEARCH);
	}

	@Override
	public MPXSocialResponce loadInBackground() {
		MPXFacebookManager fbManager = ManagerHolder.getInstance_2().getMPXFacebookManager();

		MPXSocialResponce groupsData = fbManager.getGroupsData();

		fbManager.getMyGroupId();

		return groupsData;
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		forceLoad();
	}


}
