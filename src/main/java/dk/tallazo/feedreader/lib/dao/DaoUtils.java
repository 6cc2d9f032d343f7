/*
 * Signs a templated request, then executes it. The signature is an MD5 hash of the request's query
 * string, without its last parameter, followed by the SECRET constant. An expiry time is added as
 * a parameter first, so the hash covers it.
 */
package dk.tallazo.feedreader.lib.dao;

import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.Utils;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class DaoUtils {
    public static final String KEY_TOPONYM_URL = "wf.url.toponym";
    public static final String KEY_WARNINGS_URL = "wf.url.warnings";
    public static final String KEY_TODAY_FORECAST_URL = "wf.url.today";
    public static final String KEY_SEARCH_BY_NAME_URL = "wf.url.search";
    public static final String KEY_SEARCH_BY_LOCATION_URL = "wf.url.search.byLocation";

    private static final String KEY_EXPIRE = "expire";
    private static final SimpleDateFormat EXPIRE_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    public static final String DATE_FORMAT = "yyyy-MM-dd-HH-mm-ss";
    public static final String KEY_SIGNATURE = "signature";
    public static final String SECRET = "YOUR_SIGNING_SECRET";
    
    public static <T> T executeTV2method(RequestTemplate requestTemplate, ResponseProcessor<T> responseProcessor, HashMap<String, Object> auxiliary) throws TallazoException, NoConnectionException, IOException {
        // Works on a copy, so the caller's map never gains the expire and signature entries.
        HashMap<String, Object> aux = new HashMap<String, Object>(auxiliary);

        // The expiry is 15 minutes (900,000 ms) after the current UTC time, formatted with
        // EXPIRE_FORMAT.
        String expire = EXPIRE_FORMAT.format(new Date(Utils.getNowDateInUTC().getTime() + 15 * 60 * 1000));
        aux.put(KEY_EXPIRE, expire);

        // get signature
        aux.put(KEY_SIGNATURE, "does not matter");
        // A placeholder signature goes in first so the built URI has the same parameters as the
        // final request.
        String requestString = requestTemplate.getURLTemplate().getURI(aux).toString();

        int paramsStartIdx = requestString.indexOf('?') + 1;
        int lastParamStartIdx = requestString.lastIndexOf('&');
        // Takes the text after '?' up to the last '&', so the signature must be the template's
        // last parameter. Example: path?a=1&expire=X&signature=p gives a=1&expire=X. Without a
        // '?', the start index is 0.
        String requestWithoutSignature = requestString.substring(paramsStartIdx, lastParamStartIdx);
        String signature = Utils.getMd5Hash(requestWithoutSignature + SECRET);

        aux.put(KEY_SIGNATURE, signature);
        // The real signature replaces the placeholder, and the template builds and executes the
        // request with it.
        return requestTemplate.execute(aux, responseProcessor);
    }
}
