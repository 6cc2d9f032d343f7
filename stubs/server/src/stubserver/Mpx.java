package stubserver;

import static stubserver.Main.m;
import static stubserver.Main.mpx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The MPX methods (/mpxmob/async?methodId=...) kept per device (clientToken.deviceID): device
 * registration, alerts, profiles, friendships, ads, ratings, private messages, match votes and
 * their regions; the billing stand-in (unpaid: no receipt unless a test recorded one through
 * {@link Main#recordReceipt}, and it validates no purchase); the banner stand-ins (MPX banner engine
 * and Adhese under /json/sl...). The prediction game's social methods go on to {@link Game}.
 */
final class Mpx implements Main.Area {

    static final String ALERT_DATE = "EEE MMM dd yyyy HH:mm:ss 'GMT'Z '('z')'";
    static final String RECEIPT_DATE = "EEE MMM dd yyyy HH:mm:ss zzzz";
    private static final Pattern CLAUSE = Pattern.compile("([+-]?)([\\w.*]+):(\\[(\\S+) TO (\\S+)\\]|\\(([^)]*)\\)|\\S+)");
    /** Regions for the match votes map: name, south, west, north, east. */
    private static final Object[][] REGIONS = {{"Nordjylland", 56.5, 8.0, 58.0, 11.3}, {"Midtjylland", 55.8, 8.0, 56.5, 11.0},
            {"Syddanmark", 54.5, 8.0, 55.8, 10.9}, {"Sjælland", 54.5, 10.9, 55.9, 12.3}, {"Hovedstaden", 55.5, 12.0, 56.2, 15.3}};

    private final Main main;
    final Map<String, Object[]> receipts = new ConcurrentHashMap<String, Object[]>();
    private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    /** Friendship per "inviter>invitee" profile ids: INVITING, ACCEPTED, REJECTED, CANCELLED. */
    private final Map<String, String> friendships = new LinkedHashMap<String, String>();
    private final List<Map<String, Object>> ads = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
    private final Map<String, Map<String, Integer>> ratings = new LinkedHashMap<String, Map<String, Integer>>();
    private final Map<String, Map<String, String>> votes = new LinkedHashMap<String, Map<String, String>>();
    private int banners;
    /** Clicks reported per MPX banner id. */
    final Map<String, Integer> clicks = new ConcurrentHashMap<String, Integer>();

    static final class Device {
        String id, key, token, profileVisibility;
        boolean subscribed;
        long lastSeen;
        Double lat, lon;
        final Map<String, String> profile = new LinkedHashMap<String, String>();
        final Map<String, Map<String, Object>> alerts = new LinkedHashMap<String, Map<String, Object>>();
    }

    Mpx(Main main) {
        this.main = main;
        for (Map<String, Object> place : main.data.places) {
            Map<String, Object> ad = new LinkedHashMap<String, Object>(place);
            ad.put("id", ((Number) place.get("id")).intValue());
            ad.put("published", Boolean.TRUE);
            ads.add(ad);
        }
    }

    synchronized Device device(Main.Req r) {
        Device d = devices.get(r.device());
        if (d == null) {
            devices.put(r.device(), d = new Device());
            d.id = String.valueOf(1000 + devices.size());
            d.key = r.device();
        }
        d.lastSeen = System.currentTimeMillis();
        Double lat = num(r.p("clientLocation.latitude", r.p("latitude"))), lon = num(r.p("clientLocation.longitude", r.p("longitude")));
        if (lat != null && lon != null) { d.lat = lat; d.lon = lon; }
        return d;
    }

    @Override
    public synchronized Object handle(String method, Main.Req r) throws Exception {
        if (method.startsWith("sl")) return adhese(method, r);
        Device me = device(r);
        if (method.equals("initDeviceApp")) {
            String visibility = r.map("clientAttr.map").get("visibility.profile");
            if (visibility != null) me.profileVisibility = visibility;
            if (r.p("clientProfile.registerForSubscription") != null) me.subscribed = "1".equals(r.p("clientProfile.registerForSubscription"));
            if (r.p("clientProfile.deviceToken") != null) me.token = r.p("clientProfile.deviceToken");
            return mpx(m("userId", me.id, "deviceId", me.id, "registeredForSubscription", me.subscribed, "deviceToken", me.token,
                    "clientAttr", me.profileVisibility == null ? null : m("map", m("visibility.profile", me.profileVisibility))));
        }
        if (method.equals("setDeviceAlert") || method.equals("setDeviceAlertWithEndDate")) {
            String type = r.p("clientAlert.alertType", "0"), id = r.p("clientAlert.alertId", "");
            Map<String, Object> alert = m("alertId", id, "alertType", type, "enabled", "true".equals(r.p("clientAlert.enabled")),
                    "broadcast", Boolean.FALSE, "startDate", Data.fmt(System.currentTimeMillis(), ALERT_DATE));
            Long end = r.p("clientAlert.endDate") == null ? null : new java.text.SimpleDateFormat("yyyyMMdd'T'HHmmss").parse(r.p("clientAlert.endDate")).getTime();
            if (end != null) alert.put("endDate", Data.fmt(end, ALERT_DATE));
            if (Boolean.TRUE.equals(alert.get("enabled"))) me.alerts.put(type + "/" + id, alert); else me.alerts.remove(type + "/" + id);
            return mpx(m("clientAlert", alert));
        }
        if (method.equals("getDeviceAlerts")) {
            List<Object> out = new ArrayList<Object>();
            for (Map<String, Object> a : me.alerts.values()) {
                if (r.p("clientAlert.alertType") == null || r.p("clientAlert.alertType").equals(a.get("alertType"))) out.add(a);
            }
            return mpx(m("clientAlerts", out));
        }
        if (method.equals("getMobileReceipts")) {
            Map<String, Object> products = m();
            Object[] receipt = receipts.containsKey(r.device()) ? receipts.get(r.device()) : receipts.get("*");
            if (receipt != null) products.put((String) receipt[0], m("endDate", Data.fmt((Long) receipt[1], RECEIPT_DATE)));
            return mpx(m("availableProducts", products));
        }
        if (method.equals("getMobileProducts")) return mpx(m("products", Collections.singletonList(setting("payment.itemId"))));
        if (method.equals("validateMobileReceipt")) return mpx(m("receipt", m()));
        if (method.equals("sendBillingInfo")) return mpx(m());
        if (method.equals("bannerClicked")) {
            clicks.merge(r.p("bannerId", ""), 1, Integer::sum);
            return mpx(m());
        }
        if (method.equals("getMobileContent")) return mpx(m("ads", new ArrayList<Object>()));
        if (method.equals("getBanner")) {
            int id = ++banners;
            String landing = r.base + "/img/landing.png";
            return m("valid", Boolean.TRUE, "response", m("image", r.base + "/img/banner.png?n=" + id, "id", id, "hash", "b" + id,
                    "width", "320", "height", "50", "fields", m("url", r.base + "/offer/" + id, "image", landing)));
        }
        if (method.equals("setRating")) {
            Map<String, String> v = votes.get(r.p("entityId", ""));
            if (v == null) votes.put(r.p("entityId", ""), v = new LinkedHashMap<String, String>());
            v.put(r.device(), r.p("contentId", "0"));
            return m("valid", Boolean.TRUE, "statusCode", 0);
        }
        if (method.equals("getVotingResults")) return votingResults(r);
        if (method.equals("getRegionForGeoData")) {
            Map<String, Object> regions = m();
            Double lat = num(r.p("latitude")), lon = num(r.p("longitude"));
            for (Object[] g : REGIONS) {
                regions.put((String) g[0], lat != null && lon != null && lat >= (Double) g[1] && lon >= (Double) g[2] && lat < (Double) g[3] && lon < (Double) g[4]);
            }
            return mpx(m("folder", "regions", "regions", regions));
        }
        if (method.equals("getdeviceappprofile")) return mpx(m("profile", profile(me)));
        if (method.equals("setdeviceappprofile")) {
            me.profile.putAll(r.map("clientAttr.profile"));
            return mpx(m("profile", profile(me)));
        }
        if (method.equals("searchmobileprofiles")) return mpx(m("profiles", searchProfiles(me, r)));
        if (method.equals("getfriendslist") || method.equals("getinvitationslist")) return mpx(m("friends", friends(me, r, method.equals("getinvitationslist"))));
        if (method.equals("invitetofriends")) {
            for (String other : r.csv("profileIds")) {
                if (other.equals(me.id)) continue;
                if ("false".equals(r.p("friends.notWithdrawing"))) friendships.remove(me.id + ">" + other);
                else if (!"ACCEPTED".equals(friendships.get(other + ">" + me.id))) friendships.put(me.id + ">" + other, "INVITING");
            }
            return mpx(m());
        }
        if (method.equals("processinvitations")) {
            for (String other : r.csv("profileIds")) {
                if (friendships.containsKey(other + ">" + me.id)) {
                    friendships.put(other + ">" + me.id, "true".equals(r.p("friends.acceptInvitation")) ? "ACCEPTED" : "REJECTED");
                }
            }
            return mpx(m());
        }
        if (method.equals("cancelfriendship")) {
            for (String other : r.csv("profileIds")) {
                for (String k : new String[] {me.id + ">" + other, other + ">" + me.id}) if (friendships.containsKey(k)) friendships.put(k, "CANCELLED");
            }
            return mpx(m());
        }
        if (method.equals("searchads")) return mpx(m("ads", searchAds(me, r)));
        if (method.equals("createcategoryad")) {
            Map<String, Object> ad = m("id", 9000 + ads.size(), "text", r.p("ads.text", "Ad " + (ads.size() + 1)), "owner", me.id,
                    "fields", new LinkedHashMap<String, Object>(r.map("ads.fields")), "published", Boolean.FALSE);
            if (me.lat != null) { ad.put("latitude", me.lat); ad.put("longitude", me.lon); }
            ads.add(ad);
            return mpx(m("ad", ad));
        }
        if (method.equals("publishcategoryad") || method.equals("savegeodatatocontent")) {
            Map<String, Object> ad = ownAd(me, r.p("adId"));
            if (ad == null) return m("valid", Boolean.FALSE, "statusCode", 1);
            if (method.equals("publishcategoryad")) ad.put("published", Boolean.TRUE);
            else if (me.lat != null) { ad.put("latitude", me.lat); ad.put("longitude", me.lon); }
            return mpx(m("ad", ad));
        }
        if (method.equals("setentityrating")) {
            Map<String, Integer> rs = ratings.get(r.p("entityId", ""));
            if (rs == null) ratings.put(r.p("entityId", ""), rs = new LinkedHashMap<String, Integer>());
            rs.put(me.id, r.i("rating", 0));
            int sum = 0;
            for (int v : rs.values()) sum += v;
            return mpx(m("entityId", r.p("entityId"), "count", rs.size(), "rating", sum / (double) rs.size()));
        }
        if (method.equals("sendprivatemessage")) {
            for (String to : r.csv("profileIds")) {
                messages.add(m("id", messages.size() + 1, "ownerProfileId", me.id, "to", to, "text", r.p("messages.alert", ""),
                        "type", "PRIVATE", "status", "NEW", "date", Data.fmt(System.currentTimeMillis(), ALERT_DATE)));
            }
            return mpx(m());
        }
        if (method.equals("readprivatemessages")) {
            boolean onlyNew = "NEW".equals(r.p("messages.status"));
            List<Object> out = new ArrayList<Object>();
            for (Map<String, Object> msg : messages) {
                if (!me.id.equals(msg.get("to")) || (onlyNew && !"NEW".equals(msg.get("status")))) continue;
                out.add(new LinkedHashMap<String, Object>(msg));
                msg.put("status", "READ");
            }
            return mpx(m("messages", out));
        }
        return main.game.handle(method, r);
    }

    private String setting(String key) {
        return main.setting(key);
    }

    /** Vote counts for a match: every party (home team, draw "0", away team) is listed. */
    private Object votingResults(Main.Req r) {
        String entity = r.p("entityId", "");
        Map<String, Object> results = m();
        Data.Match match = null;
        try {
            match = main.data.matches.get(Integer.valueOf(entity));
        } catch (NumberFormatException e) {
            // not a match id
        }
        if (match != null) for (int party : new int[] {match.home, 0, match.away}) results.put(String.valueOf(party), 0);
        Map<String, String> v = votes.get(entity);
        int total = 0;
        if (v != null) {
            for (String party : v.values()) {
                results.put(party, results.containsKey(party) ? (Integer) results.get(party) + 1 : 1);
                total++;
            }
        }
        return mpx(m("entityClassUid", Long.valueOf(r.p("entityClassUid", "0")), "entityId", r.i("entityId", 0), "total", total, "results", results));
    }

    private Map<String, Object> profile(Device d) {
        Map<String, Object> values = new LinkedHashMap<String, Object>(d.profile);
        return m("profileId", d.id, "values", values, "visibility", d.profileVisibility);
    }

    /** Profiles that were saved, filtered by the clauses (id, online, distance, author) and the criteria map, sorted, paged. */
    private List<Object> searchProfiles(Device me, Main.Req r) {
        List<Object> out = new ArrayList<Object>();
        Map<String, String> criteria = r.map("clientAttr.profile");
        int start = r.i("clientSearch.pageStart", 0), size = r.i("clientSearch.pageSize", 20), n = 0;
        for (Device d : sorted(me, r.csv("clientSearch.sortByField"))) {
            if (d.profile.isEmpty()) continue;
            Double km = me.lat == null || d.lat == null ? null : distance(me.lat, me.lon, d.lat, d.lon);
            boolean online = System.currentTimeMillis() - d.lastSeen < 10 * Data.MINUTE;
            Map<String, Object> fields = m("id", d.id, "author", d.key,
                    "online", String.valueOf(online), "distance", km);
            boolean ok = matches(r.q.get("clientSearch.query"), fields);
            for (Map.Entry<String, String> c : criteria.entrySet()) {
                if (c.getValue() != null && !c.getValue().isEmpty() && !c.getValue().equals(d.profile.get(c.getKey()))) ok = false;
            }
            if (!ok || n++ < start || out.size() >= size) continue;
            out.add(m("profileId", d.id, "values", new LinkedHashMap<String, Object>(d.profile), "online", online,
                    "mood", d.profile.get("mood"), "location", d.profile.get("location"),
                    "distance", km == null ? null : String.format(java.util.Locale.US, "%.1f km", km)));
        }
        return out;
    }

    /** The devices ordered by the sort fields, each "name" or "name desc": a profile value, online or distance; unset ones last. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<Device> sorted(final Device me, List<String> sortFields) {
        List<Device> list = new ArrayList<Device>(devices.values());
        for (int i = sortFields.size() - 1; i >= 0; i--) {
            final String[] f = sortFields.get(i).split("\\s+");
            final int sign = f.length > 1 && f[1].equalsIgnoreCase("desc") ? -1 : 1;
            Collections.sort(list, (a, b) -> {
                Comparable x = sortValue(me, a, f[0]), y = sortValue(me, b, f[0]);
                return x == null ? (y == null ? 0 : 1) : y == null ? -1 : sign * x.compareTo(y);
            });
        }
        return list;
    }

    private static Comparable<?> sortValue(Device me, Device d, String field) {
        if (field.equals("distance")) return me.lat == null || d.lat == null ? null : distance(me.lat, me.lon, d.lat, d.lon);
        if (field.equals("online")) return System.currentTimeMillis() - d.lastSeen < 10 * Data.MINUTE;
        return d.profile.get(field);
    }

    private List<Object> friends(Device me, Main.Req r, boolean invitations) {
        List<String> only = r.csv("profileIds");
        String status = r.p("friends.status");
        List<Object> out = new ArrayList<Object>();
        for (Map.Entry<String, String> f : friendships.entrySet()) {
            String[] ids = f.getKey().split(">");
            String other;
            if (invitations) {
                if (!ids[1].equals(me.id) || !f.getValue().equals("INVITING")) continue;
                other = ids[0];
            } else if (ids[0].equals(me.id)) {
                other = ids[1];
            } else if (ids[1].equals(me.id) && f.getValue().equals("ACCEPTED")) {
                other = ids[0];
            } else {
                continue;
            }
            if ((!only.isEmpty() && !only.contains(other)) || (status != null && !status.equals(f.getValue()))) continue;
            out.add(m(invitations ? "inviterProfileId" : "inviteeProfileId", other, "status", f.getValue()));
        }
        return out;
    }

    /** Published ads (and the device's own) matching ads.queryString; with a location, those within 50 km, nearest first. */
    private List<Object> searchAds(Device me, Main.Req r) {
        final Double lat = num(r.p("latitude")), lon = num(r.p("longitude"));
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> ad : ads) {
            if (!Boolean.TRUE.equals(ad.get("published")) && !me.id.equals(ad.get("owner"))) continue;
            Map<String, Object> fields = new LinkedHashMap<String, Object>(ad);
            fields.putAll(castMap(ad.get("fields")));
            if (!matches(r.q.get("ads.queryString"), fields)) continue;
            Map<String, Object> copy = new LinkedHashMap<String, Object>(ad);
            if (lat != null && lon != null) {
                if (ad.get("latitude") == null) continue;
                double km = distance(lat, lon, ((Number) ad.get("latitude")).doubleValue(), ((Number) ad.get("longitude")).doubleValue());
                if (km > 50) continue;
                copy.put("distance", km);
            }
            out.add(copy);
        }
        if (lat != null) {
            Collections.sort(out, (a, b) -> Double.compare((Double) a.get("distance"), (Double) b.get("distance")));
        }
        List<String> include = r.csv("ads.include");
        List<Object> result = new ArrayList<Object>();
        for (Map<String, Object> ad : out) {
            if (!include.isEmpty()) {
                Map<String, Object> fields = new LinkedHashMap<String, Object>();
                for (Map.Entry<String, Object> f : castMap(ad.get("fields")).entrySet()) if (include.contains(f.getKey())) fields.put(f.getKey(), f.getValue());
                ad.put("fields", fields);
            }
            result.add(ad);
        }
        return result;
    }

    private Map<String, Object> ownAd(Device me, String id) {
        Map<String, Object> found = null;
        for (Map<String, Object> ad : ads) {
            if (me.id.equals(ad.get("owner")) && (id == null || id.equals(String.valueOf(ad.get("id"))))) found = ad;
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    /** Clauses "+f:v", "-f:v", "f:(a b)", "f:[lo TO hi]", "*:*" against the fields; every clause must hold. */
    static boolean matches(List<String> queries, Map<String, Object> fields) {
        if (queries == null) return true;
        for (String q : queries) {
            Matcher mt = CLAUSE.matcher(q);
            while (mt.find()) {
                String name = mt.group(2);
                if (name.equals("*")) continue;
                Object value = fields.get(name.substring(name.lastIndexOf('.') + 1));
                boolean hit;
                if (mt.group(4) != null) {
                    Double v = value == null ? null : num(String.valueOf(value)), lo = num(mt.group(4)), hi = num(mt.group(5));
                    hit = v != null && (lo == null || v >= lo) && (hi == null || v <= hi);
                } else {
                    hit = false;
                    for (String v : (mt.group(6) != null ? mt.group(6) : mt.group(3)).trim().split("\\s+")) {
                        hit |= value != null && (v.equals("*") || String.valueOf(value).equalsIgnoreCase(v)
                                || String.valueOf(value).toLowerCase().contains(v.toLowerCase()));
                    }
                }
                if (mt.group(1).equals("-") ? hit : !hit) return false;
            }
        }
        return true;
    }

    static Double num(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Adhese stand-in: /json/sl<slot>...: one placeholder banner per slot, as the ad server's JSON. */
    private Object adhese(String slot, Main.Req r) {
        String id = slot.split("/")[0].replaceAll("[^\\w-]", "");
        boolean popup = slot.contains("POPUP") || slot.contains("SPLASH") || slot.contains("INTER");
        String img = r.base + "/img/" + (popup ? "landing.png" : "banner.png");
        String width = popup ? "300" : "320", height = popup ? "250" : "50";
        return m("id", id, "adType", popup ? "popup" : "banner", "src", img, "width", width, "height", height, "duration", "5000",
                "url", r.base + "/offer/" + id, "bodyXhtml", "<a href=\"" + r.base + "/offer/" + id + "\"><img src=\"" + img + "\" width=\""
                        + width + "\" height=\"" + height + "\"/></a>");
    }
}
