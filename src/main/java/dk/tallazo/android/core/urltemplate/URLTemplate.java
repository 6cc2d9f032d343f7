/*
 * Splits a url template once, in the constructor, into scheme, host, port, path and a list of
 * parameter entries, then builds concrete values on each call from an auxiliary map. getValue
 * resolves every variable for getPath, getParamList and getPostParams. getURI joins the path and
 * the encoded non-File parameters into a URI, while File values are split off for posting.
 * Instances keep only what the constructor parsed, so one template serves many calls.
 */
package dk.tallazo.android.core.urltemplate;

import dk.tallazo.android.core.HttpUtils;
import dk.tallazo.android.core.MpxConstants;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.properties.Properties;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Parses a url template of the form
 * <code>scheme://host[:port]/path?name=${var}&amp;name=${var!default}&amp;name=${var?}&amp;fixed=value</code>
 * and fills it with values. A value is taken from the auxiliary map first, then from the default
 * {@link Properties}. <code>!x</code> gives the default x, <code>?</code> drops the parameter when
 * there is no value, and a bare <code>${var}</code> is required. Path variables <code>${var}</code>
 * are filled the same way.
 */
public class URLTemplate {

    private final String template;
    private final String scheme;
    private final String host;
    private final int port;
    private final String path;
    /** Each entry is {name, variable, modifier, default}; variable is null for a fixed value held in default. */
    private final List<String[]> params = new ArrayList<String[]>();

    public URLTemplate(String template) throws TallazoException {
        // A null template fails the same way as one that doesn't match, with a TallazoException.
        Matcher m = template == null ? null : MpxConstants.simpleHttpUrlPattern.matcher(template);
        if (m == null || !m.matches()) {
            throw new TallazoException("Invalid URL template: " + template);
        }
        this.template = template;
        scheme = m.group(1);
        host = m.group(2);
        // -1 stands for no port in the template.
        port = m.group(4) == null ? -1 : Integer.parseInt(m.group(4));
        path = m.group(5) == null ? "" : m.group(5);
        if (m.group(6) == null) {
            return;
        }
        // Group 6 starts with one separator character that substring(1) drops; empty entries, such
        // as one after a trailing &, are skipped.
        for (String entry : m.group(6).substring(1).split("&")) {
            Matcher pm = MpxConstants.paramPattern.matcher(entry);
            Matcher sm = MpxConstants.simpleParamPattern.matcher(entry);
            // paramPattern is tried first, so an entry matching both patterns is read as a
            // variable.
            if (pm.matches()) {
                params.add(new String[] { pm.group(1), pm.group(2), pm.group(3), pm.group(4) });
            } else if (sm.matches()) {
                params.add(new String[] { sm.group(1), null, "", sm.group(2) });
            } else if (entry.length() > 0) {
                throw new TallazoException("Invalid parameter '" + entry + "' in URL template: " + template);
            }
        }
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getPath(Map<?, ?> auxiliary) throws TallazoException {
        Matcher m = MpxConstants.pathVariablesPattern.matcher(path);
        StringBuffer result = new StringBuffer();
        while (m.find()) {
            // Path variables are required (empty modifier); quoteReplacement stops a $ or \ in a
            // value from being read as a group reference.
            m.appendReplacement(result, Matcher.quoteReplacement(String.valueOf(getValue(m.group(1), "", null, auxiliary))));
        }
        m.appendTail(result);
        return result.toString();
    }

    /**
     * @return the query parameters, File values left out; never null
     */
    public List<NameValuePair> getParamList(Map<?, ?> auxiliary) throws TallazoException {
        ArrayList<NameValuePair> result = new ArrayList<NameValuePair>();
        for (String[] param : params) {
            // An optional variable with no value gives null here, which is passed on to
            // putObjectIntoHttpParams as it is.
            Object value = getValue(param[1], param[2], param[3], auxiliary);
            if (!(value instanceof File)) {
                HttpUtils.putObjectIntoHttpParams(result, param[0], value);
            }
        }
        return result;
    }

    /**
     * @return the parameters whose values are Files, to be posted
     */
    public Map<String, Object> getPostParams(Map<?, ?> auxiliary) throws TallazoException {
        Map<String, Object> result = new HashMap<String, Object>();
        for (String[] param : params) {
            // Values are resolved again here, so a missing required variable throws from this
            // method too.
            Object value = getValue(param[1], param[2], param[3], auxiliary);
            if (value instanceof File) {
                result.put(param[0], value);
            }
        }
        return result;
    }

    public URI getURI(Map<?, ?> auxiliary) throws TallazoException {
        List<NameValuePair> paramList = getParamList(auxiliary);
        try {
            return URIUtils.createURI(scheme, host, port, getPath(auxiliary),
                    paramList.isEmpty() ? null : URLEncodedUtils.format(paramList, HttpUtils.getEncoding()), null);
        } catch (URISyntaxException e) {
            throw new TallazoException("Invalid URI from template: " + template, e);
        }
    }

    /**
     * @return the value of the variable, null when it is optional and absent
     */
    protected Object getValue(String variable, String modifier, String defaultValue, Map<?, ?> auxiliary) throws TallazoException {
        if (variable == null) {
            return defaultValue;
        }
        // The auxiliary map wins over the default properties; the modifier only matters when both
        // give null, so an empty string found in either is kept.
        Object value = auxiliary == null ? null : auxiliary.get(variable);
        if (value == null) {
            value = Properties.getDefaultProperties().get(variable, null);
        }
        // For example ${term!news} with term in neither place gives "news", ${term?} gives null,
        // and ${term} throws.
        if (value == null && "!".equals(modifier)) {
            value = defaultValue;
        } else if (value == null && !"?".equals(modifier)) {
            throw new TallazoException("No value for '" + variable + "' in URL template: " + template);
        }
        return value;
    }

    @Override
    public String toString() {
        return template;
    }
}
