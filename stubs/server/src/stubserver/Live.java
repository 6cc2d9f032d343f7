package stubserver;

import static stubserver.Main.datalist;
import static stubserver.Main.m;

import stubserver.Data.Club;
import stubserver.Data.Incident;
import stubserver.Data.Match;
import stubserver.Data.Player;
import stubserver.Data.State;
import stubserver.Data.Tournament;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The live-data calls (/soccer/...): tournaments, matches by date, tournament, team or ids, their
 * results, incidents, status, odds, line-ups and statistics, league tables and top scorers computed
 * from the finished matches, team, squad and player info. Event participants are the event's id
 * for the home side and its negated id for the away side. With fmt=pg the events take the prediction
 * game's field types.
 */
final class Live implements Main.Area {

    static final String EVENT_DATE = "yyyy-MM-dd HH:mm:ss.S";
    private static final Map<String, Integer> INCIDENT_TYPES = new LinkedHashMap<String, Integer>();
    static {
        INCIDENT_TYPES.put("goal", 7);
        INCIDENT_TYPES.put("pen", 8);
        INCIDENT_TYPES.put("og", 10);
        INCIDENT_TYPES.put("y", 14);
        INCIDENT_TYPES.put("yr", 15);
        INCIDENT_TYPES.put("r", 16);
        INCIDENT_TYPES.put("sub", 20);
    }

    private final Data d;

    Live(Data d) {
        this.d = d;
    }

    @Override
    public Object handle(String call, Main.Req r) {
        long now = d.now();
        if (call.equals("tournaments")) return tournaments();
        if (call.equals("events")) return datalist(events(r, now));
        if (call.equals("table")) return datalist(table(r.i("Tournament", 0), now));
        if (call.equals("topscorers")) return datalist(topScorers(r.i("Tournament", 0), now));
        if (call.equals("team")) return datalist(team(d.club(r.p("TeamId", "")), now));
        if (call.equals("squad")) return datalist(squad(d.club(r.p("TeamId", ""))));
        if (call.equals("player")) return datalist(player(r.i("Participant", 0), now));
        if (call.equals("playerstats")) return datalist(stats(r.i("Participant", 0), r.i("Tournament", 0), now));
        if (call.equals("lineup")) return datalist(lineup(r.p("Eventparticipant", "0")));
        if (call.equals("marquee")) return marquee(now);
        if (call.startsWith("denlange")) return coupon(now);
        if (call.equals("oddslink")) return m("url", r.base + "/bet/" + r.p("bet", "").replace('|', '/'));
        if (!java.util.Arrays.asList("results", "incidents", "status", "odds", "statistic", "properties").contains(call)) return null;
        List<Object> out = new ArrayList<Object>();
        for (Match m : byIds(r.csv("events", "event", "Eventparticipants", "EventsParticipants", "Event", "eventId", "ObjectIds"))) {
            State s = d.state(m, now);
            if (call.equals("results")) results(m, s, out);
            else if (call.equals("incidents")) incidents(m, s, out);
            else if (call.equals("status")) out.add(m("id", String.valueOf(m.id), "status_type", s.status));
            else if (call.equals("odds")) odds(m, s, out);
            else if (call.equals("statistic")) statistic(m, s, out);
            else if (s.status.equals("inprogress")) out.add(m("name", "ElapsedTime", "value", String.valueOf(s.played), "objectFK", m.id));
        }
        return datalist(out);
    }

    /** The betting coupon XML (hard-coded danskespil.dk address): matches not started in the next week with their 1X2 odds, ISO-8859-1. */
    private byte[] coupon(long now) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><Kupon>");
        for (Match m : window(now, now + 7 * 86400000L, null, null)) {
            List<Object> odds = new ArrayList<Object>();
            odds(m, d.state(m, now), odds);
            if (odds.size() < 3) continue;
            sb.append("<Kamp><hold1>").append(d.clubs.get(m.home).name).append("</hold1><hold2>").append(d.clubs.get(m.away).name)
                    .append("</hold2><odds o1=\"").append(((Map<?, ?>) odds.get(0)).get("odds")).append("\" oX=\"")
                    .append(((Map<?, ?>) odds.get(1)).get("odds")).append("\" o2=\"").append(((Map<?, ?>) odds.get(2)).get("odds")).append("\"/></Kamp>");
        }
        return sb.append("</Kupon>").toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** The ticker page: today's matches with their scores. */
    private String marquee(long now) {
        StringBuilder sb = new StringBuilder("<html><body><marquee>");
        for (Match m : window(d.day(0), d.day(1), null, null)) {
            State s = d.state(m, now);
            sb.append(d.clubs.get(m.home).name).append(' ').append(s.status.equals("notstarted") ? "-" : s.home + " - " + s.away)
                    .append(' ').append(d.clubs.get(m.away).name).append(" &nbsp; ");
        }
        return sb.append("</marquee></body></html>").toString();
    }

    /** Countries with their tournaments; a season runs from 90 days back to 120 days ahead. */
    private Object tournaments() {
        List<Object> out = new ArrayList<Object>();
        for (Data.Country c : d.countries.values()) {
            List<Object> ts = new ArrayList<Object>();
            for (Tournament t : d.tournaments.values()) {
                if (t.country == c.id) ts.add(m("id", t.id, "tournamentName", t.name, "startdate", Data.fmt(d.day(-90), "yyyy-MM-dd"),
                        "enddate", Data.fmt(d.day(120), "yyyy-MM-dd")));
            }
            if (!ts.isEmpty()) out.add(m("countryId", c.id, "countryName", c.name, "array", ts));
        }
        return datalist(out);
    }

    /** Matches by ids (any date), or by tournament and/or team in the date window StartDate + Days (Back days earlier). */
    private List<Object> events(Main.Req r, long now) {
        boolean pg = "pg".equals(r.p("fmt"));
        List<Match> found;
        List<String> ids = r.csv("events");
        if (!ids.isEmpty()) {
            found = byIds(ids);
        } else {
            Long start = Data.parse(r.p("StartDate"));
            int days = r.i("Days", 1);
            long from = start == null ? d.day(0) : start, to = from + days * 86400000L;
            if (days < 0) { long x = from; from = to; to = x; }
            from -= r.i("Back", 0) * 86400000L;
            String tour = r.p("tourId", r.p("Tournaments", r.p("tournaments")));
            String team = r.p("participandId", r.p("team"));
            boolean advance = "true".equalsIgnoreCase(r.p("Advance", r.p("Advanced")));
            found = window(from, to, tour, team);
            for (int i = 0; advance && found.isEmpty() && i < 60; i++) {
                long step = days < 0 ? -86400000L : 86400000L;
                from += step;
                to += step;
                found = window(from, to, tour, team);
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (Match m : found) out.add(event(m, d.state(m, now), pg));
        return out;
    }

    private List<Match> window(long from, long to, String tour, String team) {
        List<Match> out = new ArrayList<Match>();
        for (Match m : d.matches.values()) {
            long k = d.kickoff(m);
            if (k < from || k >= to) continue;
            if (tour != null && !tour.equals(String.valueOf(m.t))) continue;
            if (team != null && !team.equals(String.valueOf(m.home)) && !team.equals(String.valueOf(m.away))) continue;
            out.add(m);
        }
        Collections.sort(out, new Comparator<Match>() {
            @Override
            public int compare(Match a, Match b) {
                return Long.compare(d.kickoff(a), d.kickoff(b));
            }
        });
        return out;
    }

    /** Matches for event ids or event participant ids (a negative id is the away side of the event). */
    List<Match> byIds(List<String> ids) {
        Set<Match> out = new LinkedHashSet<Match>();
        for (String id : ids) {
            try {
                Match m = d.matches.get(Math.abs(Integer.parseInt(id)));
                if (m != null) out.add(m);
            } catch (NumberFormatException e) {
                // not an id
            }
        }
        return new ArrayList<Match>(out);
    }

    Map<String, Object> event(Match m, State s, boolean pg) {
        Club h = d.clubs.get(m.home), a = d.clubs.get(m.away);
        Tournament t = d.tournaments.get(m.t);
        Data.Country c = d.countries.get(t.country);
        String score = s.status.equals("notstarted") ? null : s.home + " - " + s.away;
        Map<String, Object> e = m("id", m.id, "name", h.name + " - " + a.name, "tournamentID", t.id, "tournament", t.name,
                "templateId", t.id, "templateName", t.name, "countryID", c.id, "countryName", c.name,
                "startdate", gmt(d.kickoff(m)), "status_type", s.status,
                "homeId", h.id, "epHomeId", m.id, "homeName", h.name, "awayId", a.id, "epAwayId", -m.id, "awayName", a.name,
                "livestats", score, "city", h.stadium);
        if (pg) {
            e.putAll(m("sportId", 1, "sportFK", 1, "homeCountry", c.id, "awayCountry", c.id, "Live", s.status.equals("inprogress") ? "1" : "0",
                    "homeScore", score == null ? null : String.valueOf(s.home), "awayScore", score == null ? null : String.valueOf(s.away)));
        } else {
            e.putAll(m("homeCountry", c.name, "awayCountry", c.name, "TournamentStage", t.name));
        }
        return e;
    }

    /** An event's start in GMT, the zone that serverFeed.timeZone names and the prediction game reads. */
    private static String gmt(long millis) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(EVENT_DATE, Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        return f.format(new java.util.Date(millis));
    }

    private void results(Match m, State s, List<Object> out) {
        if (s.status.equals("notstarted")) return;
        for (int side = 0; side < 2; side++) {
            String v = String.valueOf(side == 0 ? s.home : s.away);
            int ep = side == 0 ? m.id : -m.id;
            out.add(m("id", m.id * 10 + side * 2 + 1, "epId", ep, "result_code", "runningscore", "resultType", 1, "value", v, "amountGoals", v));
            if (s.status.equals("finished")) {
                out.add(m("id", m.id * 10 + side * 2 + 2, "epId", ep, "result_code", "finalresult", "resultType", 2, "value", v, "amountGoals", v));
            }
        }
    }

    private void incidents(Match m, State s, List<Object> out) {
        for (Incident in : s.incidents) {
            int ep = in.home ? m.id : -m.id;
            out.add(m("id", in.id, "eventFK", m.id, "event_participantsFK", ep, "elapsed", in.minute,
                    "incident_typeFK", INCIDENT_TYPES.get(in.type), "incident_code", in.type, "name", in.player.name,
                    "participantId", in.player.id, "c_SubPerson", in.off == null ? null : in.off.name));
        }
    }

    /** 1X2 odds from the clubs' strengths (home side +1), moved by the score while the match runs. */
    private void odds(Match m, State s, List<Object> out) {
        if (s.status.equals("finished")) return;
        Club h = d.clubs.get(m.home), a = d.clubs.get(m.away);
        double sh = h.str + 1 + 3 * (s.home - s.away), sa = a.str;
        sh = Math.max(sh, 0.5);
        double ph = 0.72 * sh / (sh + sa), pa = 0.72 * sa / (sh + sa);
        double[] p = {ph, 0.28, pa};
        int[] participant = {h.id, 0, a.id};
        String name = h.name + " - " + a.name;
        for (int i = 0; i < 3; i++) {
            out.add(m("id", m.id * 10 + i, "eventId", m.id, "subtype", "ordinary_time", "oddsType", "1x2", "odds_providerFK", 1,
                    "participantId", participant[i], "eventName", name, "odds", String.format(Locale.US, "%.2f", Math.max(1.05, 0.92 / p[i])),
                    "homeAway", i == 0 ? 1 : i == 2 ? 2 : 0));
        }
    }

    /** Both sides' statistics: data figures scaled to the minutes played, cards counted from the incidents. */
    private void statistic(Match m, State s, List<Object> out) {
        if (s.played < 0 || m.stats == null) return;
        double f = s.played / 90.0;
        for (int side = 0; side < 2; side++) {
            Club c = d.clubs.get(side == 0 ? m.home : m.away);
            int yellow = 0, red = 0;
            for (Incident in : s.incidents) {
                if (in.home != (side == 0)) continue;
                if (in.type.equals("y")) yellow++;
                if (in.type.equals("r") || in.type.equals("yr")) red++;
            }
            int k = 1 + side;
            out.add(m("participantId", c.id, "name", c.name, "possession", side == 0 ? m.stats[0] : 100 - m.stats[0],
                    "corner", (int) Math.round(m.stats[k] * f), "shoton", (int) Math.round(m.stats[2 + k] * f),
                    "shotoff", (int) Math.round(m.stats[2 + k] * f * 0.8), "offside", (int) Math.round(m.stats[4 + k] * f),
                    "yellow_cards", yellow, "red_cards", red));
        }
    }

    /** Line-up of one side: Eventparticipant is the event id (home) or its negation (away); the first eleven start. */
    private List<Object> lineup(String participant) {
        List<Object> out = new ArrayList<Object>();
        int ep;
        try {
            ep = Integer.parseInt(participant.trim());
        } catch (NumberFormatException e) {
            return out;
        }
        Match m = d.matches.get(Math.abs(ep));
        if (m == null) return out;
        Club c = d.clubs.get(ep > 0 ? m.home : m.away);
        String country = d.countries.get(d.tournaments.get(c.t).country).name;
        for (int i = 0; i < c.squad.size(); i++) {
            Player p = c.squad.get(i);
            int type = i >= 11 ? 5 : p.pos.equals("gkp") ? 1 : p.pos.equals("def") ? 2 : p.pos.equals("mid") ? 3 : 4;
            out.add(m("participantFK", p.id, "name", p.name, "shirt_number", p.shirt, "lineup_typeFK", type, "pos", i + 1,
                    "enet_pos", i + 1, "countryName", country));
        }
        return out;
    }

    /** Finished matches of a tournament at the given time. */
    private List<State[]> finished(int tournament, long now, List<Match> matches) {
        List<State[]> out = new ArrayList<State[]>();
        for (Match m : d.matches.values()) {
            if (m.t != tournament) continue;
            State s = d.state(m, now);
            if (s.status.equals("finished")) {
                matches.add(m);
                out.add(new State[] {s});
            }
        }
        return out;
    }

    /** The league table computed from the finished matches: 3 points a win, 1 a draw; ties by goal difference, goals, name. */
    List<Map<String, Object>> table(int tournament, long now) {
        final Map<Integer, int[]> rows = new LinkedHashMap<Integer, int[]>();
        for (Club c : d.clubs.values()) if (c.t == tournament) rows.put(c.id, new int[4]);
        List<Match> ms = new ArrayList<Match>();
        List<State[]> ss = finished(tournament, now, ms);
        for (int i = 0; i < ms.size(); i++) {
            Match m = ms.get(i);
            State s = ss.get(i)[0];
            int[] h = rows.get(m.home), a = rows.get(m.away);
            h[0]++; a[0]++;
            h[1] += s.home; h[2] += s.away;
            a[1] += s.away; a[2] += s.home;
            h[3] += s.home > s.away ? 3 : s.home == s.away ? 1 : 0;
            a[3] += s.away > s.home ? 3 : s.home == s.away ? 1 : 0;
        }
        List<Integer> order = new ArrayList<Integer>(rows.keySet());
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer x, Integer y) {
                int[] a = rows.get(x), b = rows.get(y);
                if (a[3] != b[3]) return b[3] - a[3];
                if (a[1] - a[2] != b[1] - b[2]) return (b[1] - b[2]) - (a[1] - a[2]);
                if (a[1] != b[1]) return b[1] - a[1];
                return d.clubs.get(x).name.compareTo(d.clubs.get(y).name);
            }
        });
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        Tournament t = d.tournaments.get(tournament);
        for (int i = 0; i < order.size(); i++) {
            int[] v = rows.get(order.get(i));
            out.add(m("id", tournament * 1000 + i + 1, "participantId", order.get(i), "standingParticipantsId", order.get(i),
                    "name", d.clubs.get(order.get(i)).name, "rank", String.valueOf(i + 1), "points", v[3], "goalsfor", v[1],
                    "goalsagainst", v[2], "gamesPlayed", v[0], "group", t == null ? "" : t.name, "tournament_id", tournament));
        }
        return out;
    }

    /** Top scorers from the goals (own goals left out) of the finished matches; equal goals share a rank. */
    private List<Object> topScorers(int tournament, long now) {
        final Map<Player, int[]> goals = new LinkedHashMap<Player, int[]>();
        Map<Integer, Integer> played = new LinkedHashMap<Integer, Integer>();
        List<Match> ms = new ArrayList<Match>();
        List<State[]> ss = finished(tournament, now, ms);
        for (int i = 0; i < ms.size(); i++) {
            Match m = ms.get(i);
            for (int club : new int[] {m.home, m.away}) played.put(club, played.containsKey(club) ? played.get(club) + 1 : 1);
            for (Incident in : ss.get(i)[0].incidents) {
                if (!in.type.equals("goal") && !in.type.equals("pen")) continue;
                int[] g = goals.get(in.player);
                if (g == null) goals.put(in.player, g = new int[2]);
                g[0]++;
                if (in.type.equals("pen")) g[1]++;
            }
        }
        List<Player> order = new ArrayList<Player>(goals.keySet());
        Collections.sort(order, new Comparator<Player>() {
            @Override
            public int compare(Player a, Player b) {
                int c = goals.get(b)[0] - goals.get(a)[0];
                return c != 0 ? c : a.name.compareTo(b.name);
            }
        });
        List<Object> out = new ArrayList<Object>();
        int rank = 0, last = -1;
        for (int i = 0; i < order.size(); i++) {
            Player p = order.get(i);
            int[] g = goals.get(p);
            if (g[0] != last) rank = i + 1;
            last = g[0];
            Club c = p.club;
            int country = d.tournaments.get(c.t).country;
            out.add(m("participantId", p.id, "playerId", p.id, "name", p.name, "shirt_number", p.shirt, "countryId", country,
                    "teamParticipantId", c.id, "teamId", c.id, "teamName", c.name, "teamShort", c.abbr, "teamCountryId", country,
                    "goals", g[0], "penalties", g[1], "missedpenalties", 0, "played", played.get(c.id), "rank", rank,
                    "tournament_id", tournament));
        }
        return out;
    }

    private List<Object> team(Club c, long now) {
        List<Object> out = new ArrayList<Object>();
        if (c == null) return out;
        Data.Country country = d.countries.get(d.tournaments.get(c.t).country);
        Object rank = null;
        for (Map<String, Object> row : table(c.t, now)) if (row.get("participantId").equals(c.id)) rank = row.get("rank");
        out.add(m("id", c.id, "name", c.name, "shortName", c.abbr, "countryId", country.id, "countryName", country.name,
                "teamCountry", country.id, "foundationDate", String.valueOf(c.founded), "stadium", c.stadium,
                "capacity", String.valueOf(c.capacity), "coach", c.coach, "indexRank", rank, "tournamentId", c.t));
        return out;
    }

    /** The coach (position cth) and the players with their positions (gkp, def, mid, for). */
    private List<Object> squad(Club c) {
        List<Object> out = new ArrayList<Object>();
        if (c == null) return out;
        Data.Country country = d.countries.get(d.tournaments.get(c.t).country);
        out.add(m("playerId", c.id * 100, "playerName", c.coach, "position", "cth", "pos", "cth", "countryId", country.id, "country", country.name,
                "teamId", c.id));
        for (Player p : c.squad) {
            out.add(m("playerId", p.id, "playerName", p.name, "shirt_number", p.shirt, "position", p.pos, "pos", p.pos,
                    "countryId", country.id, "country", country.name, "birthDay", p.born, "height", String.valueOf(p.height),
                    "weight", String.valueOf(p.weight), "teamId", c.id));
        }
        return out;
    }

    /** The player's info, one entry per season (tournament) with his statistics there. */
    private List<Object> player(int id, long now) {
        List<Object> out = new ArrayList<Object>();
        Player p = d.players.get(id);
        if (p == null) return out;
        Data.Country country = d.countries.get(d.tournaments.get(p.club.t).country);
        out.add(m("id", p.id, "name", p.name, "countryName", country.name, "date_of_birth", p.born, "weight", String.valueOf(p.weight),
                "height", String.valueOf(p.height), "position", p.pos, "shirt_number", p.shirt, "teamId", p.club.id,
                "teamName", p.club.name, "enetSeasonId", p.club.t, "playerstats", stats(id, p.club.t, now)));
        return out;
    }

    /** A player's figures in one tournament as name/value pairs: matches played by his club, goals, cards. */
    private List<Object> stats(int id, int tournament, long now) {
        List<Object> out = new ArrayList<Object>();
        Player p = d.players.get(id);
        Tournament t = d.tournaments.get(tournament);
        if (p == null || t == null) return out;
        int played = 0, goals = 0, yellow = 0, red = 0;
        List<Match> ms = new ArrayList<Match>();
        List<State[]> ss = finished(tournament, now, ms);
        for (int i = 0; i < ms.size(); i++) {
            if (ms.get(i).home != p.club.id && ms.get(i).away != p.club.id) continue;
            played++;
            for (Incident in : ss.get(i)[0].incidents) {
                if (in.player != p) continue;
                if (in.type.equals("goal") || in.type.equals("pen")) goals++;
                if (in.type.equals("y")) yellow++;
                if (in.type.equals("r") || in.type.equals("yr")) red++;
            }
        }
        String[] names = {"Turnering", "Kampe", "Mål", "Gule kort", "Røde kort"};
        Object[] values = {t.name, played, goals, yellow, red};
        for (int i = 0; i < names.length; i++) out.add(m("name", names[i], "value", String.valueOf(values[i])));
        return out;
    }
}
