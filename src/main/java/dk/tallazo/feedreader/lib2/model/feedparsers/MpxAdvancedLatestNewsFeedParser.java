/*
 * Same fetch as the latest-news parser, but it adds the descriptor key as the frontPageId
 * parameter when the key is non-empty; parsing is inherited unchanged.
 */
package dk.tallazo.feedreader.lib2.model.feedparsers;

import android.text.TextUtils;

import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;

import java.util.HashMap;
import java.util.Map;

public class MpxAdvancedLatestNewsFeedParser extends MpxLatestNewsFeedParser {

    public static final String LIB_FEEDPARSER_ID = "latestnews_advanced";

	@Override
	public String load(int startFrom, int count) throws Exception {
        RequestTemplate request = RequestFactory.getInstance().getRequest(
                MPX_SEARCHADS_REQUEST_KEY);

        Map<String, String> getParams = new HashMap<String, String>();
        String feedKey = this.descriptor.getKey();
        // A null or empty key sends no frontPageId, so the request matches the base class load.
        if (!TextUtils.isEmpty(feedKey)) {
            getParams.put("frontPageId", feedKey);
        }

        return request.execute(getParams );
	}
}
