package dk.tallazo.android.core.urltemplate;

import android.content.Context;

import dk.tallazo.android.core.HttpUtils;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;

/**
 * RequestTemplate provides a simple way to instantiate and execute templatized url
 * http requests. The templates are strings containing variable elements, filled with
 * the values of the auxiliary map.
 * <p />
 * A {@link ResponseProcessor} implementation can be passed as a parameter when the
 * {@link execute} method is called. That way the server response can by processed
 * the way needed.
 * <p /> 
 * Additionally two helping methods are included:
 * {@link #getURI(Map)} and {@link #getURIString(Map)} to
 * handle the url template string with regard of replacing variables with values.
 * This could be used to directly set the url to a specific html view.
 * 
 */
public class RequestTemplate {

    private static final String LOG_TAG = RequestTemplate.class.getSimpleName();
    
    protected URLTemplate urlTemplate;
    /**
     * Last raw response from execute. getStream never sets it.
     */
    protected String response;

    /**
     * Instantiates the RequestTemplate. MpxApplication.ctx has to be initialized before
     * the request is executed.
     * 
     * @param template Template String containing the url to the script on the server.
     *        For example:<br />
     *        <code>
     *        http://quiz.example/json/?view=json&type=classification&classification=%(ql)s
     *        </code>
     *        
     * @throws TallazoException Thrown if the template string is invalid
     */
    protected RequestTemplate(String template) throws TallazoException {
        super();
        this.urlTemplate = new URLTemplate(template);
    }

    /**
     * Executes the http request and converts the response string from the server
     * with the processor
     * 
     * @param auxiliary the mapping {@link Map<String, String>} that fills all key variables in
     *        the template
     * @return the processed response
     * @param processor A {@link ResponseProcessor} that takes the response string and parses it
     *        to some kind of object
     * @throws NoConnectionException
     * @throws IOException
     * @throws TallazoException
     */
    public <T> T execute(Map<String, ?> auxiliary, ResponseProcessor<T> processor) throws NoConnectionException,
            IOException, TallazoException {
        // Uses the default encoding from HttpUtils.
        return processor.processResponse(execute(auxiliary, HttpUtils.getEncoding()));
    }

    /**
     * Executes the http request and converts the response string from the server
     * with the processor
     * 
     * @param auxiliary the mapping {@link Map<String, String>} that fills all key variables in
     *        the template
     * @return the processed response
     * @param encoding a {@link String} describing the encoding e.g. "UTF-8"
     * @param processor A {@link ResponseProcessor} that takes the response string and parses it
     *        to some kind of object
     * @throws NoConnectionException
     * @throws IOException
     * @throws TallazoException
     */
    public <T> T execute(Map<String, ?> auxiliary, String encoding, ResponseProcessor<T> processor)
            throws NoConnectionException, IOException, TallazoException {
        return processor.processResponse(execute(auxiliary, encoding));
    }
    
    /**
     * Executes the http request
     * 
     * @param auxiliary the mapping {@link Map<String, String>} that fills all key variables in
     *        the template
     * @return {@link String} the response output from server
     * @throws NoConnectionException
     * @throws IOException
     * @throws TallazoException
     */
    public String execute(Map<String, ?> auxiliary) throws NoConnectionException, IOException, TallazoException {
        return execute(auxiliary, HttpUtils.getEncoding());
    }
    
    /**
     * Executes the http request and eats all exceptions.
     * If an exception occurs the return value is <code>null</code>.
     * 
     * @param auxiliary the mapping {@link Map<String, String>} that fills all key variables in
     *        the template
     * @return {@link String} the response or <code>null</code> if an exception occurred
     */
    public String executeMuted(Map<String, ?> auxiliary) {
        // Every checked failure is logged at debug level and gives null. execute wraps other
        // exceptions into TallazoException, so those also end up as null.
        try {
            return execute(auxiliary);
        } catch (NoConnectionException e) {
            LogWrapper.d(LOG_TAG, "", e);
        } catch (IOException e) {
            LogWrapper.d(LOG_TAG, "", e);
        } catch (TallazoException e) {
            LogWrapper.d(LOG_TAG, "", e);
        }
        return null;
    }
    
    /**
     * Executes the http request
     * 
     * @param auxiliary the mapping {@link Map<String, String>} that fills all key variables in
     *        the template
     * @return {@link String} the response output from server
     * @param encoding a {@link String} describing the encoding e.g. "UTF-8"
     * @throws NoConnectionException
     * @throws IOException
     * @throws TallazoException
     */
    public String execute(Map<String, ?> auxiliary, String encoding) throws NoConnectionException, IOException, TallazoException {
        // MpxApplication.ctx must be set before any request is executed.
        Context ctx = MpxApplication.ctx;
        try {
            // The path, parameters and POST parameters are all filled from auxiliary on every
            // call. Exceptions other than the two rethrown below become TallazoException.
            String response = HttpUtils.getUrlResponse(ctx, urlTemplate.getHost(), urlTemplate.getPort(), urlTemplate.getPath(auxiliary), urlTemplate.getParamList(auxiliary), urlTemplate.getPostParams(auxiliary), HttpUtils.TIMEOUT, encoding);
            // Stored only on success, so a failed call keeps the previous response.
            this.response = response;
            return response;
        } catch (NoConnectionException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new TallazoException("An error at communication with server. " + e, e);
        }
    }
    
    /**
     * Executes the http request and converts the response stream from the server
     * with the processor
     * 
     * @param auxiliary the mapping {@link Map<String, String>} that fills all key variables in
     *        the template
     * @return the processed response
     * @param processor A {@link StreamProcessor} that takes the response stream and parses it
     *        to some kind of object
     * @throws NoConnectionException
     * @throws IOException
     * @throws TallazoException
     */
    public <T> T getAndProcessStream(Map<String, ?> auxiliary, StreamProcessor<T> processor) throws NoConnectionException, IOException, TallazoException {
        // The stream is handed to the processor, and this method never closes it.
        return processor.processStream(getStream(auxiliary));
    }
    
    /**
     * Executes the http request and returns a stream instead of response String.
     * 
     * @param auxiliary the mapping {@link Map<String, String>} that fills all key variables in
     *        the template
     * @return {@link InputStream} the response stream from server
     * @throws NoConnectionException
     * @throws IOException
     * @throws TallazoException
     */
    public InputStream getStream(Map<String, ?> auxiliary) throws NoConnectionException, IOException, TallazoException {
        Context ctx = MpxApplication.ctx;
        try {
            // Unlike execute, this does not store anything as the last response.
            return HttpUtils.getResponseStream(ctx, urlTemplate.getHost(), urlTemplate.getPort(), urlTemplate.getPath(auxiliary), urlTemplate.getParamList(auxiliary), urlTemplate.getPostParams(auxiliary), HttpUtils.TIMEOUT );
        } catch (NoConnectionException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new TallazoException("An error at communication with server." + e, e);
        }
    }

    /**
     * Returns last response as a String. Returns null if
     * there is never been a response or if the {@link execute}
     * function hasn't been executed.
     * 
     * @return {@link String} containing the last response from server. Returns null if none.
     */
    public String getLastResponse() {
        return this.response;
    }
    
    public <T> T getLastResponse(ResponseProcessor<T> processor) throws TallazoException {
        // Passes null to the processor when nothing has been executed yet.
        return processor.processResponse(this.response);
    }
    
    /**
     * @return the urlTemplate
     */
    public URLTemplate getURLTemplate() {
        return this.urlTemplate;
    }

    /**
     * Builds the URI of the template filled with the given values
     *
     * @param auxiliary the values for the template variables
     * @return the URI or null if there is no template
     * @throws TallazoException
     */
    public URI getURI(Map<?, ?> auxiliary) throws TallazoException {
        // Returns null only when urlTemplate has been set to null, because the constructor always
        // assigns it.
        return this.urlTemplate == null ? null : urlTemplate.getURI(auxiliary);
    }

    /**
     * Builds the URI String of the template filled with the given values
     *
     * @param auxiliary the values for the template variables
     * @return the URI String or null if there is no template
     * @throws TallazoException
     */
    public String getURIString(Map<?, ?> auxiliary) throws TallazoException {
        URI uri = getURI(auxiliary);
        return uri != null ? uri.toString() : null;
    }

}
