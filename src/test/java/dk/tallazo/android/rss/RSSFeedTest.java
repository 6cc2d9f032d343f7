/*
 * Reads an RSS feed from a local loopback server and checks that a later fetch replaces the item
 * list. The reply bytes are swapped between calls on the same feed object. One test shows that an
 * item the server dropped disappears. The other shows that a fetch cut off mid-document raises
 * TallazoException and leaves nothing behind that would upset the next full read.
 */
package dk.tallazo.android.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import dk.tallazo.android.core.LoopbackServer;
import dk.tallazo.android.core.TallazoException;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RSSFeedTest {

    /** The feed reads its items from the URL; an update drops the items the feed no longer holds. */
    @Test
    public void articlesAreReadAndUpdatedFromTheFeedUrl() throws Exception {
        // feed.xml is a resource next to this test class. It holds two items, the second titled
        // "Anden".
        byte[] xml = getClass().getResourceAsStream("feed.xml").readAllBytes();
        try (LoopbackServer server = new LoopbackServer(xml)) {
            RSSFeed feed = new RSSFeed();
            feed.url = new URL(server.base() + "/feed.xml");
            List<RSSArticle> articles = feed.getArticleList(true);
            assertEquals("Nyheder", feed.title);
            assertEquals(2, articles.size());
            assertEquals("Sejr på Østerbro", articles.get(0).title);
            assertEquals("http://news.example/1", articles.get(0).link);
            assertEquals("http://media.example/1.jpg", articles.get(0).imageUrl);
            assertEquals("Anden", articles.get(1).title);

            // (?s) lets . span line breaks, and the lazy .*? ends at the first </item>, so only
            // the "Anden" item is removed.
            server.reply = new String(xml, StandardCharsets.UTF_8).replaceFirst("(?s)<item>\\s*<title>Anden.*?</item>", "").getBytes(StandardCharsets.UTF_8);
            // With updatePeriod at -1, the second getArticleList(true) is expected to fetch again
            // rather than keep the two-item list.
            feed.updatePeriod = -1;
            articles = feed.getArticleList(true);
            assertEquals(1, articles.size());
            assertEquals("Sejr på Østerbro", articles.get(0).title);
        }
    }

    /** A fetch that breaks off inside the feed does not spoil the next update: its items are read again. */
    @Test
    public void anUpdateAfterABrokenFetchReadsTheItemsAgain() throws Exception {
        byte[] xml = getClass().getResourceAsStream("feed.xml").readAllBytes();
        String text = new String(xml, StandardCharsets.UTF_8);
        // The reply stops just before the second item's title, so the XML ends inside an open item
        // and the read must fail.
        try (LoopbackServer server = new LoopbackServer(text.substring(0, text.indexOf("<title>Anden")))) {
            RSSFeed feed = new RSSFeed();
            feed.url = new URL(server.base() + "/feed.xml");
            try {
                feed.getArticleList(true);
                fail("a cut-off feed is reported");
            } catch (TallazoException expected) {
            }
            server.reply = xml;
            List<RSSArticle> articles = feed.getArticleList(true);
            // Exactly 2 items, not 3, so the first item read during the broken fetch was not kept
            // beside the fresh ones.
            assertEquals(2, articles.size());
            assertEquals("Anden", articles.get(1).title);
        }
    }
}
