/*
 * Lays a feed's short list out as the first item, then a divider row with the feed name, then two
 * more items, then a web-view banner, then the remaining items. getView, getCount and
 * filterPosition all use this same row-to-item mapping, so a change to one needs the same change
 * in the others. The banner is built on the first request for row 4 and kept in bannerView.
 * Full-screen requests from the banner's web view are passed to html5listener, if one is set.
 */
package dk.tallazo.feedreader.lib2.viewmodels;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import dk.tallazo.android.core.ui.AdapterSupportsPositionFiltering;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib2.model.FeedDescriptor;
import dk.tallazo.feedreader.lib2.model.Item;

import java.util.List;

public class SoccerAdapterForShortNewsItemsList extends DefaultAdapterForShortItemsList implements AdapterSupportsPositionFiltering {
	private static final String TAG = "NEWSLIB";
	
	/**
	 * Cached banner. It is created once per adapter and returned for every later request, so the
	 * web view loads its content only once.
	 */
	FrameLayout bannerView = null;
	
	
	public SoccerAdapterForShortNewsItemsList(Context context, FeedDescriptor feed, List<? extends Item> items) {
		super(context, feed, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
        View v;
        if(position==0)
            v = super.getView(position, convertView, parent);
        else if(position==1){
            v = createCategoryNameItem(position, convertView, parent);	
        }else if (position==4){
            v = yetAnotherBannerView(convertView, parent);
        }else{
        	// Rows 1 and 4 hold no item, so rows 2 and 3 step back one and later rows step back
        	// two. For example, row 2 gives item 1, row 3 gives item 2 and row 5 gives item 3.
        	int hackedPosition = position <= 4 ? position-1 : position-2;
        	
            v = super.getView(hackedPosition, convertView, parent );
        }
        return v;
	}
	

	
	/**
	 * Ignores convertView and returns the cached banner when one exists, so the same view object
	 * serves row 4 every time.
	 */
	private View yetAnotherBannerView(View convertView, ViewGroup parent) {
		View retView = null;
		if(bannerView != null){
			retView = bannerView;
		}
		else{
			LayoutInflater inflater = LayoutInflater.from(getContext());
			retView = inflater.inflate(R.layout.another_ad, null);
			WebView wv = (WebView) retView.findViewById(R.id.another_ad_web_view);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setPluginState(WebSettings.PluginState.ON);
			wv.setWebChromeClient(new WebChromeClient());
			wv.getSettings().setAllowFileAccess(true);
			// Loads the banner's HTML from a string resource directly, with no base URL.
			wv.loadData(getContext().getString(R.string.another_ad_news_list), "text/html; charset=UTF-8", null);
			
			// This client replaces the plain one set above. It remembers the last custom view in
			// cs so that the hide callback can hand the listener the same view that show
			// delivered.
			wv.setWebChromeClient(new WebChromeClient(){
				View cs = null;
				@Override
				public void onShowCustomView(View view, CustomViewCallback callback) {
					cs = view;
					Log.i("test", "onShowCustomView" + view.getClass());
					
					if(SoccerAdapterForShortNewsItemsList.this.html5listener != null){
						SoccerAdapterForShortNewsItemsList.this.html5listener.onWVShowCustomView(cs);
					}
				}
				@Override
				public void onHideCustomView() {
					Log.i("test", "onShowCustomView");
					
					if(SoccerAdapterForShortNewsItemsList.this.html5listener != null){
						SoccerAdapterForShortNewsItemsList.this.html5listener.onWVHideCustomView(cs);
					}
				}
			});
			
			bannerView = (FrameLayout) retView;
		}
		
		return retView;
	}
	
	private View createCategoryNameItem(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflates a new divider on every call and fills it with the name of the feed the adapter
		// was built for.
		View v = inflater.inflate(R.layout.news_list_category_divider, null);
		TextView textView = (TextView) v.findViewById(R.id.textViewDividerTitle);
		textView.setText(feed.getName());
		return v;
	}

	@Override
	public int getCount() {
		// An empty feed stays empty, so no divider or banner appears without items. With fewer than
		// three items only the divider is added; otherwise two rows are added, for example 10 items
		// give 12 rows.
		int n = super.getCount();
		return n==0?0:(n<3?n+1:n+2);
	}
	@Override
	public long getItemId(int position) {
		// The id is the row position itself, so the divider and banner rows get ids too.
		return position;
	}

	/**
	 * Optional. Both callbacks check it for null before use.
	 */
	private WVHTML5Listener html5listener; 

	public void setHtml5listener(WVHTML5Listener html5listener) {
		this.html5listener = html5listener;
	}

	/**
	 * Receives the custom view the banner's web view asks to show (such as full-screen video), and
	 * the same view again when it is hidden.
	 */
	public interface WVHTML5Listener {
		public void onWVHideCustomView(View cs);

		public void onWVShowCustomView(View cs);
		
	}
	/**
	 * Turns a list row into the index passed to item-click listeners. The divider and banner rows
	 * give -1, which callers treat as "no item".
	 */
	@Override
	public int filterPosition(int position) {
		// Applies the same offsets as getView, so clicking row 5 reports item 3.
		if(position==0)
			return 0;
		else if(position==1 || position==4)
			return -1;
		else
			return position <= 4 ? position - 1 : position - 2;
	}
}
