/*
 * Supplies the values a matches search is built from: a criteria map, range, sort fields, online
 * flag, count and from.
 */
package dk.tallazo.android.core;

import java.util.Map;

public interface MatchesSearchParams {

	Map<String, String> createSearchCriteriaMap();

	Float getRange();

	String[] getSortFields();

	Boolean getOnline();

	int getCount();

	int getFrom();

}
