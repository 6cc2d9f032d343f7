/*
 * Fetches a feed page as raw text with load, by offset and count, and turns raw text into a result
 * of type T with parse.
 */
package dk.tallazo.feedreader.lib2.model;

public interface FeedParser<T> {
	@Deprecated
	public INewsArticleItem getItemModel() throws Exception;
	public FeedDescriptor getFeedDescriptor();
	public void setFeedDescriptor(FeedDescriptor feedDescriptor);
	public String load(int offset, int count) throws Exception;
	public T parse(String raw) throws Exception;
	@Deprecated
	public boolean supportsPagination();
	public String getId() throws Exception;
}
