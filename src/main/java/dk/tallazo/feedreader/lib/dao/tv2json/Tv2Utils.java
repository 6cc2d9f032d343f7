package dk.tallazo.feedreader.lib.dao.tv2json;

import android.content.Context;

import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.MpxConstants;
import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.JSONObjectResponseProcessor;
import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static helpers. The session timestamp is shared by every caller in the process.
 */
public final class Tv2Utils {
	private static final String LOG_TAG = "NEWSLIB";

	private static final RequestFactory requestFactory = RequestFactory.getInstance();
	
	/**
	 * Starting at zero makes the first checked request count as idle, so the session is renewed
	 * before it runs.
	 */
	private static long lastActivityTime = 0;
	
	private Tv2Utils(){}
	
	/** Invokes a generic template method and returns its response
	 * @return Result of request */
	public static JSONObject invokeGenericMethodForJSONResponse(final String urlTemplateKey, final Map<?, ?> auxiliary) throws TallazoException, NoConnectionException, IOException{
		final RequestTemplate requestTemplate = requestFactory.getRequest(urlTemplateKey);
		final JSONObjectResponseProcessor processor = new JSONObjectResponseProcessor();
		// The cast is unchecked. Non-String keys are not detected here.
		@SuppressWarnings("unchecked")
		final Map<String, ?> auxiliary2 = (Map<String, ?>) auxiliary;
		return requestTemplate.execute(auxiliary2, processor);
	}
	
	@Deprecated
	public static void initDeviceAppEssential() throws TallazoException, NoConnectionException, IOException{
		MpxApplication.getMpxConnector().initDeviceAppEssential();
	}

	/** Invokes a generic method and parses its reponse
	 * @param urlTemplateKey
	 * @param auxiliary
	 * @return parsed response
	 * @throws IOException 
	 * @throws NoConnectionException 
	 * @throws TallazoException 
	 */
	public static AdWrapperTv2[] searchNewsWithURLTemplate(final Context ctx, final String urlTemplateKey, final Map<?, ?> auxiliary) throws TallazoException, NoConnectionException, IOException {
		final JSONObject jResponse = invokeMpxMethod(urlTemplateKey, auxiliary);
		return AdWrapperTv2.parseSearchNewsAdsResponse(jResponse);
	}
	
	public static AdWrapperTv2[] searchVideoWithURLTemplate(final Context ctx, final String urlTemplateKey, final Map<?, ?> auxiliary) throws TallazoException, NoConnectionException, IOException {
		final JSONObject jResponse = invokeMpxMethod(urlTemplateKey, auxiliary);
		return AdWrapperTv2.parseSearchVideoAdsResponse(jResponse);
	}

	/** Delegates to {@link MpxApplication#getSyncAppConstant(String)}
	 * @param key
	 * @return the sync value for the key */
	@Deprecated
	public static String getSyncAppConstant(final String key){
		return MpxApplication.getSyncAppConstant(key);
	}

	/** Checks the session and invokes the generic method
	 * @param urlTemplateKey
	 * @param auxiliary
	 * @return Response of the request
	 * @throws TallazoException 
	 * @throws IOException 
	 * @throws NoConnectionException 
	 */
	private static JSONObject invokeMpxMethod(final String urlTemplateKey, final Map<?, ?> auxiliary) throws TallazoException, NoConnectionException, IOException {
		checkSession(urlTemplateKey);
		
		// Connection, IO and TallazoException failures pass through unchanged. Anything else,
		// including runtime exceptions, is wrapped in a TallazoException.
		try {
			final JSONObject jObj = invokeGenericMethodForJSONResponse(urlTemplateKey, auxiliary);
			final boolean isRequestValid = true;
			if(!isRequestValid){
				throw new TallazoException("Mpx Request invalid! Response: "+jObj);
			} else {
				return jObj;
			}
		} catch (final NoConnectionException e){
			throw e;
		} catch (final IOException e){
			throw e;
		} catch (final TallazoException e){
			throw e;
		} catch (final Exception e){
			throw new TallazoException("An error at communication with server."+e, e);
		}
		
	}
	
	/** Renews the device session through initDeviceApp when more than 20 minutes have passed since the last request */
	private static void checkSession(final String urlTemplateKey) throws TallazoException, NoConnectionException, IOException{
		
		// Only done when the app has an initDeviceApp method configured
		if(getSyncAppConstant("method.initDeviceApp") != null){
			
			// The sync and init methods are exempt from renewal, so they never trigger
			// initDeviceApp themselves.
			final boolean isSyncApp = "method.syncapp".equals(urlTemplateKey);
			final boolean isInitDeviceApp = "method.initDeviceApp".equals(urlTemplateKey);
			// SESSION_LENGTH_MILLIS = 1,200,000 ms, which is 20 minutes since the last checked call.
			final boolean sessionExpired = System.currentTimeMillis() - Tv2Utils.lastActivityTime > MpxConstants.SESSION_LENGTH_MILLIS;
			if(!isSyncApp && !isInitDeviceApp && sessionExpired){
				Tv2Utils.initDeviceAppEssential();
			}
			
			// Updated on every checked call, including the exempt ones. It is set before the
			// request runs, so a failed request still counts as activity.
			Tv2Utils.lastActivityTime = System.currentTimeMillis();
		}
	}
}
