/*
 * Builds HTTP GET or POST requests from either a host, port, path and query pairs or a full URL
 * string, runs them on a gzip-aware Apache HttpClient, and returns the body as a String, a
 * JSONObject or an in-memory InputStream. Every public getter passes through createRequestBase,
 * which chooses GET when there are no post parameters and POST otherwise. The request then goes to
 * getResponse, which checks connectivity, sets a User-Agent header and executes the request with a
 * ResponseHandler. The static encoding field is shared by all callers: it encodes every query
 * string and decodes the String responses of the resetClient overload. The put*IntoHttpParams
 * helpers flatten values of any kind into name-value lists that callers can pass as query
 * parameters.
 */
package dk.tallazo.android.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
	
	/**
	 * Timeout in milliseconds, applied by getZipClient both to opening the connection and to
	 * waiting on socket reads.
	 */
	public static final int TIMEOUT = 30000;
	
	public static final String ENCODING_DEFAULT = "utf-8";
	
	/**
	 * Shared by all threads; a change through setEncoding affects every later query string built
	 * by createRequestBase.
	 */
	protected static String encoding = ENCODING_DEFAULT;
	
    private static final String LOG_TAG = HttpUtils.class.getSimpleName();

	protected static final HashMap<String, HttpClient> key2httpClientMap = new HashMap<String, HttpClient>();

	/**
	 * Reads host, port, path and query pairs from the holder and parses the body as one JSON
	 * object; a body that is not a JSON object surfaces as JSONException.
	 */
	public static JSONObject getJSONObjectFromURLHolder(Context ctx, URLHolder urlHolder) throws ClientProtocolException, JSONException, URISyntaxException, IOException, NoConnectionException, TallazoException {
		String host = urlHolder.getHost();
		int port = urlHolder.getPort();
		String path = urlHolder.getPath();
		List<NameValuePair> nameValuePairList = urlHolder.getNameValuePairList();
		return getJSONObjectFromUrl(ctx, host, port, path, nameValuePairList, TIMEOUT);
	}

	public static JSONObject getJSONObjectFromUrl(Context ctx, String host, String uripath, List<NameValuePair> qparams) throws ClientProtocolException, JSONException, URISyntaxException, IOException, NoConnectionException, TallazoException {
		return getJSONObjectFromUrl(ctx, host, uripath, qparams, TIMEOUT);
	}

	/**
	 * Goes through the five-argument getUrlResponse, which passes port -1, so the URI carries no
	 * explicit port.
	 */
	public static JSONObject getJSONObjectFromUrl(Context ctx, String host, String uripath, List<NameValuePair> qparams, int timeOut) throws ClientProtocolException, JSONException, URISyntaxException, IOException, NoConnectionException, TallazoException {
		return new JSONObject(getUrlResponse(ctx, host, uripath, qparams, timeOut));
	}

	public static JSONObject getJSONObjectFromUrl(Context ctx, String host, int port, String uripath, List<NameValuePair> qparams, int timeOut) throws ClientProtocolException, JSONException, URISyntaxException, IOException, NoConnectionException, TallazoException {
		return new JSONObject(getUrlResponse(ctx, host, port, uripath, qparams, timeOut));
	}

	public static String getUrlResponseByURLHolder(Context ctx, URLHolder urlHolder) throws ClientProtocolException, URISyntaxException, IOException, NoConnectionException, TallazoException {
		String host = urlHolder.getHost();
		int port = urlHolder.getPort();
		String path = urlHolder.getPath();
		List<NameValuePair> nameValuePairList = urlHolder.getNameValuePairList();
		return getUrlResponse(ctx, host, port, path, nameValuePairList, TIMEOUT);
	}
	
	/**
	 * A port of -1 makes URIUtils.createURI leave the port out, so the scheme default for http
	 * applies.
	 */
	public static String getUrlResponse(Context ctx, String host, String uripath, List<NameValuePair> qparams, int timeout) throws URISyntaxException, ClientProtocolException, IOException, NoConnectionException, TallazoException {
		return getUrlResponse(ctx, host, -1, uripath, qparams, timeout);
	}

	public static String getUrlResponse(Context ctx, String host, int port, String uripath, List<NameValuePair> qparams, int timeout) throws URISyntaxException, ClientProtocolException, IOException, NoConnectionException, TallazoException {
		// An empty post map makes createRequestBase build a GET; the body is decoded as UTF-8
		// whatever setEncoding was given.
		return getUrlResponse(ctx, host, port, uripath, qparams, Collections.<String, Object>emptyMap(), timeout, ENCODING_DEFAULT); 
	}

	/**
	 * The encoding parameter shadows the static field and is used only to decode the body; the
	 * query string is still built with the static field.
	 */
	public static String getUrlResponse(
			Context ctx,
			String host, 
			int port, 
			String uripath, 
			List<NameValuePair> qparams, 
			Map<String, Object> postParams,
			int timeout,
			String encoding
			) throws URISyntaxException, ClientProtocolException, IOException, NoConnectionException, TallazoException {
		HttpRequestBase method = createRequestBase(host, port, uripath, qparams, postParams);
		
		return getResponse(ctx, method, timeout, createStringHandler(encoding), false);
	
	}
	
	/**
	 * Decodes with the static encoding field and logs the whole body; an OutOfMemoryError from
	 * building that log string is caught so the response is still returned.
	 */
	public static String getUrlResponse(Context ctx, String host, int port, String uripath, List<NameValuePair> qparams, Map<String, Object> postParams, int timeout, boolean resetClient) throws URISyntaxException, ClientProtocolException, IOException, NoConnectionException, TallazoException {
		HttpRequestBase method = createRequestBase(host, port, uripath, qparams, postParams);
		
		String response = getResponse(ctx, method, timeout, createStringHandler(encoding), resetClient);
		
		try {
			LogWrapper.d(LOG_TAG, "Response: " + response);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return response;
	}
	

	public static InputStream getResponseStream(Context ctx, String host, int port, String path, List<NameValuePair> paramList, Map<String, Object> postParams, int timeout) throws URISyntaxException, TallazoException, ClientProtocolException, NoConnectionException, IOException {
		return getResponseStream(ctx, host, port, path, paramList, postParams, timeout, false);
	}
	
	/**
	 * The stream handler reads the whole entity into memory before returning, so the stream stays
	 * readable after the connection is released.
	 */
	public static InputStream getResponseStream(Context ctx, String host, int port, String path, List<NameValuePair> paramList, Map<String, Object> postParams, int timeout, boolean resetClient) throws URISyntaxException, TallazoException, ClientProtocolException, NoConnectionException, IOException {
		HttpRequestBase method = createRequestBase(host, port, path, paramList, postParams);
		InputStream responseStream = getResponse(ctx, method, timeout, streamHandler, resetClient);
		return responseStream;
	}

	public static InputStream getResponseStream(Context ctx,String urlString, Map<String, Object> postParams, int timeout) throws TallazoException, ClientProtocolException, NoConnectionException, IOException {
		return getResponseStream(ctx, urlString, postParams, timeout, false);
	}

	/**
	 * URI.create throws an unchecked IllegalArgumentException for a malformed string, unlike the
	 * host-based overloads, which declare URISyntaxException.
	 */
	public static InputStream getResponseStream(Context ctx,String urlString, Map<String, Object> postParams, int timeout, boolean resetClient) throws TallazoException, ClientProtocolException, NoConnectionException, IOException {
		HttpRequestBase method = createRequestBase(urlString, postParams);
		InputStream responseStream = getResponse(ctx, method, timeout, streamHandler, resetClient);
		return responseStream;
	}
	
    /**
     * Buffers the full entity as bytes, then decodes them with the given charset; a response
     * without an entity yields null rather than an empty string.
     */
    private static ResponseHandler<String> createStringHandler(final String charset) {
        return new ResponseHandler<String>() {
            public String handleResponse(final HttpResponse response) 
                            throws ClientProtocolException, IOException {
                String s = null;
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    s = new String(EntityUtils.toByteArray(entity), charset);
                    LogWrapper.d(LOG_TAG, "Response size: [" + s.length() + "]");
                }
                return s;
            }
        };
    }

    /**
     * Stateless and shared by every call; returns null when the response has no entity.
     */
    static final ResponseHandler<InputStream> streamHandler = new ResponseHandler<InputStream>() {
        public InputStream handleResponse(final HttpResponse response) 
                        throws ClientProtocolException, IOException {
        	InputStream s = null;
            HttpEntity entity = response.getEntity();
            if (entity != null) {
            	s = new ByteArrayInputStream(EntityUtils.toByteArray(entity));
            }
            return s;
        }
    };
	

	protected static HttpRequestBase createRequestBase(String host, int port, String uripath, List<NameValuePair> qparams, Map<String, Object> postParams) throws URISyntaxException, TallazoException {
		URI uri;

		if (qparams.size() == 0) {
			uri = URIUtils.createURI("http", host, port, uripath, null, null);
		} else {
			uri = URIUtils.createURI("http", host, port, uripath, URLEncodedUtils.format(qparams, encoding), null);
		}
		return createRequestBase(uri, postParams);
	}
	
	protected static HttpRequestBase createRequestBase(String uriString, Map<String, Object> postParams) throws TallazoException {
		URI uri = URI.create(uriString);
		return createRequestBase(uri, postParams);
	}
	
	/**
	 * A null or empty map gives a GET; otherwise each entry goes through attachToPost, which
	 * throws TallazoException for any value that is not a File.
	 */
	protected static HttpRequestBase createRequestBase(URI uri, Map<String, Object> postParams) throws TallazoException {
		
		HttpRequestBase result;
		if (postParams == null || postParams.isEmpty()) {
			result = new HttpGet(uri);
		} else {
			HttpPost httppost = new HttpPost(uri);

			for (String paramName : postParams.keySet()) {
				Object value = postParams.get(paramName);
				
				attachToPost(httppost, paramName, value);
			}

			result = httppost;
		}

		return result;
	}

    /**
     * Throws NoConnectionException only when Android reports an active network that is not
     * connected; with no active network info at all, the request is still attempted. A
     * SocketTimeoutException during execution is also turned into NoConnectionException, while
     * other IO failures propagate unchanged.
     */
    protected static <T extends Object> T getResponse(Context ctx, HttpRequestBase method, int timeout, ResponseHandler<T> handler, boolean resetClient) throws NoConnectionException, ClientProtocolException, IOException {
    	long timeStart = System.currentTimeMillis();
		LogWrapper.d(LOG_TAG, "URI: [" + method.getURI() + "]");

		ConnectivityManager cManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if ( (info != null) && (info.isConnected() == false) ) {
			throw new NoConnectionException();
		}

		HttpClient client = getZipClient(timeout, method, resetClient);
		

		// Takes the form package/SDK/model/device/product. This per-request header is built from
		// the Context on each call, separately from the client-level User-Agent parameter that
		// getZipClient fills from getUserAgentString.
		String userAgentString = ctx.getPackageName() + "/" + Build.VERSION.SDK + "/" + Build.MODEL + "/" + android.os.Build.DEVICE + "/" + android.os.Build.PRODUCT;
		method.setHeader("User-Agent", userAgentString);
		
		T toReturn;
		// Holds the client's monitor for the whole execution, so another thread using the same
		// client object waits until the handler has consumed the response.
		synchronized (client) {
			try {
				toReturn = client.execute(method, handler);
			} catch ( SocketTimeoutException ste) {
				LogWrapper.e(LOG_TAG, "SOCKET TIME OUT: [" + method.getURI() + "]");
				throw new NoConnectionException();
			}
		}
		long connectionEnded = System.currentTimeMillis();
		LogWrapper.d(LOG_TAG, "ExecutionTime: [" + (connectionEnded - timeStart) + "]");

		return toReturn;
	}
    
    /**
     * Reads the app label and version name through MpxApplication.ctx, so that static context must
     * be set before getZipClient first runs. If the package lookup fails, both parts stay empty
     * and the result begins with "/ Android/".
     */
    protected static String getUserAgentString() {

    	StringBuilder userAgentString = new StringBuilder();
    	
    	String versionName = "";
    	String labelRes = "";
    	try {
			PackageInfo packageInfo = MpxApplication.ctx.getPackageManager().getPackageInfo(MpxApplication.ctx.getPackageName(), 0);
			versionName = packageInfo.versionName;
			int labelResId = packageInfo.applicationInfo.labelRes;
			labelRes = MpxApplication.ctx.getString(labelResId);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	
    	// User agent should appear as follows:
    	// SomeApp/1.0.0 Android/1.5.0-1.0

		userAgentString.append(labelRes);
		userAgentString.append("/");
		userAgentString.append(versionName);
		userAgentString.append(" ");

		userAgentString.append("Android");
		userAgentString.append("/");
		userAgentString.append(android.os.Build.VERSION.RELEASE);
    	
		return userAgentString.toString();
	}

	/**
	 * Chooses by runtime type. Null values are skipped with a warning; arrays and collections
	 * expand to one pair per element under the same name; maps expand to name[key] pairs; anything
	 * else becomes one pair from toString.
	 */
	public static void putObjectIntoHttpParams(ArrayList<NameValuePair> theList, String paramName, Object paramValue) {
		if (paramValue == null) {
			LogWrapper.w(LOG_TAG, "Skipping parameter because of null value: " + paramName);
		} else if (paramValue.getClass().isArray()) {
			putArrayIntoHttpParams(theList, paramValue, paramName);
		} else if (paramValue instanceof Collection<?>) {
			putCollectionIntoHttpParams(theList, (Collection<?>) paramValue, paramName);
		} else if (paramValue instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) paramValue;
			putMapIntoHttpParams(theList, map, paramName);
		} else {
			theList.add(new BasicNameValuePair(paramName, paramValue.toString()));
		}
	}
	
	public static void putMapIntoHttpParams(List<NameValuePair> params, Map<?, ?> map, String mapName) {

		if (map == null) {
			return;
		}

		// Example: mapName f and map {a=1} give the pair f[a]=1; pairs follow the map's key
		// iteration order.
		for (Object key : map.keySet()) {
			String name = mapName + "[" + key + "]";
			params.add(new BasicNameValuePair(name, map.get(key).toString()));
		}
	}

	public static void putArrayIntoHttpParams(List<NameValuePair> params, Object array, String arrName) {

		if (array == null || !array.getClass().isArray()) {
			return;
		}

		// Reflection makes primitive arrays work too: int[]{1,2} named id adds id=1 and id=2, each
		// element boxed by Array.get and turned to text.
		int length = Array.getLength(array);
		for (int i = 0; i < length; i++) {
			params.add(new BasicNameValuePair(arrName, Array.get(array, i).toString()));
		}
	}

	public static void putCollectionIntoHttpParams(List<NameValuePair> params, Collection<?> collection, String collName) {
		
		if (collection == null) {
			return;
		}
		
		// Each element becomes its own pair under the same name, in the collection's iteration
		// order.
		for (Object item : collection) {
			params.add(new BasicNameValuePair(collName, item.toString()));
		}
	}

    /**
     * Builds a new DefaultHttpClient on every call, with the given timeout for connecting and
     * reading, a User-Agent parameter and two interceptors. The request interceptor asks for gzip
     * unless the caller already set Accept-Encoding. The response interceptor wraps the entity for
     * decompression when the server answers with gzip, so handlers always see plain bytes.
     */
    protected static synchronized HttpClient getZipClient(int timeout, HttpRequestBase method, boolean resetClient) {

    	String key = getKeyForMethod(method);

		LogWrapper.d(LOG_TAG, "Getting HttpClient for " + key);

				DefaultHttpClient dhc = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(dhc.getParams(), timeout);
				HttpConnectionParams.setSoTimeout(dhc.getParams(), timeout);
				HttpClient client = dhc;
			    HttpParams params = dhc.getParams();
			    params.setParameter(CoreProtocolPNames.USER_AGENT, getUserAgentString());
			    dhc.setParams(params);
				

				// Ask for gzip and transparently decompress gzipped responses
				dhc.addRequestInterceptor(new HttpRequestInterceptor() {
					public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {
						if (!request.containsHeader("Accept-Encoding")) {
							request.addHeader("Accept-Encoding", "gzip");
						}
					}
				});
				dhc.addResponseInterceptor(new HttpResponseInterceptor() {
					public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException {
						HttpEntity entity = response.getEntity();
						if (entity == null) {
							return;
						}
						Header ceheader = entity.getContentEncoding();
						if (ceheader != null) {
							HeaderElement[] codecs = ceheader.getElements();
							for (HeaderElement codec : codecs) {
								// The name check ignores case and stops at the first gzip element;
								// other content encodings pass through untouched.
								if (codec.getName().equalsIgnoreCase("gzip")) {
									response.setEntity(new GzipDecompressingEntity(response.getEntity()));
									return;
								}
							}
						}
					}
				});
		return client;
	}
    
    protected static String getKeyForMethod(HttpRequestBase method) {
    	URI uri = method.getURI();
    	String key = new StringBuilder().append(uri.getHost()).append(':').append(uri.getPort()).toString();
		return key;
	}


	/**
	 * Decompresses lazily: each getContent call opens a new GZIPInputStream over the wrapped
	 * entity's content.
	 */
	static class GzipDecompressingEntity extends HttpEntityWrapper {
		
		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent() throws IOException, IllegalStateException {
			return new GZIPInputStream(wrappedEntity.getContent());
		}

		/**
		 * The decompressed size is unknown in advance; -1 tells readers such as EntityUtils to
		 * read until the end of the stream.
		 */
		@Override
		public long getContentLength() {
			return -1;
		}

	}
	
	
	/**
	 * The content type comes from the file name's extension through the JDK file-name map and can
	 * be null for unknown extensions. setEntity replaces any earlier entity, so with several files
	 * only the one attached last is sent, and the parameter name is not sent at all.
	 */
	protected static void attachToPost(HttpPost post, String paramName, Object value)
			throws TallazoException {
		if (!(value instanceof File)) {
			String msg = "Unsupported post attachment: " + value.getClass() + ", " + value;
			LogWrapper.e(LOG_TAG, msg);
			throw new TallazoException(msg);
		}

		File file = (File) value;
		String fileName = file.getName();

		String contentType = URLConnection.getFileNameMap().getContentTypeFor(fileName);

		FileEntity entity = new FileEntity(file, contentType);
		post.setEntity(entity);
	}
	
	public static String getEncoding() {
		return encoding;
	}
	
	/**
	 * Static and shared, so the new value applies to every later request from every thread.
	 */
	public static void setEncoding(String encoding) {
		HttpUtils.encoding = encoding;
	}
	
}
