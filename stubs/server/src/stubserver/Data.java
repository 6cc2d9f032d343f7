package stubserver;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The replacement server's data (stubs/server/data) and what follows from it at a given time: a
 * match's kick-off, status, playing minute, the incidents that have happened so far and its score.
 * Players' birth dates, heights and weights follow from their ids.
 * Kick-offs are relative to the day the server started ("day" + "time") or to its start ("min").
 */
final class Data {

    static final long MINUTE = 60000L;

    final File dir;
    final long t0 = System.currentTimeMillis() / MINUTE * MINUTE;
    /** Minutes the server's clock runs ahead of the real one (tests move it with {@link Main#advance}). */
    volatile long offset;
    final Map<Integer, Country> countries = new LinkedHashMap<Integer, Country>();
    final Map<Integer, Tournament> tournaments = new LinkedHashMap<Integer, Tournament>();
    final Map<Integer, Club> clubs = new LinkedHashMap<Integer, Club>();
    final Map<Integer, Player> players = new LinkedHashMap<Integer, Player>();
    final Map<Integer, Match> matches = new LinkedHashMap<Integer, Match>();
    final List<News> news;
    final List<Map<String, Object>> places;

    static final class Country { int id; String name; }
    static final class Tournament { int id, country; String name; }
    static final class Club {
        int id, t, capacity, founded, str;
        String name, stadium, coach;
        @SerializedName("short") String abbr;
        List<List<Object>> players;
        final List<Player> squad = new ArrayList<Player>();
    }
    static final class Player {
        int id, shirt, height, weight;
        Club club;
        String name, pos, born;
    }
    static final class Match {
        int id, t, home, away;
        Integer day, min;
        String time;
        List<List<Object>> inc;
        int[] stats;
    }
    static final class News {
        int id, ago;
        String title, summary, body, author;
        List<String> cat, img;
        List<Integer> related;
    }
    /** One incident: type goal/pen/og/y/yr/r/sub, minute, the player's side, the player (and for sub the one going off). */
    static final class Incident {
        int id, minute;
        String type;
        boolean home;
        Player player, off;
    }
    /** A match at one moment. */
    static final class State {
        String status;
        int played;
        int home, away;
        final List<Incident> incidents = new ArrayList<Incident>();
    }

    Data(File dir) throws IOException {
        this.dir = dir;
        World w = Main.GSON.fromJson(Main.read(new File(dir, "world.json")), World.class);
        for (Country c : w.countries) countries.put(c.id, c);
        for (Tournament t : w.tournaments) tournaments.put(t.id, t);
        for (Club c : w.clubs) {
            clubs.put(c.id, c);
            List<List<Object>> all = new ArrayList<List<Object>>(c.players);
            all.add(List.of(0, c.coach, "cth")); // the coach: his info as a player's, shirt 0, not in the squad
            for (List<Object> p : all) {
                Player pl = new Player();
                pl.shirt = ((Number) p.get(0)).intValue();
                pl.id = c.id * 100 + pl.shirt;
                pl.name = (String) p.get(1);
                pl.pos = (String) p.get(2);
                pl.born = (1990 + pl.id % 14) + "-" + (10 + pl.id % 3) + "-" + (10 + pl.id % 19);
                pl.height = 172 + pl.id * 7 % 23;
                pl.weight = 66 + pl.id * 5 % 25;
                pl.club = c;
                if (pl.shirt > 0) c.squad.add(pl);
                players.put(pl.id, pl);
            }
        }
        List<Match> ms = Main.GSON.fromJson(Main.read(new File(dir, "matches.json")), new TypeToken<List<Match>>() {}.getType());
        for (Match m : ms) matches.put(m.id, m);
        places = w.places;
        news = Main.GSON.fromJson(Main.read(new File(dir, "news.json")), new TypeToken<List<News>>() {}.getType());
    }

    private static final class World {
        List<Country> countries;
        List<Tournament> tournaments;
        List<Club> clubs;
        List<Map<String, Object>> places;
    }

    /** Midnight of the server's start day plus days, in the server's time zone. */
    long day(int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    long kickoff(Match m) {
        if (m.min != null) return t0 + m.min * MINUTE;
        String[] hm = m.time.split(":");
        return day(m.day) + (Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1])) * MINUTE;
    }

    /** The match as it stands at the given time: 45 + 15 minutes break + 45. */
    State state(Match m, long now) {
        State s = new State();
        long e = (long) Math.floor((now - kickoff(m)) / (double) MINUTE);
        s.status = e < 0 ? "notstarted" : e < 105 ? "inprogress" : "finished";
        s.played = e < 0 ? -1 : e <= 45 ? (int) e : e <= 60 ? 45 : e < 105 ? (int) e - 15 : 90;
        if (m.inc == null) return s;
        Club home = clubs.get(m.home), away = clubs.get(m.away);
        for (int i = 0; i < m.inc.size(); i++) {
            List<Object> x = m.inc.get(i);
            Incident in = new Incident();
            in.id = m.id * 100 + i + 1;
            in.type = (String) x.get(0);
            in.minute = ((Number) x.get(1)).intValue();
            in.home = "h".equals(x.get(2));
            in.player = shirt(in.home ? home : away, ((Number) x.get(3)).intValue());
            if (x.size() > 4) {
                in.off = in.player;
                in.player = shirt(in.home ? home : away, ((Number) x.get(4)).intValue());
            }
            if (in.minute > s.played) continue;
            s.incidents.add(in);
            boolean goal = in.type.equals("goal") || in.type.equals("pen"), own = in.type.equals("og");
            if ((goal && in.home) || (own && !in.home)) s.home++;
            if ((goal && !in.home) || (own && in.home)) s.away++;
        }
        return s;
    }

    long now() {
        return System.currentTimeMillis() + offset * MINUTE;
    }

    static Player shirt(Club c, int shirt) {
        for (Player p : c.squad) if (p.shirt == shirt) return p;
        return null;
    }

    static String fmt(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /** Parses a date sent by the app (yyyy-MM-dd, optionally 'T'HH:mm:ss or ' 'HH:mm:ss) in the server's zone; null if none. */
    static Long parse(String s) {
        if (s == null) return null;
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String p : patterns) {
            try {
                return new SimpleDateFormat(p, Locale.US).parse(s.trim()).getTime();
            } catch (Exception e) {
                // try the next one
            }
        }
        return null;
    }

    /** The team's club for a team id, or null. */
    Club club(String id) {
        try {
            return clubs.get(Integer.valueOf(id.trim()));
        } catch (Exception e) {
            return null;
        }
    }
}
