/*
 * Hands the library's manage-feeds screen this app's shared connector, so the screen reads and
 * stores feed choices through it.
 */
package dk.tallazo.soccer.general.news;

import dk.tallazo.feedreader.lib2.FeedLibrary;
import dk.tallazo.feedreader.lib2.widget.AbsNewsManageFeedsActivity;

/**
 * Settings screen to enable and order the news feeds of the app's news list.
 */
public class GeneralSoccerNewsManageFeedsActivity extends AbsNewsManageFeedsActivity {

	@Override
	public FeedLibrary.FeedLibraryToApplicationConnector getConnector() {
		return GeneralSoccerFeedLibraryConnector.getConnector();
	}
}
