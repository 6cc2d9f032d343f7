/*
 * Serves request templates from one shared factory whose lookups can be redirected to a named feed
 * source. The first getInstance_2 call reads the feed_source server string and stores it as a key
 * prefix. getRequest then prefixes URL template keys with it, while integer keys and other strings
 * go straight to RequestFactory.
 */
package dk.tallazo.soccer.general.modules.livelist;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.R;

public class RequestFactoryWithSelector extends RequestFactory {
	public static final String ENETPULSE = "enetpulse";
	private static RequestFactoryWithSelector theInstance = null;

	private static final String LOG_TAG = RequestFactoryWithSelector.class.getSimpleName();

	private String keyPreffix;

	public static RequestFactory getInstance() {
		return getInstance_2();
	}

	/**
	 * Created lazily on the first call; a null feed_source becomes the empty prefix, which turns
	 * prefixing off.
	 */
	public static RequestFactoryWithSelector getInstance_2() {
		if (theInstance == null) {
			RequestFactoryWithSelector instance = new RequestFactoryWithSelector();
			
			String value = StandardApplication.getServerString(R.string.feed_source);
			if(value== null){
				instance.setKeyPreffix("");
			}else{
				instance.setKeyPreffix(value);
			}
			theInstance = instance;
		}
		return theInstance;
	}

	protected RequestFactoryWithSelector() {
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends RequestTemplate> T getRequest(String key, Class<T> clazz) {
		T req = null;
		// Dotted and underscored template keys both match in any letter case, so
		// "url.template.tournaments" and "URL_TEMPLATE_LINEUP" qualify; with prefix "p" the latter
		// is looked up as "p.URL_TEMPLATE_LINEUP".
		if (key != null && (key.toLowerCase().contains("url.template") || key.toUpperCase().contains("URL_TEMPLATE")) && !keyPreffix.equals("")) {
			LogWrapper.d(LOG_TAG, "Get request for key = [" + keyPreffix + "." + key + "]");
			req = super.getRequest(keyPreffix + "." + key, clazz);
			if (req != null) {
				LogWrapper.d(LOG_TAG, "Request value = [" + req.getURLTemplate() + "]");
			}
		} else {
			LogWrapper.d(LOG_TAG, "Get request for key = [" + key + "]");
			req = super.getRequest(key, clazz);
			if (req != null) {
				LogWrapper.d(LOG_TAG, "Request value = [" + req.getURLTemplate() + "]");
			}
		}

		return req;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends RequestTemplate> T getRequest(Integer key, Class<T> clazz) {
		return super.getRequest(key, clazz);
	}

	protected String getKeyPreffix() {
		return keyPreffix;
	}

	protected void setKeyPreffix(String keyPreffix) {
		this.keyPreffix = keyPreffix;
	}

	/**
	 * The stored prefix is compared case-insensitively, so with no feed source configured only an
	 * empty name matches.
	 */
	public boolean isDataSourceNamed(String name) {
		return this.keyPreffix.equalsIgnoreCase(name);
	}
}
