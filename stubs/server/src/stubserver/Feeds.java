/*
 * Answers the news feed calls from the loaded Data. handle first checks for the videos call, which
 * returns XML built from the shows that the constructor reads once from videos.json, encoded as
 * ISO-8859-1 bytes. Every other call goes through filter to narrow d.news, and item and fields
 * turn each article into the maps passed to Main.mpx. The latest call puts the first filtered item
 * in topstory and the rest in article, and takes up to three from the end, last first, for
 * mostread. Article dates are d.t0 minus the item's ago minutes.
 */
package stubserver;

import static stubserver.Main.m;
import static stubserver.Main.mpx;

import stubserver.Data.News;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The news calls (/feeds/...): search (paged by startFrom/count, newest first), byid and latest;
 * videos, the older reader's video feed (the clips' video data itself is not served).
 * categoryKey (or frontPageId) keeps the items of that category; queryString holds clauses
 * "+field:value" or "+field:(v1 v2)" (a leading "-" excludes) on the fields id and categories.
 * Items are dated relative to the server's start ("ago" minutes).
 */
final class Feeds implements Main.Area {

    static final String UPDATED = "EEE MMM dd yyyy HH:mm:ss zzzz";
    static final String RELATED = "yyyy-MM-dd HH:mm:ss";
    private static final Pattern CLAUSE = Pattern.compile("([+-]?)([\\w.]+):(\\(([^)]*)\\)|\\S+)");

    private final Data d;

    Feeds(Data d) throws java.io.IOException {
        this.d = d;
        shows = Main.GSON.fromJson(Main.read(new java.io.File(d.dir, "videos.json")), new com.google.gson.reflect.TypeToken<List<Show>>() {}.getType());
    }

    /** XML as the older reader's video list reads it: videos/shows/show(time, clips/clip(...)), ISO-8859-1. */
    private byte[] videos(String base) {
        StringBuilder x = new StringBuilder("<videos><netConnectionUrl>" + base + "/feeds/clip</netConnectionUrl><shows>");
        for (Show s : shows) {
            x.append("<show><time>").append(esc(s.time)).append("</time><clips>");
            for (Clip c : s.clips) {
                x.append("<clip><id>").append(c.id).append("</id><title>").append(esc(c.title)).append("</title><description>")
                        .append(esc(c.description)).append("</description><thumbnail>").append(base).append("/img/").append(c.img)
                        .append("</thumbnail><url>").append(c.id).append(".mp4</url><httpUrl>").append(base).append("/feeds/clip/")
                        .append(c.id).append(".mp4</httpUrl><start>0</start><duration>").append(c.duration).append("</duration></clip>");
            }
            x.append("</clips></show>");
        }
        return x.append("</shows></videos>").toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The regional video feed's shows (data/videos.json): a show's time is its category. */
    static final class Show { String time; List<Clip> clips; }
    static final class Clip { long id; int duration; String title, description, img; }

    private final List<Show> shows;

    @Override
    public Object handle(String call, Main.Req r) {
        if (call.equals("videos")) return videos(r.base);
        List<News> found = filter(r.p("categoryKey", r.p("frontPageId")), r.p("queryString"));
        if (call.equals("latest")) {
            List<Object> top = new ArrayList<Object>(), articles = new ArrayList<Object>(), most = new ArrayList<Object>();
            for (int i = 0; i < found.size(); i++) (i == 0 ? top : articles).add(item(found.get(i), r.base));
            for (int i = found.size() - 1; i >= 0 && most.size() < 3; i--) most.add(item(found.get(i), r.base));
            return mpx(m("topstory", top, "article", articles, "mostread", most));
        }
        if (!call.equals("search") && !call.equals("byid")) return null;
        int from = r.i("startFrom", 0), count = r.i("count", found.size());
        List<Object> ads = new ArrayList<Object>();
        for (int i = Math.max(from, 0); i < found.size() && ads.size() < count; i++) ads.add(item(found.get(i), r.base));
        return mpx(m("ads", ads, "resultSize", found.size()));
    }

    /** A categoryKey that names no category of the data (e.g. a list name) filters nothing. */
    private List<News> filter(String category, String query) {
        boolean known = false;
        for (News n : d.news) known |= n.cat.contains(category);
        List<News> out = new ArrayList<News>();
        for (News n : d.news) {
            if (known && !n.cat.contains(category)) continue;
            boolean ok = true;
            Matcher mt = CLAUSE.matcher(query == null ? "" : query);
            while (ok && mt.find()) {
                String field = mt.group(2).substring(mt.group(2).lastIndexOf('.') + 1);
                String[] values = (mt.group(4) != null ? mt.group(4) : mt.group(3)).trim().split("\\s+");
                boolean any = false;
                for (String v : values) {
                    any |= field.equals("id") ? v.equals(String.valueOf(n.id)) : field.startsWith("categor") && n.cat.contains(v);
                }
                ok = mt.group(1).equals("-") ? !any : any;
            }
            if (ok) out.add(n);
        }
        return out;
    }

    long updated(News n) {
        return d.t0 - n.ago * Data.MINUTE;
    }

    /** One article as the feed reader's item model reads it. */
    Map<String, Object> item(News n, String base) {
        List<String> img = new ArrayList<String>(), titles = new ArrayList<String>();
        for (String f : n.img) {
            img.add(base + "/img/" + f);
            titles.add(n.title);
        }
        List<Object> related = new ArrayList<Object>();
        for (Integer id : n.related) {
            for (News o : d.news) {
                if (o.id == id) related.add(m("id", String.valueOf(o.id), "title", o.title, "updated", Data.fmt(updated(o), RELATED)));
            }
        }
        return m("id", String.valueOf(n.id), "title", n.title, "text", n.title, "summary", n.summary, "body", n.body,
                "author", n.author, "updated", Data.fmt(updated(n), UPDATED), "startDate", Data.fmt(updated(n), UPDATED),
                "url", base + "/news/" + n.id, "categories", n.cat, "img", m("src", img, "title", titles, "rights", List.of()),
                "relatedarticles", m("relatedarticles", related), "fields", fields(n, img, base));
    }

    /** The fields as the older news list reads them (news.categories.base "news", keys news.article.*). */
    private Map<String, Object> fields(News n, List<String> img, String base) {
        List<Object> images = new ArrayList<Object>();
        for (String u : img) images.add(m("systemscopedPath", u));
        StringBuilder related = new StringBuilder();
        for (Integer id : n.related) {
            for (News o : d.news) if (o.id == id) related.append(o.id).append('\n').append(o.title).append("\n\n").append(Data.fmt(updated(o), RELATED)).append('\n');
        }
        return m("news.article.id", n.id, "news.article.author", n.author, "news.article.summary", n.summary,
                "news.article.body", n.body, "news.article.link", base + "/news/" + n.id, "news.article.images", images,
                "news.article.related", related.toString(), "news.article.categories", n.cat);
    }
}
