/*
 * Wraps the news list from AbsNewsListFragment in a vertical layout, with a 35 dp WebView marquee
 * above it and the list filling the rest of the height. When the list is shown and Emediate
 * banners are off, it subscribes a banner view to BannerEngine after a 200 ms delay. It
 * unsubscribes when its view is destroyed. It also registers itself with an HTML5-capable adapter,
 * so full-screen views from list items are added to and removed from the list's root frame.
 */
package dk.tallazo.soccer.general.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.bannerengine.BannerEngine;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.feedreader.lib2.viewmodels.SoccerAdapterForShortNewsItemsList;
import dk.tallazo.feedreader.lib2.widget.AbsNewsListFragment;
import dk.tallazo.soccer.general.app.SoccerApplication;

/**
 * A fragment that displays a list of news items, from an RSS Feed. The
 * advertisements currently being requested from the {@link BannerEngine} will
 * be shown when the list is shown.
 * 
 */
public class NewsListFragmentWithRLZBanners extends AbsNewsListFragment implements SoccerAdapterForShortNewsItemsList.WVHTML5Listener {
	
	private static final String TAG = NewsListFragmentWithRLZBanners.class.getSimpleName();
	 /**
	  * Holds the frame built by the superclass view creation. The custom-view callbacks attach
	  * views here, so it stays null until ListFragment_onCreateView has run.
	  */
	 FrameLayout root;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogWrapper.d(TAG, "onActivityCreated");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the delayed subscribe in setListShown, so banner rotation for the activity
		// stops once this list view is gone.
		BannerEngine.getInstance().unsubscribe(getActivity());
		LogWrapper.d(TAG, "onDestroyView");
	}

	@Override
	public View ListFragment_onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		 // The cast relies on the superclass returning a FrameLayout as its list root.
		 root = (FrameLayout) super.ListFragment_onCreateView(inflater, container,
				savedInstanceState);
		
		// main wrapping 
		LinearLayout wrap = new LinearLayout(getActivity());
		wrap.setOrientation(LinearLayout.VERTICAL);
		wrap.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// setup the marquee
		WebView web = new WebView(getActivity());

		web.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// Read before the WebView settings are applied, but only loaded after they are set, so
		// JavaScript and plugins are already active for the first page.
		String marqueeUrl = StandardApplication.getInstance(getActivity()).getSyncAppConstant("url.marquee");
		
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setAllowFileAccess(true);
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		web.getSettings().setSupportMultipleWindows(true);
		web.getSettings().setPluginState(WebSettings.PluginState.ON);
		web.setWebChromeClient(new WebChromeClient());

		web.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When a link is set, the end of a touch (ACTION_UP) sends an ACTION_VIEW intent and
				// every event is also handled by the WebView. Without a link, all touches are consumed.
				String link = StandardApplication.getInstance(getActivity()).getSyncAppConstant("url.marquee.link");

				if (link != null) {
					if (event.getActionMasked() == MotionEvent.ACTION_UP) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(link));
						startActivity(intent);
					}
					return false;
				}
				return true;
			}
		});

		web.loadUrl(marqueeUrl);
		web.setBackgroundColor(0xFF000000);
		// Converts 35 dp to pixels for the marquee height. At a display density of 2.0 this gives
		// 70 px, which replaces the full-height params set earlier.
		int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics()));
		
		web.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, px));

		// setup the listview and banner

		wrap.addView(web);
		
		// A height of 0 with weight 1.0 makes the list take all the vertical space left below the
		// fixed-height marquee.
		root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
		wrap.addView(root);

		return wrap;
	}

	public void initListWithAdapter(){
		
		super.initListWithAdapter();
		
		// Only this adapter type can report HTML5 custom views. With any other adapter, the show
		// and hide callbacks below are never wired.
		if (adapter instanceof SoccerAdapterForShortNewsItemsList) {
			SoccerAdapterForShortNewsItemsList html5adapter = (SoccerAdapterForShortNewsItemsList) adapter;
			html5adapter.setHtml5listener(this);
		}
	}

	@Override
	public void setListShown(boolean shown) {
		LogWrapper.d(TAG, "setListShown: shown=" + String.valueOf(shown));
		super.setListShown(shown);

		// start the banners rotating
		if (!SoccerApplication.isEmediateBanners() && shown && getView() != null) {
			// looks a little weird if the rotation occurs immediately.
			getView().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The view is checked again because it can be destroyed during the 200 ms
					// delay. Without the check, getView() would return null here.
					if (NewsListFragmentWithRLZBanners.this != null &&
							NewsListFragmentWithRLZBanners.this.getView() != null) {
						StandardApplication app = StandardApplication.getInstance(getActivity());
						ViewGroup banner = (ViewGroup) getView().
							findViewById(app.getDefaultBannerViewId());
						// Falls back to the activity layout when the fragment's own view does not
						// contain the default banner id.
						if (banner == null) {
							banner = (ViewGroup) getActivity().findViewById(app.getDefaultBannerViewId());
						}
						LogWrapper.d(TAG, "ViewGroup banner=" + banner);
						BannerEngine.getInstance().subscribe(
								getActivity(),
								banner);
					}
				}
			}, 200);
		}
	}

	@Override
	public void onWVShowCustomView(View v) {
		// Both callbacks do nothing until the root frame exists, or when they are given a null
		// view.
		if (root != null && v != null){
			root.addView(v);
		}
		
	}

	@Override
	public void onWVHideCustomView(View v) {
		if (root != null && v != null){
			root.removeView(v);
		}
		
	}
}
