/*
 * handle is synchronized, so the in-memory users, slips, groups, alerts and last sign-in change
 * one call at a time, and each call recomputes the rounds from Data's matches and d.now(). Calls
 * that handle does not name fall through to social. There, every method but initDeviceAppSocial
 * needs a user resolved by user(r); initDeviceAppSocial adds the user if needed, gives a missing
 * userId as 9100 plus the user count, and records it as last. A slip id is userId * 1000 +
 * roundId, which slipById splits back. Picks come from a stored slip when there is one, otherwise
 * from a hash of the user and match ids for ids below 9100. The leaderboard ranks the whole field
 * by the summed odds of correct picks, then keeps only the asked users and pages them.
 */
package stubserver;

import static stubserver.Main.m;
import static stubserver.Main.mpx;

import stubserver.Data.Match;
import stubserver.Data.State;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the prediction game's server (/game/... and the social methodIds of
 * /mpxmob/async): one competition whose rounds are the match days of its tournaments, betting
 * slips per user and round (picks 1/X/2 kept by event), leaderboards ranked by the odds of the
 * correct picks on finished matches, and Facebook-style friends and private leagues (groups). The
 * users of data/game.json (100001 is the one the sign-in stand-in, stubs/src/com/facebook, signs
 * in as) are everybody's friends; those with a userId play, with picks derived
 * from their id below 9100 (from 9100 on, like those who sign in, they have made no picks yet).
 */
final class Game implements Main.Area {

    private static final String JS_DATE = "yyyy-MM-dd HH:mm:ss";

    private final Main main;
    private final Data d;
    private final Map<String, Object> competition;
    private final List<User> users = new ArrayList<User>();
    private final Map<Integer, Map<Integer, String[]>> slips = new LinkedHashMap<Integer, Map<Integer, String[]>>();
    private final List<Group> groups = new ArrayList<Group>();
    final List<String> alerts = new ArrayList<String>();
    /** The last user who signed in (initDeviceAppSocial): "me" when a call names nobody. */
    private User last;

    static final class User {
        Integer userId;
        String fb, name, token;
    }

    static final class Group {
        int id;
        String name, owner, startDate;
        final Map<String, String> members = new LinkedHashMap<String, String>();
    }

    private static final class GameData {
        Map<String, Object> competition;
        List<User> users;
    }

    Game(Main main) throws java.io.IOException {
        this.main = main;
        d = main.data;
        GameData g = Main.GSON.fromJson(Main.read(new File(d.dir, "game.json")), GameData.class);
        competition = g.competition;
        users.addAll(g.users);
    }

    private int competitionId() {
        return ((Number) competition.get("id")).intValue();
    }

    /** The rounds: the competition's matches grouped by kick-off day, in order; ids 101, 102, ... */
    private List<List<Match>> rounds() {
        Map<Long, List<Match>> byDay = new java.util.TreeMap<Long, List<Match>>();
        List<?> tournaments = (List<?>) competition.get("tournaments");
        for (Match m : d.matches.values()) {
            if (!tournaments.contains((double) m.t)) continue;
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(d.kickoff(m));
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            List<Match> l = byDay.get(c.getTimeInMillis());
            if (l == null) byDay.put(c.getTimeInMillis(), l = new ArrayList<Match>());
            l.add(m);
        }
        return new ArrayList<List<Match>>(byDay.values());
    }

    /** A round opens two days before its first kick-off and ends when its last match is over. */
    private long[] span(List<Match> round) {
        long first = Long.MAX_VALUE, last = 0;
        for (Match m : round) {
            first = Math.min(first, d.kickoff(m));
            last = Math.max(last, d.kickoff(m));
        }
        return new long[] {first - 2 * 86400000L, last + 105 * Data.MINUTE};
    }

    private int currentRound(List<List<Match>> rounds, long now) {
        for (int i = 0; i < rounds.size(); i++) if (span(rounds.get(i))[1] > now) return i;
        return rounds.size() - 1;
    }

    private Map<String, Object> round(List<Match> round, int index) {
        long[] s = span(round);
        List<Integer> ids = new ArrayList<Integer>();
        for (Match m : round) ids.add(m.id);
        String img = "http://img.example/img/pg_badge_" + (index + 1) + ".png";
        return m("id", 101 + index, "text", "Runde " + (index + 1), "startDate", Data.fmt(s[0], JS_DATE), "endDate", Data.fmt(s[1], JS_DATE),
                "fields", m("sport_competition_round.competition.id", competitionId(), "sport_competition.description", competition.get("description"),
                        "sport_competition_round.event.id", ids, "sport_competition.subtitle", competition.get("prizes"),
                        "sport_competition_round.start.date", Data.fmt(s[0], JS_DATE), "sport_competition_round.end.date", Data.fmt(s[1], JS_DATE),
                        "sport_competition_round.info.image", m("systemscopedPath", img, "url", img), "sport_competition_round.info.image.url", img,
                        "sport_competition.promo.image", m("systemscopedPath", img, "url", img), "sport_competition.promo.image.url", img));
    }

    @Override
    public synchronized Object handle(String call, Main.Req r) throws Exception {
        long now = d.now();
        List<List<Match>> rounds = rounds();
        if (call.startsWith("pg/")) {
            return "<html><body><h1>" + competition.get("name") + "</h1><p>"
                    + (call.contains("prices") ? competition.get("prizes") : competition.get("description")) + "</p></body></html>";
        }
        if (call.equals("competition")) {
            long start = span(rounds.get(0))[0];
            return mpx(m("ads", Collections.singletonList(m("id", competitionId(), "text", competition.get("name"),
                    "startDate", Data.fmt(start, JS_DATE))), "resultSize", 1));
        }
        if (call.equals("rounds")) {
            boolean current = false;
            for (String q : r.csv("queryString")) current |= q.replace(" ", "").equals("+adType:1");
            List<Object> ads = new ArrayList<Object>();
            int cur = currentRound(rounds, now);
            for (int i = 0; i < rounds.size(); i++) if (!current || i == cur) ads.add(round(rounds.get(i), i));
            return mpx(m("ads", ads, "resultSize", ads.size()));
        }
        if (call.equals("leaderboard") || call.equals("rank")) return mpx(m("usersScore", leaderboard(r, rounds, now)));
        if (call.equals("slips")) {
            List<Object> out = new ArrayList<Object>();
            int max = r.i("maxResults", 50), first = r.i("firstResult", 0), n = 0;
            for (Object[] slip : slips(r, rounds)) if (n++ >= first && out.size() < max) out.add(slip(slip, rounds, now, r));
            return mpx(m("bettingSlips", out));
        }
        if (call.equals("same")) {
            // the players (other than the slip's owner) whose picks (1/X/2) in that round are the same
            int count = 0;
            Object[] mine = slipById(r.i("bettingSlipId", 0), rounds);
            if (mine != null) {
                String[][] a = picks((Integer) mine[0], (Integer) mine[1], rounds);
                for (User u : users) {
                    if (u.userId == null || u.userId.equals(mine[0])) continue;
                    String[][] b = picks(u.userId, (Integer) mine[1], rounds);
                    boolean same = true;
                    for (int i = 0; i < a.length; i++) same &= a[i] == null ? b[i] == null : b[i] != null && a[i][1].equals(b[i][1]);
                    if (same) count++;
                }
            }
            return mpx(m("resultSize", count, "bettingSlips", new ArrayList<Object>()));
        }
        if (call.equals("setslip")) {
            User me = user(r);
            int round = r.i("roundId", 101 + currentRound(rounds, now));
            if (me == null || me.userId == null) return mpx(m("bettingSlip", m("bettingSlipId", 0)));
            Map<Integer, String[]> mine = slips.get(me.userId * 1000 + round);
            if (mine == null) slips.put(me.userId * 1000 + round, mine = new LinkedHashMap<Integer, String[]>());
            for (String set : r.q.containsKey("bettingSlipSetCSV") ? r.q.get("bettingSlipSetCSV") : new ArrayList<String>()) {
                String[] f = set.split(",", 5);
                if (f.length < 4) continue;
                mine.put(Integer.valueOf(f[0].trim()), new String[] {f[1].trim(), f[2].trim(), f[3].trim(), f.length > 4 ? f[4] : ""});
            }
            return mpx(m("bettingSlip", m("bettingSlipId", me.userId * 1000 + round)));
        }
        if (call.equals("review")) return mpx(m());
        return social(call, r);
    }

    /** The player of a call: userId/me, else the Facebook id or access token of the social calls, else the last one signed in. */
    private User user(Main.Req r) {
        String me = r.p("me"), fb = r.p("clientSocial.socialUserId"), token = r.p("clientSocial.accessToken");
        for (User u : users) if (me != null && u.userId != null && me.equals(String.valueOf(u.userId))) return u;
        for (User u : users) if (fb != null && fb.equals(u.fb)) return u;
        for (User u : users) if (token != null && token.equals(u.token)) return u;
        return me == null && fb == null && token == null ? last : null;
    }

    private User byFb(String fb) {
        for (User u : users) if (u.fb.equals(fb)) return u;
        return null;
    }

    /** A user's picks in a round by event: {teamId, oddsType, oddsValue, text}; the data users' come from their id. */
    private String[][] picks(int userId, int roundId, List<List<Match>> rounds) {
        int index = roundId - 101;
        if (index < 0 || index >= rounds.size()) return new String[0][];
        List<Match> round = rounds.get(index);
        Map<Integer, String[]> stored = slips.get(userId * 1000 + roundId);
        String[][] out = new String[round.size()][];
        for (int i = 0; i < round.size(); i++) {
            Match m = round.get(i);
            if (stored != null) {
                out[i] = stored.get(m.id);
            } else if (userId < 9100) {
                long x = userId * 2654435761L + m.id * 40503L;
                int pick = (int) Math.floorMod(x ^ (x >>> 13), 3L);
                int team = pick == 1 ? m.home : pick == 2 ? m.away : 0;
                out[i] = new String[] {String.valueOf(team), String.valueOf(pick), String.valueOf(odd(m, pick)), ""};
            }
        }
        return out;
    }

    /** Odds before kick-off, as /soccer/odds gives them (type 1 home, 0 draw, 2 away). */
    private float odd(Match m, int type) {
        double sh = d.clubs.get(m.home).str + 1, sa = d.clubs.get(m.away).str;
        double p = type == 1 ? 0.72 * sh / (sh + sa) : type == 2 ? 0.72 * sa / (sh + sa) : 0.28;
        return Math.round(Math.max(1.05, 0.92 / p) * 100) / 100f;
    }

    /** Slips asked for: by bettingSlipId, or of userIds (all players when absent) in roundId (current when absent). */
    private List<Object[]> slips(Main.Req r, List<List<Match>> rounds) {
        List<Object[]> out = new ArrayList<Object[]>();
        if (r.p("bettingSlipId") != null) {
            Object[] s = slipById(r.i("bettingSlipId", 0), rounds);
            if (s != null) out.add(s);
            return out;
        }
        int round = r.i("roundId", 101 + currentRound(rounds, d.now()));
        for (Integer id : userIds(r)) {
            if (slips.containsKey(id * 1000 + round) || (id < 9100 && round - 101 < rounds.size())) out.add(new Object[] {id, round});
        }
        return out;
    }

    private Object[] slipById(int id, List<List<Match>> rounds) {
        int user = id / 1000, round = id % 1000;
        if (slips.containsKey(id) || (user < 9100 && byUserId(user) != null)) return new Object[] {user, round};
        return null;
    }

    private User byUserId(Integer id) {
        for (User u : users) if (u.userId != null && u.userId.equals(id)) return u;
        return null;
    }

    /** userIds as a CSV (trailing comma allowed); all players when absent; only members of appGroupId when given. */
    private List<Integer> userIds(Main.Req r) {
        List<Integer> out = new ArrayList<Integer>();
        for (String s : r.csv("userIds")) {
            try {
                out.add(Integer.valueOf(s));
            } catch (NumberFormatException e) {
                // not an id
            }
        }
        if (out.isEmpty()) for (User u : users) if (u.userId != null) out.add(u.userId);
        Group g = group(r.i("appGroupId", -1));
        if (g != null) {
            List<Integer> members = new ArrayList<Integer>();
            for (Map.Entry<String, String> e : g.members.entrySet()) {
                User u = byFb(e.getKey());
                if (u != null && u.userId != null && e.getValue().equals("accepted") && (r.p("userIds") == null || out.contains(u.userId))) members.add(u.userId);
            }
            return members;
        }
        return out;
    }

    private Map<String, Object> slip(Object[] slip, List<List<Match>> rounds, long now, Main.Req r) {
        int userId = (Integer) slip[0], roundId = (Integer) slip[1];
        User u = byUserId(userId);
        List<Object> sets = new ArrayList<Object>();
        String[][] picks = picks(userId, roundId, rounds);
        List<Match> round = roundId - 101 < rounds.size() ? rounds.get(roundId - 101) : new ArrayList<Match>();
        float total = 0;
        int won = 0, decided = 0;
        for (int i = 0; i < picks.length; i++) {
            if (picks[i] == null) continue;
            Match m = round.get(i);
            String text = picks[i][3].isEmpty() ? m.home + "=" + odd(m, 1) + ";0=" + odd(m, 0) + ";" + m.away + "=" + odd(m, 2) : picks[i][3];
            sets.add(m("bettingSlipSetId", m.id, "bettingSlipId", userId * 1000 + roundId, "eventId", m.id, "teamId", Integer.valueOf(picks[i][0]),
                    "oddsType", Integer.valueOf(picks[i][1]), "oddsValue", Float.valueOf(picks[i][2]), "text", text, "enabled", Boolean.TRUE));
            Boolean ok = correct(m, picks[i], now);
            if (ok != null) decided++;
            if (Boolean.TRUE.equals(ok)) { won++; total += Float.valueOf(picks[i][2]); }
        }
        String date = Data.fmt(span(round.isEmpty() ? rounds.get(0) : round)[0], JS_DATE);
        return m("id", (long) userId * 1000 + roundId, "bettingSlipId", userId * 1000 + roundId, "userId", userId,
                "socialUserId", u == null ? null : u.fb, "socialUserName", u == null ? null : u.name,
                "socialUserPicture", r.base + "/img/user.png", "competitionId", competitionId(), "roundId", roundId, "type", 2,
                "bettingClassUid", Long.valueOf(main.setting("competitionBettingClassUid")), "state", decided == picks.length && picks.length > 0 ? (won == decided ? 4 : 5) : 0,
                "updateDate", date, "startDate", date, "totalOddsScore", total, "totalOddsScoreMult", 1, "enabled", Boolean.TRUE,
                "srcType", 5, "totalRating", 0, "totalRatingPositive", 0, "totalRatingNegative", 0, "isSubscribed", Boolean.FALSE,
                "bettingSlipSets", sets, "bettingSlipReviews", new ArrayList<Object>());
    }

    /** Whether the pick came true; null while the match is not finished. */
    private Boolean correct(Match m, String[] pick, long now) {
        State s = d.state(m, now);
        if (!s.status.equals("finished")) return null;
        int type = s.home > s.away ? 1 : s.home < s.away ? 2 : 0;
        return Integer.valueOf(pick[1]) == type;
    }

    /** Users ranked by the odds of their correct picks (season or roundId); the asked ones, paged by firstResult/maxResults. */
    private List<Object> leaderboard(Main.Req r, List<List<Match>> rounds, long now) {
        List<Integer> asked = userIds(r);
        // ranks count in the whole field (all players, or the league's accepted members); userIds only picks the rows
        List<Integer> field = new ArrayList<Integer>();
        Group g = group(r.i("appGroupId", -1));
        for (User u : users) if (u.userId != null && (g == null || "accepted".equals(g.members.get(u.fb)))) field.add(u.userId);
        Integer roundId = r.p("roundId") == null ? null : r.i("roundId", 0);
        final Map<Integer, float[]> scores = new LinkedHashMap<Integer, float[]>();
        for (Integer id : field) {
            float[] s = new float[5];
            for (int i = 0; i < rounds.size(); i++) {
                if (roundId != null && roundId != 101 + i) continue;
                String[][] picks = picks(id, 101 + i, rounds);
                for (int k = 0; k < picks.length; k++) {
                    if (picks[k] == null) continue;
                    s[4]++;
                    s[1] += Float.valueOf(picks[k][2]);
                    Boolean ok = correct(rounds.get(i).get(k), picks[k], now);
                    if (ok != null) s[2]++;
                    if (Boolean.TRUE.equals(ok)) { s[3]++; s[0] += Float.valueOf(picks[k][2]); }
                }
            }
            scores.put(id, s);
        }
        List<Integer> order = new ArrayList<Integer>(scores.keySet());
        Collections.sort(order, (a, b) -> Float.compare(scores.get(b)[0], scores.get(a)[0]));
        List<Object> out = new ArrayList<Object>();
        int first = r.i("firstResult", 0), max = r.i("maxResults", 50), n = 0;
        for (int i = 0; i < order.size(); i++) {
            int id = order.get(i);
            if (!asked.contains(id) || n++ < first) continue;
            if (out.size() >= max) break;
            float[] s = scores.get(id);
            User u = byUserId(id);
            out.add(m("rating", i + 1, "score", Math.round(s[0] * 100) / 100f, "prediction", Math.round(s[1] * 100) / 100f,
                    "correctVotes", (int) s[3], "totalVotes", (int) s[2], "totalPredictions", (int) s[4], "userId", id,
                    "socialUserId", u == null ? null : u.fb, "socialUserName", u == null ? null : u.name,
                    "socialUserPicture", r.base + "/img/user.png", "groupId", r.i("appGroupId", 0), "votingDetails", new ArrayList<Object>()));
        }
        return out;
    }

    private Group group(int id) {
        for (Group g : groups) if (g.id == id) return g;
        return null;
    }

    /** The Facebook-backed methods: {"valid":true,"statusCode":0,"response":{...}}. */
    private Object social(String method, Main.Req r) {
        User me = user(r);
        String fb = r.p("clientSocial.socialUserId");
        if (method.equals("initDeviceAppSocial")) {
            if (fb == null) return m("valid", Boolean.FALSE, "statusCode", 1);
            if (me == null) {
                users.add(me = new User());
                me.fb = fb;
                me.name = "Facebook " + fb;
            }
            if (me.userId == null) me.userId = 9100 + users.size();
            me.token = r.p("clientSocial.accessToken");
            last = me;
            return mpx(m("userId", me.userId, "socialAppId", 1, "clientSocial", m("appID", r.p("clientSocial.appID"), "socialUserId", fb)));
        }
        if (me == null) return m("valid", Boolean.FALSE, "statusCode", 2);
        if (method.equals("getSocialFriends")) {
            List<Object> friends = new ArrayList<Object>();
            for (User u : users) {
                if (u == me) continue;
                friends.add(m("id", u.fb, "name", u.name, "appID", r.p("clientSocial.appID"), "picture", r.base + "/img/user.png",
                        "userId", u.userId, "locale", "da_DK", "silhouette", "false", "lastUpdateDate", Data.fmt(d.t0, "EEE MMM dd HH:mm:ss zzz yyyy")));
            }
            return mpx(m("friends", friends, "totalCount", friends.size(), "resultSize", friends.size()));
        }
        if (method.equals("socialCreateGroup")) {
            // a user's group names are unique: creating one again adds the friends to it
            Group g = null;
            for (Group o : groups) if (o.owner.equals(me.fb) && o.name.equals(r.p("groupName", ""))) g = o;
            if (g == null) {
                groups.add(g = new Group());
                g.id = 500 + groups.size();
                g.name = r.p("groupName", "");
                g.owner = me.fb;
                g.startDate = Data.fmt(System.currentTimeMillis(), JS_DATE);
                g.members.put(me.fb, "accepted");
            }
            for (String id : r.csv("socialFriendsIds")) if (!id.equals(me.fb) && !"accepted".equals(g.members.get(id))) g.members.put(id, r.p("state", "invited"));
            return mpx(m("groups", Collections.singletonList(group(g, me, r)), "groupsMembers", members(g, r)));
        }
        if (method.equals("socialListGroups")) {
            List<Object> gs = new ArrayList<Object>(), ms = new ArrayList<Object>();
            for (Group g : groups) {
                if (!g.members.containsKey(me.fb)) continue;
                gs.add(group(g, me, r));
                ms.addAll(members(g, r));
            }
            return mpx(m("groups", gs, "groupsMembers", ms));
        }
        if (method.equals("socialInviteFriendsInGroup")) {
            for (Group g : groups) {
                if (!g.owner.equals(me.fb) || !g.name.equals(r.p("groupName"))) continue;
                for (String id : r.csv("socialFriendsIds")) if (!g.members.containsKey(id) || !g.members.get(id).equals("accepted")) g.members.put(id, "invited");
            }
            return mpx(m());
        }
        if (method.equals("socialAcceptInvite") || method.equals("socialRejectInvite")) {
            String state = method.equals("socialAcceptInvite") ? "accepted" : "rejected";
            for (Group g : groups) {
                boolean hit = r.p("groupId") != null ? String.valueOf(g.id).equals(r.p("groupId"))
                        : g.name.equals(r.p("groupName")) && r.csv("socialFriendsIds").contains(g.owner);
                if (hit && g.members.containsKey(me.fb)) g.members.put(me.fb, g.owner.equals(me.fb) ? "accepted" : state);
            }
            return mpx(m());
        }
        if (method.equals("socialPublishAppAlert")) {
            for (String id : r.csv("socialFriendsIds")) alerts.add(id + ":" + r.p("alert_text", ""));
            return mpx(m());
        }
        if (method.equals("socialPostOnWall")) return mpx(m());
        return null;
    }

    private Map<String, Object> group(Group g, User me, Main.Req r) {
        User owner = byFb(g.owner);
        return m("groupId", g.id, "groupName", g.name, "appID", r.p("clientSocial.appID"), "groupEnabled", Boolean.TRUE,
                "socialUserId", g.owner, "socialUserName", owner == null ? null : owner.name, "socialUserPicture", r.base + "/img/user.png",
                "startDate", g.startDate, "state", g.members.get(me.fb), "groupOwner", g.owner.equals(me.fb), "myRating", "0");
    }

    private List<Object> members(Group g, Main.Req r) {
        List<Object> out = new ArrayList<Object>();
        for (Map.Entry<String, String> e : g.members.entrySet()) {
            User u = byFb(e.getKey());
            out.add(m("userId", u == null ? null : u.userId, "groupId", g.id, "appID", r.p("clientSocial.appID"), "enabled", Boolean.TRUE,
                    "groupEnabled", Boolean.TRUE, "socialUserId", e.getKey(), "socialUserName", u == null ? e.getKey() : u.name,
                    "socialUserPicture", r.base + "/img/user.png", "groupName", g.name, "state", e.getValue(), "groupOwner", g.owner.equals(e.getKey())));
        }
        return out;
    }
}
