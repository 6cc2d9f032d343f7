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
 * The news calls (/feeds/...): search (paged by startFrom/count, newest first), byid and latest.
 * categoryKey (or frontPageId) keeps the items of that category; queryString holds clauses
 * "+field:value" or "+field:(v1 v2)" (a leading "-" excludes) on the fields id and categories.
 * Items are dated relative to the server's start ("ago" minutes).
 */
final class Feeds implements Main.Area {

    static final String UPDATED = "EEE MMM dd yyyy HH:mm:ss zzzz";
    static final String RELATED = "yyyy-MM-dd HH:mm:ss";
    private static final Pattern CLAUSE = Pattern.compile("([+-]?)([\\w.]+):(\\(([^)]*)\\)|\\S+)");

    private final Data d;

    Feeds(Data d) {
        this.d = d;
    }

    @Override
    public Object handle(String call, Main.Req r) {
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
        return m("news.article.id", String.valueOf(n.id), "news.article.author", n.author, "news.article.summary", n.summary,
                "news.article.body", n.body, "news.article.link", base + "/news/" + n.id, "news.article.images", images,
                "news.article.related", related.toString(), "news.article.categories", n.cat);
    }
}
