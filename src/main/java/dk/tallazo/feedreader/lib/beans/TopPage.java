/*
 * Pairs the top-article array with the most-read array; both references are final and stored as
 * passed, without copying.
 */
package dk.tallazo.feedreader.lib.beans;

import dk.tallazo.feedreader.lib2.model.INewsArticleItem;

public class TopPage {
    
    public final INewsArticleItem[] topArticles;
    public final INewsArticleItem[] mostRead;

    public TopPage(INewsArticleItem[] topArticles, INewsArticleItem[] mostRead) {
        this.topArticles = topArticles;
        this.mostRead = mostRead;
    }
}
