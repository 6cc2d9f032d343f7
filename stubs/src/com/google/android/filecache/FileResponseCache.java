// Working replacement of the outside file cache library (com.google.android.filecache): a ResponseCache keeping the bodies of captured HTTP GET responses in files that the subclass names and ages.
package com.google.android.filecache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ContentHandler;
import java.net.HttpURLConnection;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FileResponseCache extends ResponseCache {

    /** Holds the cookie while a capturing handler runs on this thread; only such responses are cached. */
    private static final ThreadLocal<Object[]> CAPTURING = new ThreadLocal<Object[]>();

    /** Wraps a handler so that the responses it reads are served from and stored into the installed cache. */
    public static ContentHandler capture(final ContentHandler handler, final Object cookie) {
        return new ContentHandler() {
            @Override
            public Object getContent(URLConnection connection) throws IOException {
                Object[] outer = CAPTURING.get();
                CAPTURING.set(new Object[] { cookie });
                try {
                    return handler.getContent(connection);
                } finally {
                    CAPTURING.set(outer);
                }
            }
        };
    }

    /** A handler that reads the body to its end and gives nothing back: captured, it fills the cache. */
    public static ContentHandler sink() {
        return new ContentHandler() {
            @Override
            public Object getContent(URLConnection connection) throws IOException {
                InputStream in = connection.getInputStream();
                try {
                    byte[] buffer = new byte[8192];
                    while (in.read(buffer) != -1) {
                    }
                } finally {
                    in.close();
                }
                return null;
            }
        };
    }

    protected abstract boolean isStale(File file, URI uri, String requestMethod,
            Map<String, List<String>> requestHeaders, Object cookie);

    protected abstract File getFile(URI uri, String requestMethod, Map<String, List<String>> requestHeaders,
            Object cookie);

    @Override
    public CacheResponse get(URI uri, String requestMethod, Map<String, List<String>> requestHeaders)
            throws IOException {
        Object[] capturing = CAPTURING.get();
        if (capturing == null || !"GET".equals(requestMethod)) {
            return null;
        }
        final File file = getFile(uri, requestMethod, requestHeaders, capturing[0]);
        if (file == null || !file.isFile() || isStale(file, uri, requestMethod, requestHeaders, capturing[0])) {
            return null;
        }
        return new CacheResponse() {
            @Override
            public Map<String, List<String>> getHeaders() {
                Map<String, List<String>> headers = new HashMap<String, List<String>>();
                headers.put(null, Collections.singletonList("HTTP/1.1 200 OK"));
                headers.put("Content-Length", Collections.singletonList(String.valueOf(file.length())));
                return headers;
            }

            @Override
            public InputStream getBody() throws IOException {
                return new FileInputStream(file);
            }
        };
    }

    /** Writes the body beside the cache file and moves it in place once it was read to its end. */
    @Override
    public CacheRequest put(URI uri, URLConnection connection) throws IOException {
        Object[] capturing = CAPTURING.get();
        if (capturing == null || connection instanceof HttpURLConnection
                && !"GET".equals(((HttpURLConnection) connection).getRequestMethod())) {
            return null;
        }
        final File file = getFile(uri, "GET", Collections.<String, List<String>> emptyMap(), capturing[0]);
        if (file == null) {
            return null;
        }
        file.getParentFile().mkdirs();
        final File part = new File(file.getPath() + ".part");
        final OutputStream out = new FileOutputStream(part);
        return new CacheRequest() {
            @Override
            public OutputStream getBody() {
                return new FilterOutputStream(out) {
                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        out.write(b, off, len);
                    }

                    @Override
                    public void close() throws IOException {
                        out.close();
                        if (part.exists() && !part.renameTo(file)) {
                            part.delete();
                        }
                    }
                };
            }

            @Override
            public void abort() {
                try {
                    out.close();
                } catch (IOException e) {
                    // the part file goes anyway
                }
                part.delete();
            }
        };
    }
}
