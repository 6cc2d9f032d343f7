/*
 * Lazily builds and caches, in a process-wide singleton, the categories listed in the
 * news.clubs.categories application constant, plus the latest-news category from NewsCategoryImpl.
 * Each getter computes its value on first use and returns the same object after that.
 */
package dk.tallazo.feedreader.lib.dao;

import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.feedreader.lib.beans.NewsCategory;
import dk.tallazo.feedreader.lib.beans.NewsCategoryImpl;

public class NewsCategoryDao {
    private static NewsCategoryDao theInstance;
    private static final String KEY_CATEGORIES = "news.clubs.categories";
    private static final String CATEGORY_SEPARATOR = ";";

    private NewsCategory[] allCategories;
    private NewsCategory latestNewsCategory;

    public static NewsCategoryDao getInstance() {
        if (theInstance == null) {
            theInstance = new NewsCategoryDao();
        }
        return theInstance;
    }

    private NewsCategoryDao() {

    }

    /**
     * @return An array with all the news categories
     */
    public NewsCategory[] getAllCategories() {
        if (allCategories == null) {
            allCategories = initAllCategories();
        }
        // The cached array itself is returned, so changes a caller makes to its elements are seen
        // by later callers.
        return allCategories;
    }

    /**
     * @return The news category for the latest news
     */
    public NewsCategory getLatestNewsCategory() {
        if (latestNewsCategory == null) {
            latestNewsCategory = initLatestNewsCategory();
        }
        return latestNewsCategory;
    }


    private NewsCategory[] initAllCategories() {
        String newsCategoriesStr = MpxApplication.getSyncAppConstant(KEY_CATEGORIES);
        // String.split drops trailing empty tokens, so "a;b;" gives two categories while "a;;b"
        // gives three, one of them empty.
        String[] categoryTokens = newsCategoriesStr.split(CATEGORY_SEPARATOR);
        NewsCategory[] categories = new NewsCategory[categoryTokens.length];
        for (int i = 0; i < categories.length; i++) {
            String categoryToken = categoryTokens[i];
            // Tokens with and without the "@xml:" prefix are both passed unchanged to the
            // NewsCategoryImpl constructor.
            if (categoryToken.startsWith("@xml:")) {
                categories[i] = new NewsCategoryImpl(categoryToken);
            } else {
                categories[i] = new NewsCategoryImpl(categoryToken);
            }
        }
        return categories;
    }

    /**
     * Returns the news category object for latest news
     */
    private NewsCategory initLatestNewsCategory() {
        return NewsCategoryImpl.getLatestNewsCategory();
    }

}
