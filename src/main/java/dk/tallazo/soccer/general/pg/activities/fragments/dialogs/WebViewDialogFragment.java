package dk.tallazo.soccer.general.pg.activities.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import dk.tallazo.soccer.general.R;

/**
 * Dialog showing a title and the page at url in a WebView, with a close button.
 */
public class WebViewDialogFragment extends DialogFragment {

	private String url;
	private String title;

	public WebViewDialogFragment(String url, String title) {
		this.url = url;
		this.title = title;
	}

	/** Used by the framework when it recreates the dialog; url and title come from the saved state. */
	public WebViewDialogFragment() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("url", url);
		outState.putString("title", title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			url = savedInstanceState.getString("url");
			title = savedInstanceState.getString("title");
		}
		setStyle(STYLE_NO_FRAME, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.webview_fragment_dialog, container, false);
		((TextView) view.findViewById(R.id.webview_title)).setText(title);
		WebView webView = (WebView) view.findViewById(R.id.webview);
		// Links open inside the dialog rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		view.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

}
