/*
 * Creates a social group from a name and a user id string off the main thread, through the
 * Facebook manager from ManagerHolder, and delivers the list of SocialGroup that createGroup
 * returns. The inputs are read from the Bundle at construction.
 */
package dk.tallazo.soccer.general.pg.activities.async;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import dk.tallazo.soccer.general.logic.ManagerHolder;
import dk.tallazo.soccer.general.pg.v2.facebook.entities.SocialGroup;
import dk.tallazo.soccer.general.pg.v2.facebook.logic.MPXFacebookManager;

import java.util.List;

public class AsyncCreateGroupLoader extends AsyncTaskLoader<List<SocialGroup>> {

	public static final String EXTRA_GROUP_NAME = "EXTRA_GROUP_NAME";
	public static final String EXTRA_USER_IDS = "EXTRA_USER_IDS";

	private String groupName;
	private String userIds;

	public AsyncCreateGroupLoader(Context context, Bundle extras) {
		super(context);

		if (extras.containsKey(EXTRA_GROUP_NAME))
			groupName = extras.getString(EXTRA_GROUP_NAME);

		if (extras.containsKey(EXTRA_USER_IDS))
			userIds = extras.getString(EXTRA_USER_IDS);
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// forceLoad starts a fresh load each time the loader starts, so createGroup is called
		// again on every restart.
		forceLoad();
	}

	@Override
	public List<SocialGroup> loadInBackground() {
		MPXFacebookManager fbManager = ManagerHolder.getInstance_2().getMPXFacebookManager();

		return fbManager.createGroup(groupName, userIds);
	}
}
