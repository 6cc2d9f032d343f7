/*
 * Shows the latest news articles from NewsDao as swipeable pages in a NewsViewPager backed by
 * NewsDetailsPagerAdapter. On creation it picks the starting page from the article id stored in
 * the default Properties, or from the launching intent when nothing is stored. Each page change
 * writes the selected article's id back under the same key, so the next launch reopens that
 * article. The progress view is shown and hidden through the async callbacks, banner subscription
 * follows window focus, and activity results go to the Facebook authorize callback.
 */
package dk.tallazo.feedreader.lib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import dk.tallazo.android.app.StandardActivity;
import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.bannerengine.BannerEngine;
import dk.tallazo.android.core.ExceptionHandler;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.ui.SimpleAsyncTask;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib.components.NewsViewPager;
import dk.tallazo.feedreader.lib.dao.NewsDao;
import dk.tallazo.feedreader.lib.facebook.FacebookUtils;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;

public class NewsDetailsActivity extends StandardActivity
{
    /**
     * Serves two purposes: it is the Properties key for the last viewed article id and the name of
     * the intent extra used as a fallback.
     */
    public static final String KEY_ARTICLE_ID_CURRENT = "articleId.current.news";
    @SuppressWarnings("hiding") public static final String TAG = "NEWSLIB";
    static final String LOG_TAG = "NEWSLIB";

    private INewsArticleItem articleLandscape;
    INewsArticleItem[] articlesPortrait;
    LayoutInflater layoutInflater;
    NewsViewPager awesomePager;
    private NewsDetailsPagerAdapter awesomeAdapter;
    private int currentItem;
    private StandardApplication appWithImageLoader;

    private SimpleAsyncTask<Void> simpleAsyncTask;
    

    @Override
    protected void onStart()
    {
      super.onStart();
      getAnalytics( this ).event( getClass().getSimpleName() );
      
    }
    
    
    
    /**
     * Hides the progress indicator when a task is cancelled, matching the hide in onPostExecute.
     */
    @Override public void onCanceled()
    {
        findViewById( android.R.id.progress ).setVisibility( View.GONE );
    }

    @Override public void onPreExecute()
    {
        findViewById( android.R.id.progress ).setVisibility( View.VISIBLE );
    }

    /**
     * The message comes from the application's default error message map, and a short toast shows
     * it; the progress view is left as it was.
     */
    @Override public void onException( final Exception ex )
    {
        String errorMessage = ExceptionHandler.getExceptionSpecialString(
                this,
                StandardApplication.getInstance( this ).getDefaultErrorMessagesMap(),
                ex );

        Toast.makeText( this, errorMessage, Toast.LENGTH_SHORT ).show();
    }

    @Override public void onPostExecute()
    {
        findViewById( android.R.id.progress ).setVisibility( View.GONE );
    }

    @Override public void onWindowFocusChanged( boolean hasFocus )
    {
        // Banners are subscribed only while this window has focus, and losing focus unsubscribes
        // the activity.
        BannerEngine be = BannerEngine.getInstance();

        if ( hasFocus )
        {
            be.subscribe( this );
        }
        else
        {
            be.unsubscribe( this );
        }
    }


    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // The cast requires the host Application to be a StandardApplication; any other
        // application class throws ClassCastException here.
        appWithImageLoader = (StandardApplication) getApplication();

        setContentView( R.layout.news_details_layout_base );

        layoutInflater = getLayoutInflater();
        final int orientation = getResources().getConfiguration().orientation;

        //getArticles from DB
        articlesPortrait = NewsDao.getInstance().getLatestNews();
        // Pages map one to one to indices of this array, so page positions double as indices into
        // articlesPortrait.
        awesomeAdapter = new NewsDetailsPagerAdapter( this, articlesPortrait, 1 );

        awesomePager = (NewsViewPager) findViewById( R.id.awesomepager );

        awesomePager.setActivity( this );
        awesomePager.setAdapter( awesomeAdapter );
        awesomePager.setOnPageChangeListener( new MyPageChangeListener() );

        //start showing last used page, or start from "zero" page
        String articleId = Properties.getDefaultProperties().get( KEY_ARTICLE_ID_CURRENT, "" );

        // The intent extra is read only when no id is stored, that is when the stored id is null or
        // empty.
        if ( articleId == null || articleId.length() == 0 )
        {
            articleId = getIntent().getStringExtra( KEY_ARTICLE_ID_CURRENT );
        }

        // A null, empty or unknown id gives -1, and the next check clamps that to 0. For example,
        // with nothing stored and no extra, the lookup returns -1 and the first article is shown.
        currentItem = awesomeAdapter.getPageIndexByArticleId( articleId );
        if ( currentItem < 0 )
        {
            currentItem = 0;
        }

        // This must come after setAdapter, because the pager needs the adapter's page count to
        // accept the index.
        awesomePager.setCurrentItem( currentItem );

        // holding current page
        Properties.getDefaultProperties().put( KEY_ARTICLE_ID_CURRENT,
                                               articleId, true );

        LogWrapper.i( TAG, "set current page to " + currentItem ); //$NON-NLS-1$
    }

    /**
     * Use this method in order to get the lsit of news articles, associated
     * with current adapter.
     * @return the array of the news items.
     */
    public INewsArticleItem[] getArticlesPortrait()
    {
        // Returns the same array the adapter pages through, so changing its elements changes what
        // the pages show.
        return articlesPortrait;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if ( null != simpleAsyncTask )
        {
            simpleAsyncTask.cancel( false );
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        // Each activity result is forwarded so a Facebook login started from this activity can
        // finish its authorization.
        FacebookUtils.getInstance().getFacebook().authorizeCallback( requestCode, resultCode, data );
    }

    /**
     * Keeps the pager's focused page and the stored article id in step with every swipe.
     */
    public class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener
    {
        @Override
        public void onPageSelected( int position )
        {
            // The position indexes articlesPortrait directly, which is valid because the adapter's
            // count is that array's length.
            awesomePager.setFocusedPage( position );

            // Sending out that we are on the selected page in news details activity
            Properties.getDefaultProperties().put( KEY_ARTICLE_ID_CURRENT,
                                                   articlesPortrait[position].getId(),
                                                   true );
        }
    }
}
