package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The push services besides C2DM (whose delivery to the device is the host's part):
 * <ul>
 * <li>the TV2 push API (/push/tv2/&lt;call&gt;, XML replies): devices register their push id; the products are the
 * tournaments and their subscriptions the clubs. A device owns a product only through a receipt that the billing
 * stand-in holds for its udid (none unless a test recorded one, {@link Main#recordReceipt}), so createSub and
 * addNotification answer "unpaid" without one. lastInfoMsg is the newest news item.</li>
 * <li>the push stream (/push/stream?clientToken.deviceID=..&amp;app=..&amp;version=..): a response that stays open
 * and carries one record (three DataOutput.writeUTF strings: app, version, JSON payload in the aps format) for each
 * incident that happens while it is open in a match the device follows by its alerts (the match's or a club's).</li>
 * </ul>
 */
final class Push implements Main.Area, HttpHandler {

    private static final String[][] LOC_KEYS = {{"goal", "Event_Incident_7"}, {"pen", "Event_Incident_8"}, {"sub", "Event_Incident_9"},
            {"og", "Event_Incident_10"}, {"y", "Event_Incident_14"}, {"yr", "Event_Incident_15"}, {"r", "Event_Incident_16"}};

    private final Main main;
    private final Map<String, Tv2Device> tv2 = new LinkedHashMap<String, Tv2Device>();

    /** A TV2 push device by its push id: its udid, flags and what it subscribed ("product" and "product/subscription"). */
    static final class Tv2Device {
        String udid, sumoUser;
        boolean defaultNotification;
        final Set<String> subscribed = new LinkedHashSet<String>();
    }

    Push(Main main) {
        this.main = main;
    }

    @Override
    public synchronized Object handle(String call, Main.Req r) {
        if (!call.startsWith("tv2/")) return null;
        String c = call.substring(4), id = r.p("deviceid", ""), product = r.p("productid", ""), sub = r.p("subscriptionid", "");
        if (c.equals("listAppSub")) return xml("<result><appid>" + esc(r.p("appid", "")) + "</appid>" + products(null) + "</result>");
        if (c.equals("lastInfoMsg")) {
            Data.News n = main.data.news.get(0);
            for (Data.News x : main.data.news) if (x.ago < n.ago) n = x;
            return xml("<notification id=\"" + n.id + "\"><message>" + esc(n.title) + "</message><appId>" + esc(r.p("appid", "")) + "</appId><registered>"
                    + Data.fmt(main.data.t0 - n.ago * Data.MINUTE, Mpx.ALERT_DATE) + "</registered><parameters><parameter name=\"articleId\" value=\""
                    + n.id + "\"/></parameters></notification>");
        }
        if (c.equals("registerDevice")) {
            if (id.isEmpty() || r.p("udid") == null) return status("missing deviceid or udid");
            Tv2Device d = tv2.get(id);
            if (d == null) tv2.put(id, d = new Tv2Device());
            d.udid = r.p("udid");
            return status("ok");
        }
        Tv2Device d = tv2.get(id);
        if (d == null) return status("unknown device");
        if (c.equals("listUserSub")) {
            return xml("<result><appid>" + esc(r.p("appid", "")) + "</appid><msisdn></msisdn><deviceid>" + esc(id) + "</deviceid><defaultnotification>"
                    + d.defaultNotification + "</defaultnotification>" + products(d) + "</result>");
        }
        if (c.equals("createSub") || c.equals("addNotification")) {
            if (paidUntil(d, product) == null) return status("unpaid");
            Data.Club club = main.data.club(sub);
            if (c.equals("addNotification") && (club == null || !product.equals(String.valueOf(club.t)))) return status("unknown subscription");
            d.subscribed.add(product);
            if (c.equals("addNotification")) d.subscribed.add(product + "/" + sub);
            return status("ok");
        }
        if (c.equals("removeNotification")) return status(d.subscribed.remove(product + "/" + sub) ? "ok" : "not subscribed");
        if (c.equals("addDefaultNotification") || c.equals("removeDefaultNotification")) {
            d.defaultNotification = c.startsWith("add");
            return status("ok");
        }
        if (c.equals("sumoDeviceMap")) {
            d.sumoUser = r.p("sumouserid");
            return status("ok");
        }
        return null;
    }

    /** The products (all of them, or those the device subscribed and still owns) with their subscriptions. */
    private String products(Tv2Device d) {
        StringBuilder x = new StringBuilder("<products>");
        for (Data.Tournament t : main.data.tournaments.values()) {
            String p = String.valueOf(t.id);
            Long until = d == null ? null : paidUntil(d, p);
            if (d != null && (until == null || !d.subscribed.contains(p))) continue;
            x.append("<product id=\"").append(p).append("\" name=\"").append(esc(t.name)).append("\" expires=\"")
                    .append(until == null ? "" : Data.fmt(until, Mpx.RECEIPT_DATE)).append("\"><subscriptions>");
            for (Data.Club club : main.data.clubs.values()) {
                if (club.t == t.id && (d == null || d.subscribed.contains(p + "/" + club.id))) {
                    x.append("<subscription id=\"").append(club.id).append("\" name=\"").append(esc(club.name)).append("\"/>");
                }
            }
            x.append("</subscriptions></product>");
        }
        return x.append("</products>").toString();
    }

    /** The end of the device's receipt for the product, if the billing stand-in holds one that has not ended. */
    private Long paidUntil(Tv2Device d, String product) {
        Object[] receipt = main.mpx.receipts.containsKey(d.udid) ? main.mpx.receipts.get(d.udid) : main.mpx.receipts.get("*");
        return receipt != null && product.equals(receipt[0]) && (Long) receipt[1] > System.currentTimeMillis() ? (Long) receipt[1] : null;
    }

    private static byte[] xml(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] status(String status) {
        return xml("<result><status>" + esc(status) + "</status></result>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The push stream; ends when the client goes away or the server stops. */
    @Override
    public void handle(HttpExchange ex) throws IOException {
        Main.Req r = new Main.Req(ex);
        Mpx.Device device = main.mpx.device(r);
        Set<Integer> seen = new HashSet<Integer>(), known = new HashSet<Integer>();
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, 0);
        try (DataOutputStream out = new DataOutputStream(ex.getResponseBody())) {
            while (!Thread.currentThread().isInterrupted()) {
                for (Data.Match m : followed(device)) {
                    Data.Club home = main.data.clubs.get(m.home), away = main.data.clubs.get(m.away);
                    int h = 0, a = 0;
                    for (Data.Incident in : main.data.state(m, main.data.now()).incidents) {
                        boolean goal = in.type.equals("goal") || in.type.equals("pen"), own = in.type.equals("og");
                        if ((goal && in.home) || (own && !in.home)) h++;
                        if ((goal && !in.home) || (own && in.home)) a++;
                        if (!seen.add(in.id) || !known.contains(m.id)) continue;
                        String key = "Event_Incident_9";
                        for (String[] k : LOC_KEYS) if (k[0].equals(in.type)) key = k[1];
                        List<String> args = new ArrayList<String>();
                        args.add(home.name + " - " + away.name);
                        args.add(goal || own ? h + "-" + a : in.player == null ? "" : in.player.name);
                        out.writeUTF(r.p("app", ""));
                        out.writeUTF(r.p("version", ""));
                        out.writeUTF(Main.GSON.toJson(Main.m("aps", Main.m("alert", Main.m("loc-key", key, "loc-args", args), "badge", 1, "sound", "default"),
                                "matchId", m.id)));
                    }
                    known.add(m.id);
                }
                out.flush();
                Thread.sleep(250);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    /** The matches of the device's match alerts and of its club alerts. */
    private List<Data.Match> followed(Mpx.Device device) {
        Set<String> ids = new HashSet<String>();
        synchronized (main.mpx) {
            for (Map<String, Object> alert : device.alerts.values()) ids.add(String.valueOf(alert.get("alertId")));
        }
        String match = main.setting("alerts.eventId_prefix"), club = main.setting("alerts.clubId_prefix");
        List<Data.Match> out = new ArrayList<Data.Match>();
        for (Data.Match m : main.data.matches.values()) {
            if (ids.contains(match + m.id) || ids.contains(club + m.home) || ids.contains(club + m.away)) out.add(m);
        }
        return out;
    }
}
