package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

/**
 * Replacement for the app's backend (a stand-in written for this project, not the real service):
 * one small HTTP server on the JDK's com.sun.net.httpserver. It answers the syncApp call with URL
 * templates that point back at itself, and every call those templates name, from the data in
 * stubs/server/data (matches are dated relative to the server's start). What devices send (alerts,
 * votes, profiles, messages, betting slips, ...) is kept in memory per device.
 * <p>
 * Start: {@code java stubserver.Main [host [port]]} (default 127.0.0.1:80); tests call
 * {@link #start(String, int)} and {@link #stop()}. The data folder is taken from the system
 * property {@code stubserver.data} (default stubs/server/data).
 */
public class Main implements HttpHandler {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Data data;
    private final HttpServer http;
    private final Map<String, String> settings;
    private final Map<String, Area> areas = new LinkedHashMap<String, Area>();
    final Mpx mpx;
    final Game game;

    /** One group of calls; {@code call} is the path part after the area's name, or the methodId. */
    interface Area {
        Object handle(String call, Req r) throws Exception;
    }

    public static void main(String[] args) throws Exception {
        Main m = start(args.length > 0 ? args[0] : "127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 80);
        System.out.println("stub server listening on " + m.http.getAddress());
    }

    /** Starts the server on host:port (port 0 = any free port) and returns it. */
    public static Main start(String host, int port) throws IOException {
        return new Main(new InetSocketAddress(host, port));
    }

    private Main(InetSocketAddress address) throws IOException {
        File dir = new File(System.getProperty("stubserver.data", "stubs/server/data"));
        data = new Data(dir);
        settings = GSON.fromJson(read(new File(dir, "settings.json")), new TypeToken<LinkedHashMap<String, String>>() {}.getType());
        mpx = new Mpx(this);
        game = new Game(this);
        areas.put("mpxmob", mpx);
        Live live = new Live(data);
        areas.put("soccer", live);
        areas.put("xml", live);
        areas.put("feeds", new Feeds(data));
        areas.put("game", game);
        areas.put("json", mpx);
        Push push = new Push(this);
        areas.put("push", push);
        http = HttpServer.create(address, 50);
        http.createContext("/", this);
        http.createContext("/push/stream", push);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** For tests: changes one syncApp setting; null removes it. */
    public void setSetting(String key, String value) {
        synchronized (settings) {
            if (value == null) settings.remove(key); else settings.put(key, value);
        }
    }

    String setting(String key) {
        synchronized (settings) {
            return settings.get(key);
        }
    }

    /** For tests: moves the server's clock the given minutes ahead, so matches go on as if that time had passed. */
    public void advance(long minutes) {
        data.offset += minutes;
    }

    /** For tests only: records a paid receipt for the product until endMillis (deviceId null = every device). */
    public void recordReceipt(String deviceId, String productId, long endMillis) {
        mpx.receipts.put(deviceId == null ? "*" : deviceId, new Object[] {productId, endMillis});
    }

    /** For tests: how many clicks the app reported on the MPX banner of that id. */
    public int bannerClicks(String bannerId) {
        return mpx.clicks.getOrDefault(bannerId, 0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            String[] parts = r.path.split("/", 3);
            Object out;
            if (parts.length > 2 && parts[1].equals("img")) {
                out = image(parts[2]);
            } else if (r.path.startsWith("/mpxmob/async")) {
                out = async(r);
            } else if (parts.length > 2 && areas.containsKey(parts[1])) {
                out = areas.get(parts[1]).handle(parts[2], r);
            } else {
                out = "<html><body><h1>" + r.path + "</h1></body></html>";
            }
            if (out == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof byte[]) {
                send(ex, 200, ((byte[]) out)[0] == (byte) 0x89 ? "image/png" : "application/xml", (byte[]) out);
            } else if (out instanceof String) {
                send(ex, 200, ((String) out).startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8",
                        ((String) out).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    /** The MPX entry point: /mpxmob/async?methodId=... */
    private Object async(Req r) throws Exception {
        String method = r.p("methodId");
        if ("syncApp".equals(method)) {
            Map<String, Object> s = new LinkedHashMap<String, Object>();
            synchronized (settings) {
                for (Map.Entry<String, String> e : settings.entrySet()) {
                    s.put(e.getKey(), e.getValue().replace("{mpx}", "{base}/mpxmob/async?clientToken.deviceID=${clientToken.deviceID?}&methodId=")
                            .replaceAll("\\{(soccer|game|feeds)}", "{base}/$1/").replace("{base}", r.base));
                }
            }
            if (!s.containsKey("serverFeed.timeZone")) s.put("serverFeed.timeZone", TimeZone.getDefault().getID());
            return mpx(m("settings", s, "localizedSettings", m()));
        }
        if ("getSplashScreen".equals(method)) {
            String img = r.base + "/img/splash.png?w=" + r.p("landingWidth") + "&h=" + r.p("landingHeight");
            return mpx(m("image", img, "fields", m("image", img)));
        }
        return mpx.handle(method, r);
    }

    private final Map<String, byte[]> images = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());

    /** Placeholder images: /img/team/{id}.png, /img/country/{id}.png and the files in data/img. */
    private byte[] image(String name) throws IOException {
        String file = name.replaceAll("\\?.*", "");
        if (file.startsWith("team/")) file = "team.png";
        else if (file.startsWith("country/")) file = "country.png";
        else if (file.startsWith("pg_badge_")) file = "badge.png";
        File f = new File(data.dir, "img/" + file.replaceAll("[^\\w.]", ""));
        if (!f.isFile()) return null;
        byte[] b = images.get(f.getName());
        if (b == null) images.put(f.getName(), b = Files.readAllBytes(f.toPath()));
        return b;
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** A JSON object from key, value pairs, in order. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /** The MPX envelope: {"valid":true,"statusCode":0,"response":...}. */
    static Map<String, Object> mpx(Object response) {
        return m("valid", Boolean.TRUE, "statusCode", 0, "response", response);
    }

    /** The live-data envelope: {"datalist":[...]}. */
    static Map<String, Object> datalist(List<?> list) {
        return m("datalist", list);
    }

    /** One request: path, query parameters (repeated ones kept), the base URL it came in on. */
    static final class Req {
        final String path;
        final Map<String, List<String>> q = new LinkedHashMap<String, List<String>>();
        final String base;

        Req(HttpExchange ex) throws IOException {
            path = ex.getRequestURI().getRawPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort());
            String query = ex.getRequestURI().getRawQuery();
            if ("POST".equals(ex.getRequestMethod())) {
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
                    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    query = query == null ? body : query + "&" + body;
                }
            }
            if (query != null) {
                for (String pair : query.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    List<String> l = q.get(k);
                    if (l == null) q.put(k, l = new ArrayList<String>());
                    l.add(v);
                }
            }
        }

        /** The first value of the parameter, or null when it is absent or empty. */
        String p(String name) {
            List<String> l = q.get(name);
            return l == null || l.isEmpty() || l.get(0).isEmpty() ? null : l.get(0);
        }

        String p(String name, String dflt) {
            String v = p(name);
            return v == null ? dflt : v;
        }

        int i(String name, int dflt) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (Exception e) {
                return dflt;
            }
        }

        /** Every value of the parameters named, split at commas, empty ones dropped. */
        List<String> csv(String... names) {
            List<String> out = new ArrayList<String>();
            for (String n : names) {
                List<String> l = q.get(n);
                if (l == null) continue;
                for (String v : l) {
                    for (String s : v.split(",")) {
                        if (!s.trim().isEmpty()) out.add(s.trim());
                    }
                }
            }
            return out;
        }

        /** The device the call comes from (clientToken.deviceID); "-" when the template sent none. */
        String device() {
            return p("clientToken.deviceID", "-");
        }

        /** A map parameter sent as name[key]=value. */
        Map<String, String> map(String name) {
            Map<String, String> out = new LinkedHashMap<String, String>();
            for (Map.Entry<String, List<String>> e : q.entrySet()) {
                String k = e.getKey();
                if (k.startsWith(name + "[") && k.endsWith("]")) out.put(k.substring(name.length() + 1, k.length() - 1), e.getValue().get(0));
            }
            return out;
        }
    }
}
