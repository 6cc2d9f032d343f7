/*
 * Describes a news article as read by the library: text fields, media and category arrays, extra
 * field maps and its feed descriptor. Articles can link to a parent and to related articles, and
 * fromRelatedEntry builds a related one from only an id, title and link.
 */
package dk.tallazo.feedreader.lib2.model;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

public interface INewsArticleItem extends Item{
	public String getTitle();
	public String getTeaser(int maxLength);
	public CharSequence getBody();
	public String getAuthor();
	public String getLink();
	public String getSummary();
	public String getUpdated(DateFormat dateFormat);
	public Date getUpdatedAsDate();

	public String[] getImgSrc();
	public String[] getImgTitles();
	public String[] getImgRights();

	public String[] getVideoSrc();
	public String[] getVideoTitles();
	public String[] getVideoRights();
	public String[] getVideoThumbnail();
	
	public String[] getCategories();
	
	public Map<String, String> getModelFields();
	public Map<String, String> getExternalLinks();
	
	/**
	 * Each article carries a feed descriptor, which supplies settings such as the date formats.
	 */
	public FeedDescriptor getFeedDescriptor();
	public void setFeedDescriptor(FeedDescriptor feedDescriptor);
	
	public int hashCode();
	public boolean equals(Object o);
	
	public INewsArticleItem getParent();
	public INewsArticleItem[] getRelated();

	/**
	 * Create a new instance of the current class.
	 */
	public INewsArticleItem newInstance() throws InstantiationException, IllegalAccessException;
	/**
	 * Parse a single item out of raw data.
	 */
	public INewsArticleItem parse(String raw)  throws Exception;
	public void setParent(INewsArticleItem parent);
	
	public INewsArticleItem fromRelatedEntry(String id, String title, String link)  throws Exception;
}
