package dk.tallazo.feedreader.lib.beans;

import dk.tallazo.android.core.utils.json.JSONable;

/**
 * A category that can be serialized through JSONable, and whose enabled state is flipped by
 * toggle.
 */
public interface NewsCategory extends JSONable {

	/**
	 * Key uniquely identifying the news category.
	 */
	public String getKey();

	/**
	 * Display name.
	 */
	public String getName();

	/**
	 * Id of the category.
	 */
	public String getId();

	/**
	 * Checks whether the category is enabled.
	 */
	public boolean isEnabled();

	/**
	 * Toggles the enabled state of the category.
	 */
	public void toggle();

}
