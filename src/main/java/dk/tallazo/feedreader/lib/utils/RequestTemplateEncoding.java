/*
 * Sends GET or POST requests built from a URLTemplate and returns the body as a string. execute
 * fills the template from the auxiliary map, and getUrlResponse builds the URI and request.
 * getResponse then checks connectivity, takes a client from getZipClient, sets a User-Agent and
 * runs the request with stringHandler. Clients live in a static map keyed by host and port that
 * all instances share. Each client asks for gzip and unpacks gzip bodies through
 * GzipDecompressingEntity.
 */
package dk.tallazo.feedreader.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import dk.tallazo.android.core.HttpUtils;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;
import dk.tallazo.android.core.urltemplate.URLTemplate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class RequestTemplateEncoding {
	private static final String LOG_TAG = "NEWSLIB";

	/**
	 * Keys are "host:port" strings from getKeyForMethod. The map is read and written only inside
	 * the synchronized getZipClient.
	 */
	private static final HashMap<String, HttpClient> key2httpClientMap = new HashMap<String, HttpClient>();

	/** reference to URL template string used when instance was previously
    /* instantiated. Used in execute method */
   protected URLTemplate urlTemplate ; 
   
   /** Response returned from execution */
   protected String response; 

   /** Reads the response body as an ISO-8859-1 string, or null if there is no entity */
   static final ResponseHandler<String> stringHandler = new ResponseHandler<String>() {
       public String handleResponse(HttpResponse response)
               throws ClientProtocolException, IOException {
           final HttpEntity entity = response.getEntity();
           String s = null;
           if (entity != null) {
               byte[] bytes = EntityUtils.toByteArray(entity);
               // ISO-8859-1 maps every byte to exactly one char, so any body decodes without error
               // and the logged length equals the byte count.
               s = new String(bytes, "ISO-8859-1");
               LogWrapper.d(LOG_TAG, "Response size: [" + s.length() + "]");
           }
           return s;
       }

   };

	/**
	 * RequestFactoryEncoding creates instances by reflection through a declared constructor taking
	 * one String. A subclass needs a constructor of that shape to be created there.
	 */
	protected RequestTemplateEncoding(String template) throws TallazoException {
	       urlTemplate = new URLTemplate( template);
	}

	/** Executes using map with parameters */
	public <T> T execute(Map<String, ?> auxiliary, ResponseProcessor<T> processor) throws NoConnectionException, IOException,	TallazoException {
       // The raw body string goes to the processor unchanged, so a response without an entity
       // reaches it as null.
       return processor.processResponse(this.execute(auxiliary));
	}

	public String execute(Map<String, ?> auxiliary) throws NoConnectionException, IOException,	TallazoException {
       final Context ctx = MpxApplication.ctx;
       try {
           // The HttpUtils.TIMEOUT (30000 ms) connect and read timeout takes effect only when the
           // client for this host:port is first created. A cached client keeps its original
           // timeouts.
           final String response = getUrlResponse(ctx, urlTemplate.getHost(), urlTemplate.getPort(), urlTemplate.getPath(auxiliary),
                   urlTemplate.getParamList(auxiliary), urlTemplate.getPostParams(auxiliary), HttpUtils.TIMEOUT);
           // The response field changes only when the request succeeds. A failed call leaves the
           // previous value in place.
           this.response = response;
           LogWrapper.d(LOG_TAG, "Method response: " + response);
           return response;
       } catch (NoConnectionException e) {
           throw e;
       } catch (IOException e) {
           throw e;
       } catch (Exception e) {
           // Any other failure is wrapped in a TallazoException whose message carries the cause.
           // This includes URISyntaxException from building the URI and runtime errors.
           throw new TallazoException("An error at communication with server." + e, e);
       }
	}

	/**
	 * This method sends a url to the server and receives the response as a string The connection has
	 * a timeout defined and it is a gzipClient i.e. it always demands and for gzipped response
	 * 
	 * @param host
	 *            Server host
	 * @param port
	 *            Server port
	 * @param uripath
	 *            URI path of the request
	 * @param qparams
	 *            List of query parameters to be added to uripath
	 * @param timeout
	 *            Timeout in milliseconds
	 * @return Raw String returned by httpClient
	 */

	public static String getUrlResponse(final Context ctx, final String host, final int port, final String uripath, final List<NameValuePair> qparams,
	       final Map<String, Object> postParams, final int timeout) throws URISyntaxException, ClientProtocolException, IOException, NoConnectionException,
	       TallazoException {
	       
	
	final HttpRequestBase method = createRequestBase(host, port, uripath, qparams, postParams);
	// resetClient is false here, so a cached client for the same host and port is reused.
	final String response = getResponse(ctx, method, timeout, stringHandler, false);
	LogWrapper.d(LOG_TAG, "Response: " + response);
	return response;
	
	}

	private static HttpRequestBase createRequestBase(final String host, final int port, final String uripath, final List<NameValuePair> qparams,
	       final Map<String, Object> postParams) throws URISyntaxException, TallazoException {
	final URI uri;
	// An empty list gives a URI with no query. Otherwise the pairs are form-encoded as UTF-8, so
	// [a=1, b=x y] becomes "a=1&b=x+y". The scheme is always http.
	if (qparams.size() == 0) {
	uri = URIUtils.createURI("http", host, port, uripath, null, null);
	} else {
	uri = URIUtils.createURI("http", host, port, uripath, URLEncodedUtils.format(qparams, "utf-8"), null);
	}
	return createRequestBase(uri, postParams);
	}

	private static <T> T getResponse(final Context ctx, HttpRequestBase method, final int timeout, ResponseHandler<T> handler, boolean resetClient) throws NoConnectionException,
	ClientProtocolException, IOException {
	final long timeStart = System.currentTimeMillis();
	LogWrapper.d(LOG_TAG, "URI: ["+method.getURI()+"]");
	final T toReturn;
	final ConnectivityManager cManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	final NetworkInfo info = cManager.getActiveNetworkInfo();
	// The request is refused only when network info exists and reports no connection. When
	// getActiveNetworkInfo returns null, the request is still attempted.
	if (info != null && !info.isConnected()) {
	   throw new NoConnectionException();
	}
	
	// gzipclient used -->
	final HttpClient client = getZipClient(timeout, method, resetClient);
	// <-- end of gzipclient used
	
	
	method.setHeader("User-Agent", new StringBuilder(ctx.getPackageName()).append("/").append(Build.VERSION.SDK).append("/").append(Build.MODEL).append("/")
	       .append(Build.DEVICE).append("/").append(Build.PRODUCT).toString());
	
	// Locking the client makes requests to the same host and port run one at a time, while other
	// hosts proceed in parallel. The handler reads the whole body before the lock is released.
	synchronized (client) {
		toReturn = client.execute(method, handler);
	}
	
	final long connectionEnded = System.currentTimeMillis();
	LogWrapper.d(LOG_TAG, "ExecutionTime: [" + (connectionEnded - timeStart) + "]");
	return toReturn;
	}

	private static HttpRequestBase createRequestBase(final URI uri, final Map<String, Object> postParams) throws TallazoException {
		LogWrapper.d(LOG_TAG, "URI string: [" + uri.getQuery() + "]");
		// A non-empty postParams map makes a POST, and each value is passed to attachToPost. A
		// null or empty map gives a GET with the same URI.
		if (postParams != null && !postParams.isEmpty()) {
		    final HttpPost post = new HttpPost(uri);
		    for (String paramName : postParams.keySet()) {
		        final Object value = postParams.get(paramName);
		        attachToPost(post, paramName, value);
		    }
		    return post;
		} else {
		    return new HttpGet(uri);
		}
	}

	private static void attachToPost(final HttpPost post, final String paramName, final Object value) throws TallazoException {
	    if (value instanceof File) {
	        final File file = (File)value;
	        final String fileName = file.getName();
	        // The content type is looked up from the file name's extension and is null when the
	        // extension is unknown.
	        String contentType = URLConnection.getFileNameMap().getContentTypeFor(fileName);
	        final FileEntity entity = new FileEntity(file, contentType);
	        post.setEntity(entity);
	    } else {
	        // Only File values are supported. Any other type, strings included, aborts building
	        // the request with a TallazoException.
	        final String msg = "Unsupported post attachment: " + value.getClass() + ", " + value;
	        LogWrapper.e(LOG_TAG, msg);
	        throw new TallazoException(msg);
	    }
	}

	/**
	 * Being static synchronized, two threads cannot both create a client for one key. With
	 * resetClient true, a new client replaces the cached one.
	 */
	private static synchronized HttpClient getZipClient(int timeout, HttpRequestBase method , boolean resetClient) {
		String key = getKeyForMethod(method);
		LogWrapper.d(LOG_TAG, "Getting HttpClient for " + key);
		if (!key2httpClientMap.containsKey(key) || resetClient) {
			// Create new client for the host
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
			// Both timeouts are fixed when the client is created, so a later call with a different
			// timeout still gets the original values.
			HttpConnectionParams.setConnectionTimeout(defaultHttpClient.getParams(), timeout);
			HttpConnectionParams.setSoTimeout(defaultHttpClient.getParams(), timeout);
			defaultHttpClient.addRequestInterceptor(new HttpRequestInterceptor() {
				public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {
					// A caller that sets its own Accept-Encoding header keeps it, and gzip is
					// requested only otherwise.
					if (!request.containsHeader("Accept-Encoding")) {
						request.addHeader("Accept-Encoding", "gzip");
					}
					}
				});
			defaultHttpClient.addResponseInterceptor(new HttpResponseInterceptor() {
				public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException {
					HttpEntity entity = response.getEntity();
					Header ceheader = entity.getContentEncoding();
					if (ceheader != null) {
						HeaderElement[] codecs = ceheader.getElements();
						for (HeaderElement codec : codecs) {
							// The first Content-Encoding element named gzip, in any letter case,
							// wraps the entity once and ends the check. Other encodings leave the
							// body as received.
							if (codec.getName().equalsIgnoreCase("gzip")) {
								response.setEntity(new GzipDecompressingEntity(response.getEntity()));
								return;
								}
							}
						}
					}
				});
			key2httpClientMap.put(key, defaultHttpClient);
		}
		return key2httpClientMap.get(key);
	}

	private static String getKeyForMethod(final HttpRequestBase method) {
		   URI uri = method.getURI();
		   // A host h with port 8080 gives "h:8080". String.valueOf turns a null host into "null"
		   // instead of failing.
		   final String key = new StringBuilder(String.valueOf(uri.getHost())).append(':').append(uri.getPort()).toString();
		   return key;
	   }

	   /**
	    * Decompresses while the body is read, so stringHandler receives plain bytes.
	    */
	   static class GzipDecompressingEntity extends HttpEntityWrapper {

	       public GzipDecompressingEntity(final HttpEntity entity) {
	           super(entity);
	       }

	       @Override
	       public InputStream getContent() throws IOException, IllegalStateException {

	           // the wrapped entity's getContent() decides about repeatability
	           InputStream wrappedin = wrappedEntity.getContent();

	           // Each call wraps a fresh GZIPInputStream around whatever stream the wrapped entity
	           // returns.
	           return new GZIPInputStream(wrappedin);
	       }

	       @Override
	       public long getContentLength() {
	           // The value -1 means the length is unknown, because the decompressed size differs
	           // from the compressed Content-Length.
	           return -1;
	       }

	   }

}
