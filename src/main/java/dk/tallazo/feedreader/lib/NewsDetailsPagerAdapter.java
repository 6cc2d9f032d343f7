/*
 * Provides one pager page per article. Each page inflates a list layout whose adapter holds a
 * single category that DefaultViewModel builds for that article, using the base font size.
 * destroyItem empties and detaches that list adapter before removing the page view. The font
 * settings come from an app constant and the default Properties at construction time. There are
 * also lookups of an article by page position and of a page by article id.
 */
package dk.tallazo.feedreader.lib;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.properties.Properties;
import dk.tallazo.android.core.ui.flexiblearrayadapter.Category;
import dk.tallazo.android.core.ui.flexiblearrayadapter.FlexibleCategorizedAdapter;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib.components.TextSizeButtonGroup;
import dk.tallazo.feedreader.lib.components.TextViewGroup;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;
import dk.tallazo.feedreader.lib2.viewmodels.DefaultViewModel;

public class NewsDetailsPagerAdapter extends PagerAdapter
{
    private final Context context;
    private static final String TAG = "NEWSLIB";

    /**
     * Page position equals array index. getCount, getItem and getPageIndexByArticleId all read
     * this array, so it must not be null.
     */
    INewsArticleItem[] data;

    private TextSizeButtonGroup buttonsMinus;

    private TextSizeButtonGroup buttonsPlus;

    private TextViewGroup articleTextGroup;

    int orientation;

    private float fontSizeBase;

    private float fontSizeIncrement;

    public NewsDetailsPagerAdapter( Context context, INewsArticleItem[] data, int orientation )
    {
        super();

        this.context = context;
        this.data = data;
        this.orientation = orientation;

        buttonsPlus = new TextSizeButtonGroup();
        buttonsMinus = new TextSizeButtonGroup();
        articleTextGroup = new TextViewGroup();

        Properties props = Properties.getDefaultProperties();
        // Uses 12f when the app constant is missing.
        fontSizeBase = MpxApplication.getSyncAppConstantAsFloat( Constants.FONT_SIZE_BASE, 12f );
        // Float.parseFloat accepts the "f" suffix, so the default "0.0f" parses to 0.0. A stored
        // value that is not numeric throws NumberFormatException, which makes the constructor
        // fail.
        fontSizeIncrement = Float.parseFloat( props.get( Constants.FONT_SIZE_INCREMENT, "0.0f" ) );
    }

    @Override
    public int getCount()
    {
        return data.length;
    }

    @Override
    @Deprecated
    public Object instantiateItem( View collection, int position )
    {
        LogWrapper.d( TAG, "instantiateItem: " + position ); //$NON-NLS-1$
        View itemView;

        // The layout is inflated without a parent; the view is attached only when it is added to
        // the pager below.
        itemView = LayoutInflater.from( context ).inflate( R.layout.flipper_list_view, null );

        ListView child = (ListView) itemView.findViewById( R.id.flipperList );

        // The category receives the article, its position, the total page count, the base font
        // size and this adapter.
        Category[] categories = new Category[] { DefaultViewModel.createArticleCategoryForPortrait( context, data[position], position, data.length, fontSizeBase, this ) };

        FlexibleCategorizedAdapter adapterPortrait = FlexibleCategorizedAdapter.createAdapter( context, categories, true );
        child.setAdapter( adapterPortrait );

        ((ViewPager) collection).addView( itemView, 0 );

        // The returned view is also the key object, and isViewFromObject compares it by identity.
        return itemView;
    }

    @Override
    @Deprecated
    public void destroyItem( View collection, int position, Object view )
    {
        LogWrapper.d( TAG, "destroyItem: " + position ); //$NON-NLS-1$
        // This cast requires the root of flipper_list_view to be a LinearLayout, so changing that
        // layout's root breaks both this method and isViewFromObject.
        LinearLayout linearLayoutArticleContainer = (LinearLayout) view;
        ListView child = (ListView) linearLayoutArticleContainer.findViewById( R.id.flipperList );
        ((FlexibleCategorizedAdapter) child.getAdapter()).clear();
        ((FlexibleCategorizedAdapter) child.getAdapter()).notifyDataSetChanged();
        // The rows are cleared and the list adapter is detached before the page leaves the pager.
        child.setAdapter( null );

        ((ViewPager) collection).removeView( linearLayoutArticleContainer );
    }

    @Override
    public boolean isViewFromObject( View view, Object object )
    {
        // Identity comparison works because instantiateItem returns the page view itself; a
        // non-LinearLayout object would throw ClassCastException.
        return view == ((LinearLayout) object);
    }

    @Override
    @Deprecated
    public void finishUpdate( View arg0 )
    {
    }

    @Override
    public void restoreState( Parcelable arg0, ClassLoader arg1 )
    {
    }

    /**
     * No pager state is saved, and restoreState ignores its input.
     */
    @Override
    public Parcelable saveState()
    {
        return null;
    }

    @Override
    @Deprecated
    public void startUpdate( View arg0 )
    {
    }

    /**
     * Returns the object, associated with a particular page position.
     * @param position the position of the page.
     * @return the news article item.
     * @throws IndexOutOfBoundsException if the position is out of range.
     */
    public INewsArticleItem getItem( int position )
    {
        // The explicit check gives a message with both numbers; for example, position 5 with 5
        // articles reports "position: 5, data.length: 5".
        if ( (position < 0) || (position >= data.length) )
        {
            throw new IndexOutOfBoundsException( String.format( "position: %d, data.length: %d", //$NON-NLS-1$
                                                                position,
                                                                data.length ) );
        }

        return data[position];
    }

    /**
     * Returns the first index whose id equals articleId, or -1 when the id is null, empty or not
     * found. For example, with ids "a", "b" and "c", the id "b" returns 1. An article with a null
     * id throws NullPointerException during the scan.
     */
    public int getPageIndexByArticleId(
            String articleId )
    {
        if ( (articleId != null) && !articleId.equals( "" ) )
        {
            for ( int i = 0; i < data.length; i++ )
            {
                // Logs the id of every article compared, up to the match.
                LogWrapper.d( TAG, "data[i].getId() = " + data[i].getId() ); //$NON-NLS-1$
                if ( data[i].getId().equals( articleId ) )
                {
                    return i;
                }
            }
        }
        return -1;
    }

}
