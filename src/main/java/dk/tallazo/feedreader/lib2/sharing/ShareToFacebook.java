/*
 * Builds a new ShareButtonController for the item and activity and clicks it with no view, so this
 * menu entry and the button share one code path.
 */
package dk.tallazo.feedreader.lib2.sharing;

import android.app.Activity;

import dk.tallazo.feedreader.lib2.model.INewsArticleItem;
import dk.tallazo.feedreader.lib2.viewmodels.DefaultViewModel;

/**
 * Share entry of the article menu. It opens the same share dialog as the article's share button,
 * which offers Facebook first, then Twitter and email.
 */
public class ShareToFacebook {

	public static void share(Activity activity, INewsArticleItem item) {
		new DefaultViewModel.ShareButtonController(item, activity).onClick(null);
	}
}
