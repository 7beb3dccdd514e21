// Stand-in for the game server (service/toyshop/portal hosts), which can't be had here.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Routes by path alone: the app swaps scheme, host and port of every URL for {@link #url()}.
 * JSON calls answer HTTP 200 with the outcome in "code" (or "ret" under /api/app/); /img/* serves a
 * solid-colour PNG, /download/app.apk a small file (/download/broken.apk breaks off after 1000 of its 4096
 * bytes). State (users, sessions, coins...) lives in memory.
 * /api/user/useCoupon checks its sign over the code and the time sent with it.
 * <p>
 * Data file: one JSON object; "{server}" in it is replaced by url(). Keys:
 * rooms[] {tx_room_id, hostid, title, cover, state, price, vm_room_id, toy{cover,note,title,images[],score}, hitlist[],
 * play_secs (default 30), ready_secs (default 10), grid [cols, rows] (default [3,3]), doll_cell [x, y]};
 * specials[] {id, type (0 dialog, 1 banner, 2 right image, other: page only), title, pic, action, html,
 * invl_day, seq, updated_at} (missing keys default); notices[] {id, content}; rankings[] as /top answers;
 * levers[] {id, title, price, coins}; rate {rate, list[4] {score, coins}}; sign_scores[7]; post_coins;
 * wx_login_coins; coupons {code: coins}; upgrade {version_name, version_code, download_url, description,
 * is_force} (absent: no upgrade); guest {nickname, headimg, coins, gift}: a new guest gets coins+gift and
 * sees gift once; users[] WeChat users {id, login_token, nickname, headimg, coins, score, first_pay, addr_qr,
 * addr{name,phone,address}, toys[] as mytoy/list rows, history[] as gamehistory rows}; a user with a "uuid" is the
 * guest that device registered earlier.
 * <p>
 * Live room (the claw machine's side of the room messages). The SDK stand-in POSTs
 * /live/cmd {sender, dest (the room's hostid), cmd, param} and polls /live/poll {sender}; both answer
 * {"code":200, "messages":[{cmd, param, sender (hostid)}]} with every message queued for sender so far.
 * The sender is the id the app logged in with, the same id as in userlist, queue and hitlist. Per room:
 * 2141 enters the userlist, -> 2142 (to all) and 2161. 2134 -> 2135 "0#ready_secs" (machine free, or
 * already held by the sender), "1#ready_secs" (queued) or "-1#0" (coins below the price). 2139 from the
 * holder (or on a free machine with no queue) takes the price and -> 2140 "0#play_secs" and 2162 to all;
 * from the player during a game "1#secs left"; else "-1#0". Moves 0x851 down, 0x852 up, 0x853 left,
 * 0x854 right move the claw one cell from [0,0] (x grows right, y grows up, clamped to grid). 2133, or
 * the end of play_secs, grabs: a catch is the claw on doll_cell; -> 2163 "result#player#score#ready_secs"
 * to all, the toy and hit row on a catch, a history row always. The player then keeps the machine for
 * ready_secs (+2 s) for "one more" 2139, as a queued player does after 2135 "0"; then it passes to the
 * queue's head (2135 "0#ready_secs"). 2136 leaves the queue or frees a held idle machine, -> 2137 "0";
 * reportExit (room_id = hostid) leaves the room. 2161 "state#queue#holder" goes to all but a waiting
 * holder on every change; 2162 and 2142 carry "1#queue#player#headimg#nickname" (2142 adds "#player";
 * 2142 is "" when no game runs). Time moves on at every request.
 */
public final class GameServer {
    interface Api { JSONObject call(JSONObject req, JSONObject user) throws Exception; }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final HttpServer http;
    private final ExecutorService pool;
    private final String url;
    private final JSONObject data;
    private final Map<String, Api> api = new HashMap<>();
    private final Map<String, JSONObject> users = new LinkedHashMap<>(); // by id
    private final Map<String, String> guests = new HashMap<>();          // uuid -> user id
    private final Map<String, JSONObject> sessions = new HashMap<>();    // token -> user
    private final Set<String> usedCoupons = new HashSet<>();
    private final List<String> reports = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int seq = 200000;
    private final Map<String, Machine> machines = new HashMap<>();        // hostid -> machine
    private final Map<String, List<JSONObject>> outbox = new HashMap<>(); // user id -> messages not fetched

    /** A room's claw machine: who holds it, whether a game runs, until when, and the claw's cell. */
    private static final class Machine { String holder; boolean playing; long until; int x, y; }

    public static GameServer start(File dataFile, int port) throws IOException {
        return start(Files.readString(dataFile.toPath(), StandardCharsets.UTF_8), port);
    }

    public static GameServer start(String json, int port) throws IOException {
        return new GameServer(json, port);
    }

    private GameServer(String json, int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            data = new JSONObject(json.replace("{server}", url));
            load();
        } catch (JSONException e) {
            throw new IOException("bad data: " + e.getMessage(), e);
        }
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "game-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    private void load() throws JSONException {
        for (JSONObject u : list(data.optJSONArray("users"))) {
            users.put(u.getString("id"), init(u));
            if (u.has("uuid")) guests.put(u.getString("uuid"), u.getString("id"));
        }
        for (JSONObject r : list(data.optJSONArray("rooms")))
            for (String k : new String[]{"userlist", "queue", "hitlist"}) if (!r.has(k)) r.put(k, new JSONArray());
        for (JSONObject s : list(data.optJSONArray("specials"))) {
            for (String k : new String[]{"title", "pic", "action", "html"}) if (!s.has(k)) s.put(k, "");
            if (!s.has("invl_day")) s.put("invl_day", 0);
            if (!s.has("seq")) s.put("seq", "0");
            if (!s.has("updated_at")) s.put("updated_at", "2024-01-01 00:00:00");
        }
        routes();
    }

    public String url() { return url; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** Records of /api/report/data: each report's "data" string, in order. */
    public synchronized List<String> reports() { return new ArrayList<>(reports); }

    public synchronized int coins(String userId) { return users.get(userId).optInt("coins"); }

    /** Stand-in for the billing service's callback: the user paid for recharge level leverId. */
    public synchronized void markPaid(String userId, String leverId) {
        try {
            JSONObject u = users.get(userId), lever = find(data.getJSONArray("levers"), "id", leverId);
            if (u == null || lever == null) throw new IllegalArgumentException(userId + "/" + leverId);
            u.put("coins", u.getInt("coins") + lever.getInt("coins")).put("first_pay", false);
            u.getJSONArray("bills").put(new JSONObject().put("id", "" + ++seq).put("price", lever.getString("price"))
                    .put("coins", lever.getInt("coins")).put("state", 1).put("pay_type", 1).put("datetime", now()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void routes() {
        open("/api/user/gettime", (q, u) -> ok(new JSONObject().put("time", "" + System.currentTimeMillis() / 1000)));
        open("/api/user/guestreg", (q, u) -> {
            String id = guests.get(q.getString("uuid"));
            if (id == null) {
                JSONObject g = new JSONObject(data.optJSONObject("guest") == null ? "{}" : data.getJSONObject("guest").toString());
                id = "" + ++seq;
                g.put("id", id).put("login_token", UUID.randomUUID().toString().replace("-", ""))
                        .put("coins", g.optInt("coins") + g.optInt("gift"))
                        .put("addr", new JSONObject().put("name", "").put("phone", "").put("address", ""));
                users.put(id, init(g));
                guests.put(q.getString("uuid"), id);
            }
            return ok(new JSONObject().put("id", id).put("login_token", users.get(id).getString("login_token")));
        });
        open("/api/user/wxloginDo", (q, u) -> {
            JSONObject w = users.get(q.optString("id"));
            if (w == null || !w.getString("login_token").equals(q.optString("login_token"))) return reply(401, "登录失败");
            String token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, w);
            JSONObject d = profile(w).put("userSig", "sig_" + w.getString("id")).put("token", token)
                    .put("wx_login_coins", data.optInt("wx_login_coins"))
                    .put("login_gift", new JSONObject().put("coins", w.optInt("gift")));
            w.remove("gift");
            return ok(d);
        });
        user("/api/user/logout", (q, u) -> { sessions.remove(q.getString("token")); return ok(null); });
        user("/api/user/info", (q, u) -> ok(profile(u)));
        user("/api/user/coins", (q, u) -> ok(new JSONObject().put("coins", u.get("coins")).put("score", u.get("score"))));
        open("/api/user/roomList", (q, u) -> ok(data.optJSONArray("rooms")));
        open("/api/user/notice", (q, u) -> ok(data.optJSONArray("notices")));
        open("/api/user/top", (q, u) -> ok(data.optJSONArray("rankings")));
        open("/api/user/special", (q, u) -> {
            JSONArray out = new JSONArray();
            for (JSONObject s : list(data.optJSONArray("specials"))) {
                int type = s.getInt("type");
                if (q.has("type") ? type == q.getInt("type") : type == 1 || type == 2) out.put(s);
            }
            return ok(out);
        });
        open("/api/user/special/detail", (q, u) -> {
            JSONObject s = find(data.optJSONArray("specials"), "id", q.optString("id"));
            return s == null ? reply(404, "专题不存在") : ok(s);
        });
        user("/api/user/getRoominfo", (q, u) -> {
            JSONObject r = find(data.optJSONArray("rooms"), "vm_room_id", q.optString("roomid"));
            if (r == null) return reply(404, "房间不存在");
            JSONObject m = new JSONObject().put("price", r.get("price")).put("cover", r.get("cover")).put("toy", r.get("toy"));
            for (String k : new String[]{"userlist", "queue", "hitlist"}) m.put(k, r.get(k));
            return new JSONObject().put("code", 200).put("message", m);
        });
        user("/api/user/reportExit", (q, u) -> {
            JSONObject r = find(data.optJSONArray("rooms"), "hostid", q.optString("room_id"));
            if (r != null) leave(r, u.getString("id"));
            return ok(null);
        });
        user("/api/user/heartbeat", (q, u) -> ok(null));
        user("/api/user/rechargeLever", (q, u) -> {
            JSONArray out = new JSONArray();
            for (JSONObject l : list(data.optJSONArray("levers")))
                out.put(new JSONObject(l.toString()).put("qrurl",
                        "weixin://wxpay/bizpayurl?pr=" + u.getString("id") + "-" + l.getString("id")));
            return ok(out);
        });
        user("/api/user/rechargelog", (q, u) -> ok(u.getJSONArray("bills")));
        user("/api/user/gamehistory", (q, u) -> ok(u.getJSONArray("history")));
        user("/api/user/postStatus", (q, u) -> ok(u.getJSONArray("posts")));
        user("/api/user/mytoy/list", (q, u) -> ok(new JSONObject().put("total", u.getJSONArray("toys").length())
                .put("post_coins", data.optInt("post_coins")).put("list", u.getJSONArray("toys"))));
        user("/api/user/toy2score", (q, u) -> {
            JSONObject toy = find(u.getJSONArray("toys"), "id", q.optString("id"));
            if (toy == null || toy.getInt("state") != 0) return reply(2121, "娃娃不可兑换");
            toy.put("state", 2);
            u.put("score", u.getInt("score") + toy.getInt("score"));
            return ok(null);
        });
        user("/api/user/toypost", (q, u) -> {
            JSONArray ids = q.getJSONArray("id");
            List<JSONObject> toys = new ArrayList<>();
            for (int i = 0; i < ids.length(); i++) {
                JSONObject toy = find(u.getJSONArray("toys"), "id", ids.getString(i));
                if (toy == null || toy.getInt("state") != 0) return reply(702, "娃娃已领取");
                toys.add(toy);
            }
            JSONObject addr = u.getJSONObject("addr");
            if (toys.isEmpty() || addr.optString("address").isEmpty()) return reply(701, "收货地址不存在");
            int cost = toys.size() == 1 ? data.optInt("post_coins") : 0;
            if (u.getInt("coins") < cost) return reply(703, "游戏币不足");
            u.put("coins", u.getInt("coins") - cost);
            List<String> titles = new ArrayList<>();
            for (JSONObject toy : toys) { toy.put("state", 1); titles.add(toy.getString("title")); }
            u.getJSONArray("posts").put(new JSONObject().put("title", String.join("、", titles))
                    .put("express_type_name", "顺丰速运").put("express_no", "SF" + ++seq).put("post_time", now())
                    .put("express_state", "0").put("express_name", addr.getString("name"))
                    .put("express_mobile", addr.getString("phone")).put("express_addr", addr.getString("address")));
            return ok(null);
        });
        user("/api/user/signState", (q, u) -> {
            JSONObject s = sign(u);
            JSONArray scores = data.getJSONArray("sign_scores");
            return ok(new JSONObject().put("day_count", s.getInt("days")).put("state", today().equals(s.getString("last")) ? "1" : "0")
                    .put("score_plus", scores.get(Math.min(s.getInt("days"), scores.length() - 1)).toString()).put("score_list", scores));
        });
        user("/api/user/signin", (q, u) -> {
            JSONObject s = sign(u);
            if (today().equals(s.getString("last"))) return reply(602, "今天已经签到过了");
            int plus = data.getJSONArray("sign_scores").getInt(s.getInt("days"));
            s.put("days", s.getInt("days") + 1).put("last", today());
            u.put("score", u.getInt("score") + plus);
            return ok(new JSONObject().put("state", 1).put("score_plus", plus).put("score", u.getInt("score")));
        });
        user("/api/user/score2coins/rate", (q, u) -> ok(data.getJSONObject("rate")));
        user("/api/user/score2coins", (q, u) -> {
            int score = q.getInt("score");
            JSONObject rate = data.getJSONObject("rate"), opt = find(rate.getJSONArray("list"), "score", "" + score);
            if (score <= 0 || score > u.getInt("score")) return reply(603, "积分不足");
            int coins = opt != null ? opt.getInt("coins") : (int) (score * rate.getDouble("rate"));
            u.put("score", u.getInt("score") - score).put("coins", u.getInt("coins") + coins);
            return ok(new JSONObject().put("score", u.getInt("score")).put("coins", u.getInt("coins")));
        });
        user("/api/user/useCoupon", (q, u) -> {
            String no = q.optString("no");
            if (!q.optString("sign").equals(md5(no + md5("user321" + q.optString("time"))))) return reply(601, "签名无效");
            JSONObject coupons = data.optJSONObject("coupons");
            if (coupons == null || !coupons.has(no) || !usedCoupons.add(no)) return reply(601, "兑换码无效或已使用");
            u.put("coins", u.getInt("coins") + coupons.getInt(no));
            return reply(200, "兑换成功");
        });
        open("/api/report/data", (q, u) -> { reports.add(q.getString("data")); return ok(null); });
        open("/api/app/getUpgrade", (q, u) -> data.optJSONObject("upgrade") == null
                ? new JSONObject().put("ret", 1).put("msg", "已是最新版本")
                : new JSONObject().put("ret", 0).put("data", data.getJSONObject("upgrade")));
        open("/api/app/reportUpgradeTask", (q, u) -> new JSONObject().put("ret", 0));
        open("/live/cmd", (q, u) -> {
            JSONObject r = find(data.optJSONArray("rooms"), "hostid", q.optString("dest"));
            if (r != null) command(r, q.optString("sender"), q.optInt("cmd"), q.optString("param"));
            return drain(q.optString("sender"));
        });
        open("/live/poll", (q, u) -> drain(q.optString("sender")));
    }

    private void command(JSONObject r, String me, int cmd, String param) throws JSONException {
        Machine m = machines.computeIfAbsent(r.getString("hostid"), k -> new Machine());
        JSONObject u = users.get(me);
        JSONArray queue = r.getJSONArray("queue");
        boolean mine = me.equals(m.holder);
        int price = r.getInt("price"), ready = r.optInt("ready_secs", 10);
        switch (cmd) {
            case 2141: // (re)entering: messages left from an earlier visit are dropped
                outbox.remove(me);
                if (u != null && find(r.getJSONArray("userlist"), "id", me) == null) r.getJSONArray("userlist").put(entry(u));
                broadcast(r, m, 2142, m.playing ? player(r, m) + "#" + m.holder : "", null);
                push(me, r, 2161, state(r, m));
                break;
            case 2134:
                if (u == null || u.getInt("coins") < price) {
                    push(me, r, 2135, "-1#0");
                } else if (m.holder == null || mine && !m.playing) {
                    m.holder = me;
                    m.until = System.currentTimeMillis() + (ready + 2) * 1000L;
                    push(me, r, 2135, "0#" + ready);
                    broadcast(r, m, 2161, state(r, m), me);
                } else {
                    if (!mine && find(queue, "id", me) == null) queue.put(entry(u).put("seq", ++seq));
                    push(me, r, 2135, "1#" + ready);
                    broadcast(r, m, 2161, state(r, m), null);
                }
                break;
            case 2139:
                if (mine && m.playing) {
                    push(me, r, 2140, "1#" + Math.max(0, (m.until - System.currentTimeMillis()) / 1000));
                } else if (u != null && u.getInt("coins") >= price && (mine || m.holder == null && queue.length() == 0)) {
                    u.put("coins", u.getInt("coins") - price);
                    m.holder = me;
                    m.playing = true;
                    m.x = m.y = 0;
                    m.until = System.currentTimeMillis() + r.optInt("play_secs", 30) * 1000L;
                    push(me, r, 2140, "0#" + r.optInt("play_secs", 30));
                    broadcast(r, m, 2162, player(r, m), null);
                } else {
                    push(me, r, 2140, "-1#0");
                }
                break;
            case 0x851: case 0x852: case 0x853: case 0x854:
                if (!mine || !m.playing) break;
                JSONArray grid = r.optJSONArray("grid");
                m.x = Math.max(0, Math.min(grid == null ? 2 : grid.getInt(0) - 1, m.x + (cmd == 0x854 ? 1 : cmd == 0x853 ? -1 : 0)));
                m.y = Math.max(0, Math.min(grid == null ? 2 : grid.getInt(1) - 1, m.y + (cmd == 0x852 ? 1 : cmd == 0x851 ? -1 : 0)));
                break;
            case 2133:
                if (mine && m.playing) grab(r, m);
                break;
            case 2136:
                boolean queued = unqueue(queue, me);
                push(me, r, 2137, "0");
                if (mine && !m.playing) release(r, m);
                else if (queued) broadcast(r, m, 2161, state(r, m), null);
                break;
        }
    }

    /** The machine grabs where the claw stands; the player keeps it for ready_secs for "one more". */
    private void grab(JSONObject r, Machine m) throws JSONException {
        JSONObject u = users.get(m.holder), toy = r.getJSONObject("toy");
        JSONArray cell = r.optJSONArray("doll_cell");
        boolean caught = cell != null && m.x == cell.getInt(0) && m.y == cell.getInt(1);
        String order = caught ? "T" + LocalDate.now().toString().replace("-", "") + ++seq : "";
        if (u != null) {
            if (caught) {
                u.getJSONArray("toys").put(new JSONObject().put("id", "" + ++seq).put("order_no", order).put("title", toy.getString("title"))
                        .put("state", 0).put("score", toy.optInt("score")).put("cover", toy.getString("cover")));
                r.getJSONArray("hitlist").put(entry(u).put("hitdate", now()));
            }
            u.getJSONArray("history").put(new JSONObject().put("id", "" + ++seq).put("cover", toy.getString("cover"))
                    .put("coins", r.getInt("price")).put("state", caught ? 1 : 0).put("datetime", now())
                    .put("toy_title", toy.getString("title")).put("order_no", order));
        }
        int ready = r.optInt("ready_secs", 10);
        m.playing = false;
        m.until = System.currentTimeMillis() + (ready + 2) * 1000L;
        broadcast(r, m, 2163, (caught ? 1 : 0) + "#" + m.holder + "#" + (caught ? toy.optInt("score") : 0) + "#" + ready, null);
        broadcast(r, m, 2161, state(r, m), m.holder);
    }

    /** Frees the machine; the queue's head, if any, gets it and has ready_secs (+2 s) to start. */
    private void release(JSONObject r, Machine m) throws JSONException {
        JSONArray queue = r.getJSONArray("queue");
        m.holder = queue.length() == 0 ? null : ((JSONObject) queue.remove(0)).getString("id");
        m.until = System.currentTimeMillis() + (r.optInt("ready_secs", 10) + 2) * 1000L;
        if (m.holder != null) push(m.holder, r, 2135, "0#" + r.optInt("ready_secs", 10));
        broadcast(r, m, 2161, state(r, m), m.holder);
    }

    /** A user left the room (reportExit): out of the userlist and queue; a held idle machine is freed. */
    private void leave(JSONObject r, String me) throws JSONException {
        Machine m = machines.computeIfAbsent(r.getString("hostid"), k -> new Machine());
        unqueue(r.getJSONArray("userlist"), me);
        boolean queued = unqueue(r.getJSONArray("queue"), me);
        outbox.remove(me);
        if (me.equals(m.holder) && !m.playing) release(r, m);
        else if (queued) broadcast(r, m, 2161, state(r, m), null);
        broadcast(r, m, 2142, m.playing ? player(r, m) + "#" + m.holder : "", null);
    }

    /** Runs out the clocks: a game past play_secs grabs, a machine held idle past its time is freed. */
    private void tick() throws JSONException {
        for (JSONObject r : list(data.optJSONArray("rooms"))) {
            Machine m = machines.get(r.optString("hostid"));
            if (m == null || m.holder == null || System.currentTimeMillis() < m.until) continue;
            if (m.playing) grab(r, m); else release(r, m);
        }
    }

    private String state(JSONObject r, Machine m) throws JSONException {
        return (m.playing ? 1 : 0) + "#" + r.getJSONArray("queue").length() + "#" + (m.holder == null ? "" : m.holder);
    }

    private String player(JSONObject r, Machine m) throws JSONException {
        JSONObject u = users.get(m.holder);
        return "1#" + r.getJSONArray("queue").length() + "#" + m.holder + "#" + u.optString("headimg") + "#" + u.optString("nickname");
    }

    /** Queues a message for the room's users, queue and holder, but not for except. */
    private void broadcast(JSONObject r, Machine m, int cmd, String param, String except) throws JSONException {
        Set<String> to = new LinkedHashSet<>();
        for (JSONObject e : list(r.getJSONArray("userlist"))) to.add(e.getString("id"));
        for (JSONObject e : list(r.getJSONArray("queue"))) to.add(e.getString("id"));
        if (m.holder != null) to.add(m.holder);
        to.remove(except);
        for (String id : to) push(id, r, cmd, param);
    }

    private void push(String to, JSONObject r, int cmd, String param) throws JSONException {
        JSONObject msg = new JSONObject().put("cmd", cmd).put("param", param).put("sender", r.getString("hostid"));
        outbox.computeIfAbsent(to, k -> new ArrayList<>()).add(msg);
    }

    private JSONObject drain(String me) throws JSONException {
        List<JSONObject> out = outbox.remove(me);
        return reply(200, "ok").put("messages", new JSONArray(out == null ? new ArrayList<JSONObject>() : out));
    }

    private static JSONObject entry(JSONObject u) throws JSONException {
        return new JSONObject().put("id", u.getString("id")).put("headimg", u.optString("headimg")).put("nickname", u.optString("nickname"));
    }

    private static boolean unqueue(JSONArray a, String id) {
        for (int i = 0; i < a.length(); i++) if (id.equals(a.optJSONObject(i).optString("id"))) { a.remove(i); return true; }
        return false;
    }

    private void open(String path, Api a) { api.put(path, a); }

    /** A call that names its user by a token that wxloginDo issued. */
    private void user(String path, Api a) {
        api.put(path, (q, u) -> {
            JSONObject s = sessions.get(q.optString("token"));
            return s == null ? reply(401, "登录已失效") : a.call(q, s);
        });
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) { send(ex, 200, "image/png", png(path)); return; }
            if (path.equals("/download/app.apk")) { send(ex, 200, "application/vnd.android.package-archive", new byte[4096]); return; }
            if (path.equals("/download/broken.apk")) { ex.sendResponseHeaders(200, 4096); ex.getResponseBody().write(new byte[1000]); ex.getResponseBody().flush(); return; }
            Api a = api.get(path);
            if (a == null) { send(ex, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8)); return; }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            String res;
            synchronized (this) {
                try {
                    tick();
                    res = a.call(body.isEmpty() ? new JSONObject() : new JSONObject(body), null).toString();
                } catch (Exception e) {
                    res = "{\"code\":400,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}";
                }
            }
            send(ex, 200, "application/json; charset=utf-8", ascii(res));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
    }

    /** JSON with every non-ASCII char escaped, so the app's default-charset reader can't garble it. */
    private static byte[] ascii(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) b.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        return b.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private synchronized byte[] png(String path) throws IOException {
        byte[] out = images.get(path);
        if (out == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int[] px = new int[64 * 64];
            Arrays.fill(px, 0x303030 | (path.hashCode() & 0xcfcfcf));
            img.setRGB(0, 0, 64, 64, px, 0, 64);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bytes);
            images.put(path, out = bytes.toByteArray());
        }
        return out;
    }

    private static JSONObject ok(Object data) throws JSONException { return reply(200, "ok").put("data", data == null ? JSONObject.NULL : data); }

    private static JSONObject reply(int code, String message) throws JSONException { return new JSONObject().put("code", code).put("message", message); }

    private static JSONObject init(JSONObject u) throws JSONException {
        if (!u.has("first_pay")) u.put("first_pay", true);
        if (!u.has("score")) u.put("score", 0);
        if (!u.has("addr_qr")) u.put("addr_qr", "");
        for (String k : new String[]{"nickname", "headimg"}) if (!u.has(k)) u.put(k, "");
        if (!u.has("coins")) u.put("coins", 0);
        if (!u.has("addr")) u.put("addr", new JSONObject().put("name", "").put("phone", "").put("address", ""));
        for (String k : new String[]{"toys", "history", "bills", "posts"}) if (!u.has(k)) u.put(k, new JSONArray());
        return u.put("sign", new JSONObject().put("days", 0).put("last", ""));
    }

    private static JSONObject profile(JSONObject u) throws JSONException {
        JSONObject p = new JSONObject().put("mytoy_total", "" + u.getJSONArray("toys").length());
        for (String k : new String[]{"id", "nickname", "headimg", "coins", "score", "addr_qr", "first_pay", "addr"}) p.put(k, u.get(k));
        return p;
    }

    /** The user's sign-in record; a finished 7-day round starts over on a new day. */
    private static JSONObject sign(JSONObject u) throws JSONException {
        JSONObject s = u.getJSONObject("sign");
        if (s.getInt("days") >= 7 && !today().equals(s.getString("last"))) s.put("days", 0);
        return s;
    }

    private static JSONObject find(JSONArray a, String key, String value) throws JSONException {
        for (JSONObject o : list(a)) if (value.equals(o.optString(key))) return o;
        return null;
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x & 0xff));
        return b.toString();
    }

    private static String today() { return LocalDate.now().toString(); }

    private static String now() { return LocalDateTime.now().format(TIME); }
}
