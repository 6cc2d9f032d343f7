package dk.tallazo.feedreader.lib2.model;

import java.io.Serializable;

/**
 * Base type for feed items; being Comparable, lists of items can be sorted.
 */
public interface Item extends Comparable<Item>, Serializable {
	/**
	 * Parse a single item out of raw data.
	 */
	public Item parse(String raw)  throws Exception;

	public String getModelId();
	public String getId();
}
