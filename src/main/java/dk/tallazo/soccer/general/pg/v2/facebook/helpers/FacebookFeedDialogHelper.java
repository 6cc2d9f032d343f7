/*
 * Builds one feed-dialog parameter Bundle per recipient and passes it to the shared instance from
 * MPXFacebookManager. Each dialog's result is ignored, since onComplete is empty.
 */
package dk.tallazo.soccer.general.pg.v2.facebook.helpers;

import android.content.Context;
import android.os.Bundle;

import dk.tallazo.soccer.general.pg.v2.facebook.SimpleFacebookDialogListener;
import dk.tallazo.soccer.general.pg.v2.facebook.logic.MPXFacebookManager;

/**
 * Opens Facebook's feed dialog to post on friends' walls.
 */
public class FacebookFeedDialogHelper {

	/**
	 * Opens one feed dialog per id of friendIds, a comma-separated list that may end in a comma.
	 */
	public static void postToFriendWall(Context context, String friendIds, String title, String subtitle, String text,
			String link, String image) {
		// String.split drops trailing empty strings, so "1,2," yields two ids. An empty friendIds
		// still yields one empty id.
		for (String friendId : friendIds.split(",")) {
			Bundle params = new Bundle();
			params.putString("to", friendId);
			params.putString("name", title);
			params.putString("caption", subtitle);
			params.putString("description", text);
			params.putString("link", link);
			params.putString("picture", image);
			MPXFacebookManager.getFacebookInstance().dialog(context, "feed", params, new SimpleFacebookDialogListener(context) {
				@Override
				public void onComplete(Bundle values) {
				}
			});
		}
	}

}
