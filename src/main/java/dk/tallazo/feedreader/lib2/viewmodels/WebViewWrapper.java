package dk.tallazo.feedreader.lib2.viewmodels;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import dk.tallazo.android.core.ui.flexiblearrayadapter.ResourceWrapper;

/**
 * Wrapper that loads the given HTML into a WebView to plug it into flexible adapter.
 * 
 */
class WebViewWrapper extends ResourceWrapper {

	private final String url;

	WebViewWrapper(String url) {
		super(WebView.class);
		this.url = url;
	}

	@Override
	public void fillView(View view) {
		// Views of any other type are ignored. JavaScript is enabled so scripts in the loaded
		// markup can run. The field holds HTML markup, not a URL.
		if (view instanceof WebView) {
			WebView wv = (WebView) view;
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setPluginState(WebSettings.PluginState.ON);
			wv.setWebChromeClient(new WebChromeClient());
			wv.loadData(url, "text/html", null);
		}
	}
}
