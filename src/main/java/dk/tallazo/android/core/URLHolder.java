/*
 * Mutable holder for an HTTP URL whose scheme, host, port and path are set one by one. Query
 * parameters build up in insertion order through putParameter. getNameValuePairList flattens them
 * via HttpUtils, and toString encodes them into a URI query, falling back to plain concatenation
 * without parameters.
 */
package dk.tallazo.android.core;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;

public class URLHolder {

	private String protocol;
	private String host;
	private int port;
	private String path;
	
    /**
     * Insertion order is kept so parameters appear in the query in the order they were first put.
     */
    private LinkedHashMap<String, Object> parameters = new LinkedHashMap<String, Object>(10);

    public URLHolder() {
		super();
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

    public Map<String, Object> getParameters() {
        // The live map is returned, so edits through it bypass putParameter's merging.
        return parameters;
    }

    /**
     * A null value removes the name. A repeated name keeps every value: "id"=1 then "id"=2 stores
     * ArrayList [1, 2], and a third put appends. A first value that is already a Collection
     * receives later values in place.
     */
    public void putParameter(String paramName, Object paramValue) {
        if (paramValue != null) {
            if (!parameters.containsKey(paramName)) {
                parameters.put(paramName, paramValue);
            } else {
                Object value = parameters.get(paramName);
                if (value instanceof Collection) {
                    ((Collection<Object>)value).add(paramValue);
                } else {
                    // Replacing the parameter value by a collection holding both values.
                    Collection theCollection = new ArrayList();
                    theCollection.add(value);
                    theCollection.add(paramValue);
                    parameters.put(paramName, theCollection);
                }
            }
        } else {
            parameters.remove(paramName);
        }
    }

    public List<NameValuePair> getNameValuePairList() {
        ArrayList<NameValuePair> theList = new ArrayList<NameValuePair>(parameters.size());
        for (String paramName : parameters.keySet()) {
            Object paramValue = parameters.get(paramName);
            HttpUtils.putObjectIntoHttpParams(theList, paramName, paramValue);
        }
        return theList;
    }

    public String toString() {
        String str;
        try {
            List<NameValuePair> params = getNameValuePairList();
            String paramsStr = null;
            // With no parameters the query stays null rather than empty, so no "?" is added.
            if (params.size() > 0) {
                paramsStr = URLEncodedUtils.format(getNameValuePairList(), "UTF-8");
            }
            URI uri = URIUtils.createURI(protocol, host, port, path, paramsStr, null);
            str = uri.toString();
        } catch (Exception e) {
            // Any exception drops the parameters and joins the parts directly, omitting the port
            // only when it is -1.
            str = new StringBuilder(String.valueOf(protocol))
                .append("://")
                .append(host).append(port == -1 ? "" : ":" + port)
                .append(path).toString();
        }
        return str;
    }
}
