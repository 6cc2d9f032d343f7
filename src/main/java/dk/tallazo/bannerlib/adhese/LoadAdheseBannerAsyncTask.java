/*
 * Fetches and parses one ad descriptor on a background thread. backgroundTask builds a request URL
 * from the guid, the ads type and the first parameter map. It requests that URL's host and path
 * with a random t query value and decodes the JSON reply with Gson. An empty or unparsable reply
 * yields an empty AdheseAdsDescriptorImpl. A missing parameter map or a caught network, URL or
 * argument error yields null.
 */
package dk.tallazo.bannerlib.adhese;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;
import dk.tallazo.android.core.HttpUtils;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.ui.ExtAsyncTask;
import dk.tallazo.bannerlib.adhese.model.AdheseAdsDescriptor;
import dk.tallazo.bannerlib.adhese.model.AdheseAdsDescriptorImpl;
import dk.tallazo.bannerlib.adhese.model.AdheseAdsRequest;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoadAdheseBannerAsyncTask
		extends
			ExtAsyncTask<Map<String, String>, Void, AdheseAdsDescriptor> {
	private static final String LOG_TAG = LoadAdheseBannerAsyncTask.class.getSimpleName();

	protected final String bannerGuid;
	protected final String slotPostfix;

	public LoadAdheseBannerAsyncTask(Activity activity,
			AsyncFlowGenericDelegate<Map<String, String>, Void, AdheseAdsDescriptor> delegate,
			String bannerGuid, String slotPostfix) {
		super(activity, delegate);
		this.bannerGuid = bannerGuid;
		this.slotPostfix = slotPostfix;
	}

	@Override
	protected AdheseAdsDescriptor backgroundTask(Map<String, String>... params) {
		AdheseAdsDescriptor adDescriptor = null;
		// Without a parameter map nothing is requested and null is returned.
		if (params != null && params.length > 0) {
			try {
				Map<String, String> reqParams = params[0];

				URL requestURL = AdheseAdsRequest.buildRequestURI(bannerGuid, slotPostfix, reqParams);

				Random rnd = new Random();
				// nextInt() can be negative here, giving values such as "t=-42".
				NameValuePair ts = new BasicNameValuePair("t", String.format("%d", rnd.nextInt()));
				List<NameValuePair> queryParams = new ArrayList<NameValuePair>(1);
				queryParams.add(ts);

				// Only the host and path of the built URL are sent. Any query string it carries is
				// not passed on, so t is the request's only query parameter.
				String host = requestURL.getHost();
				String path = requestURL.getPath();
				String json = HttpUtils.getUrlResponse(MpxApplication.ctx, host, path, queryParams, HttpUtils.TIMEOUT);

				if (TextUtils.isEmpty(json)) { // No banner for this guid
					adDescriptor = new AdheseAdsDescriptorImpl();
				} else {

					Gson gson = new Gson();
					try {
						adDescriptor = gson.fromJson(json, AdheseAdsDescriptorImpl.class);
					} catch (Exception ex) {
						LogWrapper.e(LOG_TAG, "Error parsing ads server response", ex);
					}
					// Covers both a Gson exception and a reply that decodes to null, so a bad
					// reply gives an empty descriptor rather than null.
					if (adDescriptor == null) {
						adDescriptor = new AdheseAdsDescriptorImpl();
					}

					LogWrapper.d(BannerLoader.TAG, "after GSON: adDescriptor =" + adDescriptor.toString());
				}
			} catch (NoConnectionException ex) { // Failed to retrieve ads banner
				LogWrapper.e(LOG_TAG, "", ex);
			} catch (IOException e) {
				LogWrapper.e(LOG_TAG, "", e);
			} catch (TallazoException e) {
				LogWrapper.e(LOG_TAG, "", e);
			} catch (URISyntaxException e) {
				LogWrapper.e(LOG_TAG, "", e);
			} catch (IllegalArgumentException e) {
				LogWrapper.e(LOG_TAG, "", e);
			}
		}
		return adDescriptor;
	}
}// end-class
