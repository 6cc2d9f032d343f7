/*
 * Keeps the news categories, each with its enabled state, in shared preferences as JSON, and
 * refreshes them from an application constant on a time schedule. getCategories reloads the stored
 * set and, once the refresh period has passed, merges in the configured list and stores the
 * result. It returns the categories in order, and the other lookups all go through it. State lives
 * in a process-wide singleton, so the sync time and the set are shared by all callers.
 */
package dk.tallazo.feedreader.lib.dao;

import android.content.Context;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.Utils;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.feedreader.lib.FeedReaderLibrary;
import dk.tallazo.feedreader.lib.beans.NewsCategory;
import dk.tallazo.feedreader.lib.beans.NewsCategoryImpl;
import dk.tallazo.feedreader.lib.beans.NewsCategoryJSONFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONException;

public class CategoryDao {
    private static final String TAG = "NEWSLIB";
    private final Context context;

    // Store the last sync time
    private long lastCategorySyncTime;

    private long categoryRefreshPeriod;

    private NewsCategoryJSONFactory categoryFactory = new NewsCategoryJSONFactory();
    private LinkedHashSet<NewsCategory> categorySet;

    private static CategoryDao theInstance;
    private static final String LOG_TAG = "NEWSLIB";
    private static final String KEY_CATEGORY_STORAGE = "categoryStorage";

    /**
     * Comparator to sort the news categories by name. This Comparator is usually only used for sorting elements in
     * GUI or print-outs. It is usually not recommended for other tasks, e.g. finding a given category
     */
    private static final Comparator<NewsCategory> COMPARATOR_BY_NAME_ASC = new Comparator<NewsCategory>() {
        /**
         * {@inheritDoc}
         */
        @Override
        public int compare(NewsCategory category1, NewsCategory category2) {
            return category1.getName().compareTo(category2.getName());
        }
    };

    /**
     * Returns singleton instance.
     * 
     * @param context
     * @return singleton instance
     */
    public static CategoryDao getInstance(Context context) {
        // The context from the first call is kept for the life of the instance; contexts passed
        // later are ignored.
        if (theInstance == null) {
            theInstance = new CategoryDao(context);
        }
        return theInstance;
    }

    private CategoryDao(Context context) {
        this.context = context;
        int categoryRefreshPeriodHours = MpxApplication.getSyncAppConstantAsInt("news.category.refresh.hours", 0);
        // The product is computed in int, so it is exact only up to 596 hours; for example, 24
        // gives 86,400,000 ms. With the default of 0, any call made at least a millisecond after
        // the last sync triggers a new one.
        categoryRefreshPeriod = categoryRefreshPeriodHours * 60 * 60 * 1000;
    }

    private static int getCategoriesCallCounter = 0;

    public NewsCategory[] getCategories() {

        getCategoriesCallCounter++;
        LogWrapper.d("-+-", "CategoryDao.getCategories: " + getCategoriesCallCounter);

        // Gather the categories
        initCategorySet();
        // initCategorySet replaces the set from storage on every call, so in-memory changes are
        // lost unless stored. lastCategorySyncTime starts at 0, so the first call always syncs.
        if (categorySet == null || (System.currentTimeMillis() - lastCategorySyncTime) > categoryRefreshPeriod) {
            if (categorySet == null) {
                categorySet = new LinkedHashSet<NewsCategory>();
            }
            syncCategories(categorySet);
            // Storing after each sync keeps the merged list, including newly added categories, for
            // the next reload.
            storeCategories(categorySet);
        }
        // ... and return the result as an array.
        NewsCategory[] newsCategories = categorySet.toArray(new NewsCategory[categorySet.size()]);
        return newsCategories;
    }

    public NewsCategory[] getSelectedCategories() {
        // Called only for its side effect of loading, and possibly syncing, categorySet; its
        // returned array is discarded.
        getCategories();

        ArrayList<NewsCategory> selectedCategoryList = new ArrayList<NewsCategory>(categorySet.size());
        for (NewsCategory newsCategory : categorySet) {
            if (newsCategory.isEnabled()) {
                selectedCategoryList.add(newsCategory);
            }
        }

        NewsCategory[] categories = selectedCategoryList.toArray(new NewsCategory[selectedCategoryList.size()]);
        return categories;
    }

    public NewsCategory getCategoryById(String categoryId) {
        if (categoryId != null) {
            // Loads only when nothing has been loaded yet, so a lookup can use an in-memory set
            // that is past its refresh period.
            if (categorySet == null) {
                getCategories();
            }
            for (NewsCategory newsCategory : categorySet) {
                if (categoryId.equals(newsCategory.getId())) {
                    return newsCategory;
                }
            }
        }

        // Returned both for a null id and for an id that no category matches.
        return null;
    }

    /**
     * Toggles whether category "nc" is selected and stores the new settings.
     * 
     * @param nc
     */
    public void toggleCategory(NewsCategory nc) {
        nc.toggle();
        // Only the contents of categorySet are written, so nc must be an element of that set for
        // the change to be stored.
        storeCategories(categorySet);
    }

    private void initCategorySet() {
        categorySet = getCategoriesFromSettings(context);
        if (categorySet == null) {
            categorySet = new LinkedHashSet<NewsCategory>();
        }
    }

    private LinkedHashSet<NewsCategory> getCategoriesFromSettings(Context context) {
        String categoryStorageStr = Properties.getDefaultProperties(
                FeedReaderLibrary.getSharedPreferencesPersister(context)).get(KEY_CATEGORY_STORAGE, "");
        LinkedHashSet<NewsCategory> categoriesFromSetting = null;
        // Missing or empty storage and unparsable JSON both give null, which initCategorySet turns
        // into an empty set.
        if (!Utils.isStringEmpty(categoryStorageStr)) {
            try {
                List<NewsCategory> categoryList = categoryFactory.jsonStringToList(categoryStorageStr);
                categoriesFromSetting = new LinkedHashSet<NewsCategory>(categoryList);
            } catch (JSONException e) {
                LogWrapper.w(LOG_TAG, "Could not parse category storage", e);
            }
        }
        return categoriesFromSetting;
    }

    private void syncCategories(HashSet<NewsCategory> categorySet) {
        // Build the categories from the application constant and merge them into the given set
        if (categorySet != null) {
            String newsCategoriesStr = MpxApplication.getSyncAppConstant("news.categories.list");
            LogWrapper.d(LOG_TAG, "syncCategories: newsCategoriesStr= " + newsCategoriesStr);
            // The constant is a semicolon-separated list, and each token is handed to
            // NewsCategoryImpl to build one category.
            String[] categoryTokens = newsCategoriesStr.split(";");
            List<NewsCategory> categoryList = new ArrayList<NewsCategory>();
            for (int i = 0; i < categoryTokens.length; i++) {
                NewsCategory newsCategory = new NewsCategoryImpl(categoryTokens[i]);
                categoryList.add(newsCategory);
            }

            filterCategoryList(categoryList);

            // retainAll drops stored categories that are no longer configured, and addAll then
            // appends configured ones not yet present. Categories already stored keep their
            // position and stored object, since membership is decided by the equals and hashCode
            // of NewsCategory.
            categorySet.retainAll(categoryList);
            categorySet.addAll(categoryList);
            lastCategorySyncTime = System.currentTimeMillis();
        }
    }

    /**
     * Client specific filtering for news categories.
     *
     * @param categoryList The list of categories to be filtered
     */
    private void filterCategoryList(List<NewsCategory> categoryList) {
        // Noop
    }

    public void storeCategories(HashSet<NewsCategory> categorySet) {
        // Persists the whole set as one JSON string under categoryStorage, the same key that
        // getCategoriesFromSettings reads.
        String categoryStorageStr = categoryFactory.collectionToJSONString(categorySet);
        // Default properties needed for setting
        Properties.getDefaultProperties(FeedReaderLibrary.getSharedPreferencesPersister(context)).put(KEY_CATEGORY_STORAGE, categoryStorageStr, true);
    }
}
