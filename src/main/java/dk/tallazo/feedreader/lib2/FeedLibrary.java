/*
 * Keeps one process-wide library object that owns the feed descriptors, the default view model and
 * a lazily made item store. Static string-to-class registries let parsers, item models and view
 * models be built by id. The application builds the library through createInstance or
 * ensureInstance with a connector that supplies the context, feeds and view model. Loaders then
 * reach it through getInstanceInternal, which fails until one of those has succeeded. Feed
 * lookups, parser creation and the enabled and order settings are handed to a FeedsPool, which
 * setFeeds replaces wholesale.
 */
package dk.tallazo.feedreader.lib2;

import android.content.Context;
import android.text.TextUtils;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.feedreader.lib2.framework.FeedsPool;
import dk.tallazo.feedreader.lib2.framework.ItemsStorage;
import dk.tallazo.feedreader.lib2.framework.SortedFeedDescriptor;
import dk.tallazo.feedreader.lib2.model.FeedDescriptor;
import dk.tallazo.feedreader.lib2.model.FeedParser;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;
import dk.tallazo.feedreader.lib2.model.feeddescriptors.MediaplexFeedAdvanced;
import dk.tallazo.feedreader.lib2.model.feedparsers.MpxAdvancedLatestNewsFeedParser;
import dk.tallazo.feedreader.lib2.model.feedparsers.MpxLatestNewsFeedParser;
import dk.tallazo.feedreader.lib2.model.feedparsers.MpxSearchAdsFeed;
import dk.tallazo.feedreader.lib2.model.items.LatestNewsItemModel;
import dk.tallazo.feedreader.lib2.model.items.MediaContentSportwereld;
import dk.tallazo.feedreader.lib2.model.items.NyhederneModel;
import dk.tallazo.feedreader.lib2.model.items.TelegraafNLModel;
import dk.tallazo.feedreader.lib2.video.model.Tv2SputnikmobilProgram;
import dk.tallazo.feedreader.lib2.video.model.feeddescriptors.Tv2MobilVideoGroup;
import dk.tallazo.feedreader.lib2.video.model.feeddescriptors.Tv2SputnikmobilChannel;
import dk.tallazo.feedreader.lib2.viewmodels.DefaultViewModel;
import dk.tallazo.feedreader.lib2.viewmodels.NyhederneViewModel;
import dk.tallazo.feedreader.lib2.viewmodels.SoccerViewModel;
import dk.tallazo.feedreader.lib2.viewmodels.ViewModel;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FeedLibrary {
    private static final String TAG = FeedLibrary.class.getSimpleName();

    private static final String DEFAULT_VIEW_MODEL = "default";

    /**
     * Static registry from item model id to class, shared by all instances;
     * registerItemModelForClass can extend it at run time, and a repeated id replaces the earlier
     * class.
     */
    private static final Map<String, Class<? extends INewsArticleItem>> itemModelToClassMap =
            new HashMap<String, Class<? extends INewsArticleItem>>();
    static {
        itemModelToClassMap.put("tv2nyhederne_old", NyhederneModel.class);
        itemModelToClassMap.put("lastest_news_item_model", LatestNewsItemModel.class);
        itemModelToClassMap.put("telegraafnl_old", TelegraafNLModel.class);
        itemModelToClassMap.put("sportwereldvoetbal_sample", MediaContentSportwereld.class);
    }

    /**
     * Parser registry keyed by feed format: FeedsPool looks up a descriptor's getFeedFormat() here
     * and instantiates the class reflectively, so each class needs an accessible no-argument
     * constructor.
     */
    private static final Map<String, Class<? extends FeedParser>> feedParserToClassMap =
            new HashMap<String, Class<? extends FeedParser>>();
    static {
        feedParserToClassMap.put("searchAds", MpxSearchAdsFeed.class);
        feedParserToClassMap.put("latestnews", MpxLatestNewsFeedParser.class);
        feedParserToClassMap.put("latestnews_advanced", MpxAdvancedLatestNewsFeedParser.class);
        feedParserToClassMap.put("Tv2SputnikmobilProgram", Tv2SputnikmobilProgram.XmlParser.class);
        feedParserToClassMap.put("Tv2MobilVideo", Tv2MobilVideoGroup.XmlParser.class);
    }

    private static final Map<String, Class<? extends FeedDescriptor>> feedDescriptorToClassMap =
            new HashMap<String, Class<? extends FeedDescriptor>>();
    static {
        feedDescriptorToClassMap.put("mpx_advanced", MediaplexFeedAdvanced.class);
        feedDescriptorToClassMap.put("tv2_sputnikmobil_program", Tv2SputnikmobilChannel.Program.class);
        feedDescriptorToClassMap.put("tv2_mobil_videogroup", Tv2MobilVideoGroup.class);
    }

    /**
     * View model registry consulted by getViewModel(String), which creates a fresh instance of the
     * matched class on every call.
     */
    private static final Map<String, Class<? extends ViewModel>> viewModelToClassMap =
            new HashMap<String, Class<? extends ViewModel>>();
    static {
        viewModelToClassMap.put("default", DefaultViewModel.class);
        viewModelToClassMap.put("soccer", SoccerViewModel.class);
        viewModelToClassMap.put("nyhederne", NyhederneViewModel.class);
    }

    /**
     * Every feed and parser lookup goes through this pool, so it must exist before any of them;
     * the constructor sets it first through setFeeds.
     */
    private FeedsPool feedsRegistry = null;

    private ItemsStorage storage = null;

    private ViewModel defaultViewModel = null;

    /**
     * Puts or overwrites the class for an id; because the map is static, this affects every later
     * lookup, including lookups made through an instance created earlier.
     */
    public static void registerViewModelForClass(final String id, final Class<? extends ViewModel> viewModelClass) {
        viewModelToClassMap.put(id, viewModelClass);
    }

    public static Class<? extends ViewModel> getViewModelClassById(final String id) {
        return viewModelToClassMap.get(id);
    }

    public static void registerItemModelForClass(final String id, final Class<? extends INewsArticleItem> modelClass) {
        itemModelToClassMap.put(id, modelClass);
    }

    public static Class<? extends INewsArticleItem> getItemModelClassById(final String id) {
        return itemModelToClassMap.get(id);
    }

    public static void registerFeedParserForClass(final String id, final Class<? extends FeedParser> parserClass) {
        feedParserToClassMap.put(id, parserClass);
    }

    public static Class<? extends FeedParser> getFeedParserClassById(final String id) {
        return feedParserToClassMap.get(id);
    }

    private Context context;
    /**
     * Feeds are registered first; if registering throws, the constructor fails and no instance is
     * published.
     */
    private FeedLibrary(final Context context, final List<? extends FeedDescriptor> feedsList, final ViewModel defaultViewModel)
            throws Exception {
        setFeeds(feedsList);
        setViewModel( defaultViewModel );

        this.context = context;
    }

    /**
     * The single live library; createInstance replaces it and getInstanceInternal hands it out.
     */
    private static FeedLibrary instance = null;

    /**
     * Returns the existing library and ignores the connector; a new library is built only when
     * none exists yet.
     */
    public static FeedLibrary ensureInstance(final FeedLibraryToApplicationConnector connector) throws Exception {
        return instance != null ?
                instance :
                createInstance(connector);

    }

    public static FeedLibrary createInstance(final FeedLibraryToApplicationConnector connector) throws Exception {
        // The older instance is dropped first, so if the new constructor throws, instance stays
        // null and getInstanceInternal fails instead of returning the stale library.
        if (instance != null) {
            LogWrapper.w(TAG, "recreating News Library while there is previous instance: " + instance);
            instance = null;
        }

        // The connector is asked for context, feeds and view model only here; later changes in the
        // connector are not seen unless createInstance runs again.
        final Context context = connector.getApplicationContext();
        final List<? extends FeedDescriptor> feeds = connector.provideFeedsList();
        final ViewModel viewModel = connector.provideViewModel();

        instance = new FeedLibrary(context, feeds, viewModel);

        return instance;
    }

    /**
     * Throws IllegalStateException when neither createInstance nor ensureInstance has succeeded.
     */
    public static FeedLibrary getInstanceInternal() {
        if (instance == null) {
            throw new IllegalStateException("Call createInstance before calling getInstance.");
        }
        return instance;
    }

    public void setViewModel(final ViewModel defaultViewModel) {
        this.defaultViewModel = defaultViewModel;
    }

    public ViewModel getViewModel() {
        return this.defaultViewModel;
    }

    /**
     * Builds a new view model for a registered id through its no-argument constructor. An empty or
     * null id, an unknown id, or an instantiation or access failure (which is only logged) falls
     * back to the default view model. Example: "soccer" gives a new SoccerViewModel, while
     * "unknown" gives the default.
     */
    public ViewModel getViewModel(final String viewModelId) {
        if (!TextUtils.isEmpty(viewModelId)) {
            try {
                final Class<? extends ViewModel> viewModelClass = getViewModelClassById(viewModelId);
                if (viewModelClass != null) {
                    return viewModelClass.newInstance();
                }
            } catch (InstantiationException e) {
                LogWrapper.w(TAG, "", e);
            } catch (IllegalAccessException e) {
                LogWrapper.w(TAG, "", e);
            }
        }

        return getViewModel();
    }

    /**
     * Starts from an empty FeedsPool, so feeds and cached parsers from an earlier call are
     * discarded rather than merged.
     */
    public void setFeeds(final List<? extends FeedDescriptor> feeds) throws Exception {
        feedsRegistry = new FeedsPool();
        addFeeds( feeds );
    }

    public FeedDescriptor getFeedById(final String id) {
        return feedsRegistry.getFeedById( id );
    }

    public FeedParser getFeedParserById(final String id) throws InstantiationException, IllegalAccessException {
        return feedsRegistry.getFeedParserById( id );
    }

    /**
     * Each descriptor is keyed by its own getId(); a later descriptor with the same id replaces
     * the earlier one but keeps the original position in the pool's ordered map.
     */
    public void addFeeds(final List<? extends FeedDescriptor> feeds) throws Exception {
        for (final FeedDescriptor fd : feeds) {
            feedsRegistry.addFeed(fd.getId(), fd);
        }
    }

    /**
     * Returns the pool's live view of registered descriptors, in registration order.
     */
    public Collection<? extends FeedDescriptor> getFeedsList() {
        return feedsRegistry.getFeedsList();
    }

    /**
     * Only feeds enabled by the saved local setting, or by the descriptor when no setting is
     * saved, sorted by their saved order.
     */
    public LinkedHashMap<String, SortedFeedDescriptor> getFilteredFeedsMap(final Context context) {
        return feedsRegistry.getFilteredFeedsMap(context, false);
    }

    /**
     * Same ordering as getFilteredFeedsMap, but disabled feeds are included.
     */
    public LinkedHashMap<String, SortedFeedDescriptor> getAllFeedsMap(final Context context) {
        return feedsRegistry.getFilteredFeedsMap(context, true);
    }

    public void saveSettingsForFeedsList(final Context context, final List<SortedFeedDescriptor> list) {
        feedsRegistry.saveSettingsForFeedsList(context, list);
    }

    /**
     * The id is not consulted: every call returns the same lazily created storage, so all feeds
     * share one ItemsStorage per library instance.
     */
    public ItemsStorage getStorage(final String storgaeId) {
        if (storage == null)
            storage = new ItemsStorage();
        return storage;
    }

    /**
     * Implemented by the application to supply what createInstance reads once: the context stored
     * on the library, the initial feed list and the default view model.
     */
    public static interface FeedLibraryToApplicationConnector {
        public Context getApplicationContext();
        public List<? extends FeedDescriptor> provideFeedsList();
        public ViewModel provideViewModel();
    }

    public static interface FeedLibraryToApplicationConnectorProvider {
        public FeedLibraryToApplicationConnector getConnector();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Character encoding name kept for callers; it starts as ISO-8859-1, and setEncoding accepts
     * any string without checking it.
     */
    private String encoding = "ISO-8859-1";
    public String getEncoding() { return encoding; }
    public void setEncoding( String enc ) { encoding = enc; }
}
