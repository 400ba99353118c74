// Stand-in for the app's backend (the hosts in app/net/api/ApiUrls.kt): a small working server.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;

/**
 * Requests reach it through the JVM's http proxy settings with their full URL; it answers by path
 * with {"code":0,"message":"ok","data":{..}}, a non-zero code being an error. Users are known by the
 * "access-token" header. Static content (init config, ads per scene, activity cards, entries,
 * panels) and the reward rules' numbers come from settings.json beside this file.
 * Run: java -cp gson.jar stubs/server/BackendServer.java [port]
 */
public class BackendServer {
    /** The settings file's content; tests may change it while the server runs. */
    public static JsonObject settings;
    /** Milliseconds added to the clock, so tests can let time pass. */
    public static long timeShift;
    /** Users by access token, and every user by uid. */
    public static final Map<String, User> tokens = new HashMap<>(), users = new LinkedHashMap<>();
    /** Ad statistic reports received, by click_pos. */
    public static final Map<String, Integer> statistics = new HashMap<>();
    private static final Map<String, User> wechat = new HashMap<>();
    private static final Gson gson = new Gson();
    private static HttpServer server;

    public static class User {
        public String uid, nickname, avatar, token, refreshToken;
        public long coins;
        /** Steps by day (yyyyMMdd). */
        public final Map<String, Integer> steps = new TreeMap<>();
        /** Per-day claims by reward type, the time of each type's last claim, open offers by key. */
        final Map<String, Integer> claims = new HashMap<>();
        final Map<String, Long> lastClaim = new HashMap<>();
        final Map<String, Offer> offers = new HashMap<>();
        final Map<String, Integer> luckTarget = new HashMap<>();
        String day = "";
        int stagesDone, stepsExchanged;
        long offlineSince = now();

        int claimed(String type) { return claims.getOrDefault(type, 0); }
        public int todaySteps() { return steps.getOrDefault(today(), 0); }
    }

    /** Coins the server offered and that one claim may take. */
    static class Offer {
        String type, tag, adScene = "";
        int gold, steps;
        List<Integer> golds = new ArrayList<>();
        boolean ad;

        Offer(String type, String tag, int gold) { this.type = type; this.tag = tag; this.gold = gold; golds.add(gold); }
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) { super(message); this.code = code; }
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, false);
        System.out.println("Backend stand-in on 127.0.0.1:" + port + " (use it as the http proxy)");
    }

    /** Starts once per JVM on a free port and points http.proxyHost/http.proxyPort at it. */
    public static int start() throws IOException { return start(0, true); }

    public static synchronized int start(int port, boolean asProxy) throws IOException {
        if (server == null) {
            load();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", BackendServer::exchange);
            server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
            server.start();
        }
        int bound = server.getAddress().getPort();
        if (asProxy) {
            System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
            System.setProperty("http.proxyPort", String.valueOf(bound));
        }
        return bound;
    }

    /** Forgets every user and statistic and reads the settings file again. */
    public static synchronized void reset() throws IOException {
        tokens.clear(); users.clear(); wechat.clear(); statistics.clear(); timeShift = 0;
        load();
    }

    private static void load() throws IOException {
        File file = new File(System.getProperty("server.settings", "stubs/server/settings.json"));
        settings = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static long now() { return System.currentTimeMillis() + timeShift; }

    static String today() {
        return DateTimeFormatter.BASIC_ISO_DATE.format(LocalDate.ofInstant(Instant.ofEpochMilli(now()), ZoneId.systemDefault()));
    }

    private static void exchange(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (body.trim().startsWith("{")) JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> p.put(e.getKey(), e.getValue().getAsString()));
        else parse(body, p);
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        Map<String, Object> reply = map("code", 0, "message", "ok");
        int status = 200;
        try {
            synchronized (BackendServer.class) {
                reply.put("data", answer(path, p, tokens.get(ex.getRequestHeaders().getFirst("access-token"))));
            }
        } catch (Fail f) {
            reply.put("code", f.code);
            reply.put("message", f.getMessage());
            if (f.code == 404) status = 404;
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) into.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
    }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    static Object answer(String path, Map<String, String> p, User u) {
        switch (path) {
            case "home/get_init_cfg": return settings.get("init");
            case "home/popular_activities": return settings.get("activities");
            case "home/get_home_cfg": return settings.get("entries");
            case "home/top_entry": return settings.get("top_entry");
            case "receive/red_package_rain_info": return map("cnf", settings.get("red_package_rain"));
            case "ad/new_ad": return ad(p.getOrDefault("ad_scene", ""), p.get("ad_type"));
            case "api/ad_statistic": {
                String pos = JsonParser.parseString(p.getOrDefault("params", "{}")).getAsJsonObject().get("click_pos").getAsString();
                return map("count", statistics.merge(pos, 1, Integer::sum));
            }
            case "home/get_logined_cfg": return settings.get("logged_in_cfg");
            case "passport/login_by_guest": return map("status", true, "content", login(u != null ? u : newUser(true), u == null));
            case "ext_connect/callback": {
                String code = p.getOrDefault("code", "");
                if (code.isEmpty()) throw new Fail(1002, "授权码无效");
                User w = wechat.get(code);
                if (w == null) wechat.put(code, newUser(false));
                return login(wechat.get(code), w == null);
            }
            case "UserCenter/Index": return userCenter(u);
        }
        if (u == null) throw new Fail(401, "请先登录");
        newDay(u);
        switch (path) {
            case "passport/logout": tokens.remove(u.token); return map();
            case "user_center/set_nickname": {
                String name = p.getOrDefault("nickname", "").trim();
                if (name.isEmpty()) throw new Fail(1003, "昵称不能为空");
                if (name.length() > 16) throw new Fail(1003, "昵称不能超过16个字");
                u.nickname = name;
                return map("nickname", name);
            }
            case "steps/report_steps": {
                int steps = Math.max(u.todaySteps(), Integer.parseInt(p.getOrDefault("walk_steps", "0")));
                u.steps.put(today(), steps);
                return map("walk_steps", steps, "total_steps", steps);
            }
            case "steps/last7_steps_data": {
                LocalDate day = LocalDate.parse(today(), DateTimeFormatter.BASIC_ISO_DATE);
                List<Object> days = new ArrayList<>();
                for (int i = 0; i < 7; i++) {
                    String date = DateTimeFormatter.BASIC_ISO_DATE.format(day.minusDays(i));
                    days.add(map("date", date, "walk_steps", u.steps.getOrDefault(date, 0)));
                }
                return days;
            }
            case "user_center/body_exercise": {
                JsonObject r = settings.getAsJsonObject("user").getAsJsonObject("exercise");
                int steps = u.steps.getOrDefault(p.getOrDefault("date", today()), 0);
                return map("distance", String.format("%.2f", steps * r.get("stride_m").getAsDouble() / 1000),
                        "calorie", String.valueOf(Math.round(steps * r.get("kcal_per_step").getAsDouble())),
                        "duration", String.valueOf(steps / r.get("steps_per_minute").getAsInt()), "unit", "公里");
            }
            case "home/init": return map("flag", "", "coin", String.valueOf(u.coins), "receive", map(
                    "stage_info", stage(u), "stage_dist", rule("stage").get("steps"),
                    "luck_limit_info", luck(u, "limit", -1), "luck_times_info", luck(u, "times", -1),
                    "step_exchange_info", exchange(u)));
            case "receive/luck": return luck(u, p.getOrDefault("type", "times"), Integer.parseInt(p.getOrDefault("type_value", "0")));
            case "receive/stage": return stage(u);
            case "receive/step_exchange": return exchange(u);
            case "receive/offline_coin_info": return offline(u);
            case "receive/awards": {
                String tag = p.getOrDefault("current_tag", "");
                Offer o = u.offers.remove(tag.isEmpty() ? p.getOrDefault("type", "") : tag);
                if (o == null || o.ad) throw new Fail(1001, "奖励已领取或已过期");
                int gold = o.golds.contains(num(p.get("expect_gold"))) ? num(p.get("expect_gold")) : o.gold;
                return reward(u, o, gold);
            }
            case "receive/ad_awards": {
                Offer o = u.offers.values().stream().filter(x -> x.ad && x.tag.equals(p.get("current_tag"))).findFirst()
                        .orElseThrow(() -> new Fail(1001, "奖励已领取或已过期"));
                u.offers.values().remove(o);
                grant(u, o, o.gold);
                return map("msg", "恭喜获得" + o.gold + "金币", "coin", o.gold, "total_gold", String.valueOf(u.coins));
            }
            case "task/recive_coin_by_task": {
                Offer o = u.offers.remove(p.getOrDefault("coin_uuid", ""));
                if (o == null) throw new Fail(1001, "奖励已领取或已过期");
                return reward(u, o, o.gold);
            }
            case "task/ad_awards": {
                int gold = num(p.get("expect_gold"));
                if (gold <= 0 || gold > rule("task_ad").get("max_gold").getAsInt()) throw new Fail(1005, "金币数不正确");
                grant(u, new Offer(p.getOrDefault("task_type", "task_ad"), "", gold), gold);
                return map("coin", gold, "total_gold", String.valueOf(u.coins));
            }
            case "task/get_task_count_down_info": return countDown(u, task(p.get("task_type")), p.get("task_type"));
            case "task/get_task_info": return taskInfo(u, p.getOrDefault("task_type", ""));
            case "receive/check_random_coin_info": return map("show", randomCoinLeft(u) ? "1" : "0");
            case "receive/get_random_coin_info": return randomCoin(u, num(p.get("position")));
        }
        throw new Fail(404, "no such api: " + path);
    }

    static User newUser(boolean guest) {
        User u = new User();
        u.uid = String.valueOf(100000 + users.size() + 1);
        u.nickname = (guest ? "游客" : "微信用户") + u.uid;
        u.avatar = settings.getAsJsonObject("user").get("avatar").getAsString();
        users.put(u.uid, u);
        return u;
    }

    /** A login hands out a new pair of tokens; tokens handed out before stay valid until logout. */
    static Object login(User u, boolean registered) {
        u.token = UUID.randomUUID().toString();
        u.refreshToken = UUID.randomUUID().toString();
        tokens.put(u.token, u);
        return map("uid", u.uid, "nickname", u.nickname, "access_token", u.token, "refresh_token", u.refreshToken,
                "referer_site", "", "is_register", registered ? 1 : 0);
    }

    static Object userCenter(User u) {
        JsonObject s = settings.getAsJsonObject("user");
        if (u == null) return map("is_login", false, "panels", s.get("panels"));
        long rate = s.get("coins_per_yuan").getAsLong();
        return map("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar, "is_login", true,
                "notice", s.get("notice"), "slogan", s.get("slogan"), "invite_code", Long.toString(Long.parseLong(u.uid) * 7919, 36).toUpperCase(),
                "coin", map("amount", String.valueOf(u.coins), "url", s.get("coin_url")),
                "balance", map("amount", String.format("%.2f", u.coins / (double) rate), "url", s.get("balance_url")),
                "panels", s.get("panels"), "step_target", s.get("step_target"));
    }

    static Object ad(String scene, String adType) {
        JsonObject ads = settings.getAsJsonObject("ads");
        JsonObject ad = ads.has(scene) ? ads.getAsJsonObject(scene) : ads.getAsJsonObject("default");
        int type = ad.get("ad_type").getAsInt();
        if (adType != null && !adType.isEmpty() && !adType.equals(String.valueOf(type))) type = -1;
        return map("ad_type", type, "ad_scene", scene, "ad_info", type == -1 ? "" : gson.toJson(ad.get("ad_info")));
    }

    static JsonObject rule(String name) { return settings.getAsJsonObject("rewards").getAsJsonObject(name); }

    static int num(String s) {
        try { return s == null ? 0 : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    static int[] ints(JsonObject o, String key) { return gson.fromJson(o.get(key), int[].class); }

    /** Daily counts, stages and exchanged steps start again on a new day. */
    static void newDay(User u) {
        if (!u.day.equals(today())) {
            u.day = today();
            u.claims.clear();
            u.luckTarget.clear();
            u.stagesDone = 0;
            u.stepsExchanged = 0;
        }
    }

    static void grant(User u, Offer o, int gold) {
        u.coins += gold;
        u.claims.merge(o.type, 1, Integer::sum);
        u.lastClaim.put(o.type, now());
        if (o.type.equals("stage")) u.stagesDone++;
        if (o.type.equals("step_exchange")) u.stepsExchanged += o.steps;
        if (o.type.equals("offline_reward")) u.offlineSince = now();
    }

    /** Grants a claimed offer; unless it was itself the doubling, opens the one a reward video doubles it with. */
    static Object reward(User u, Offer o, int gold) {
        grant(u, o, gold);
        String uuid = UUID.randomUUID().toString();
        if (!o.ad) {
            Offer twice = new Offer(o.type, o.tag, gold);
            twice.ad = true;
            u.offers.put(uuid, twice);
        }
        String scene = settings.getAsJsonObject("rewards").get("ad_scene").getAsString();
        return map("type", o.type, "coin_uuid", uuid, "uuid", uuid, "current_tag", o.tag, "amount", String.valueOf(gold),
                "coin", String.valueOf(gold), "total_gold", String.valueOf(u.coins), "reward_type", 1, "is_ad", o.ad ? 0 : 1,
                "ad_scene", scene, "msg", "恭喜获得" + gold + "金币", "msg_prefix", "恭喜获得", "msg_suffix", "金币",
                "button_text", "好的", "ad_msg_prefix", "看视频再领", "ad_msg_suffix", "金币", "ad_button_text", "看视频翻倍",
                "ad_button_double_tag", "x2", "ad_expect_gold", String.valueOf(gold), "expect_gold", String.valueOf(gold), "luck_expect_gold", String.valueOf(gold),
                "cancel_txt", "放弃翻倍", "dialog_type", "");
    }

    /**
     * Luck coins of type "times" (foreground seconds) and "limit" (app starts). A request whose
     * value reaches the target opens an offer with the three golds and moves the target on; a
     * value of -1 only reads the state. Once the daily cap is claimed, is_refresh is 0.
     */
    static Object luck(User u, String type, int value) {
        JsonObject r = rule("luck");
        int n = u.claimed(type), interval = r.get("interval").getAsInt();
        boolean open = n < r.get("daily_max").getAsInt();
        String tag = type + "_" + u.day + "_" + n;
        int target = u.luckTarget.getOrDefault(type, type.equals("times") ? interval : 1);
        if (open && value >= 0 && !u.offers.containsKey(tag) && value >= target) {
            Offer o = new Offer(type, tag, 0);
            o.golds.clear();
            for (int g : ints(r, "gold")) o.golds.add(g);
            o.gold = o.golds.get(0);
            u.offers.put(tag, o);
            target = type.equals("times") ? value + interval : value + 1;
            u.luckTarget.put(type, target);
        }
        Offer o = u.offers.get(tag);
        return map("type", type, "current_tag", o == null ? "" : tag, "next_tag", type + "_" + u.day + "_" + (n + 1),
                "next_times_num", type.equals("times") ? target : 0, "next_min_background_time", r.get("background_time"),
                "need_background_refresh", false, "is_refresh", open ? 1 : 0,
                "expect_gold_1", gold(o, 0), "expect_gold_2", gold(o, 1), "expect_gold_3", gold(o, 2),
                "next_min_limit_num", type.equals("limit") ? target : 0, "next_max_limit_num", type.equals("limit") ? target + r.get("limit_span").getAsInt() : 0);
    }

    static String gold(Offer o, int i) { return o == null || i >= o.golds.size() ? "" : String.valueOf(o.golds.get(i)); }

    /** Stage rewards: the next stage's gold is on offer once today's steps reach its step count. */
    static Object stage(User u) {
        int[] steps = ints(rule("stage"), "steps"), golds = ints(rule("stage"), "gold");
        int k = u.stagesDone, have = u.todaySteps();
        Map<String, Object> m = map("type", "stage", "steps", have, "is_refresh", k < steps.length ? 1 : 0,
                "current_tag", "", "expect_gold", "", "next_step_num", 0, "msg", "今日阶段奖励已领完", "button_text", "明天再来");
        if (k >= steps.length) return m;
        String tag = "stage_" + u.day + "_" + k;
        if (have >= steps[k]) {
            u.offers.put(tag, new Offer("stage", tag, golds[k]));
            m.putAll(map("current_tag", tag, "expect_gold", String.valueOf(golds[k]), "next_step_num", k + 1 < steps.length ? steps[k + 1] : steps[k],
                    "msg", "已走" + steps[k] + "步", "msg_prefix", "恭喜获得", "msg_suffix", "金币", "button_text", "领取"));
        } else {
            m.putAll(map("next_step_num", steps[k], "msg", "再走" + (steps[k] - have) + "步可领取", "button_text", "去走路",
                    "button_toast", "步数不够哦"));
        }
        return m;
    }

    /** Steps not yet exchanged turn into gold per whole unit, up to the daily number of exchanges. */
    static Object exchange(User u) {
        JsonObject r = rule("step_exchange");
        int unit = r.get("unit").getAsInt(), left = u.todaySteps() - u.stepsExchanged, units = left / unit;
        int n = u.claimed("step_exchange");
        boolean open = n < r.get("daily_max").getAsInt();
        String tag = "step_exchange_" + u.day + "_" + n;
        Offer o = null;
        if (open && units > 0) {
            o = new Offer("step_exchange", tag, units * r.get("gold").getAsInt());
            o.steps = units * unit;
            u.offers.put(tag, o);
        } else u.offers.remove(tag);
        return map("type", "step_exchange", "current_tag", o == null ? "" : tag, "next_tag", "step_exchange_" + u.day + "_" + (n + 1),
                "is_refresh", open ? 1 : 0, "next_step_num", u.stepsExchanged + (units + 1) * unit, "next_times", r.get("times"),
                "title", "步数兑换", "subtitle", unit + "步兑换" + r.get("gold").getAsInt() + "金币",
                "msg_prefix", "恭喜获得", "msg_suffix", "金币", "button_text", o == null ? "去走路" : "兑换",
                "is_ad", 1, "ad_title", "看视频兑换", "ad_subtitle", "金币翻倍", "ad_msg_prefix", "看视频再领", "ad_msg_suffix", "金币",
                "ad_button_text", "看视频翻倍", "expect_gold", o == null ? "" : String.valueOf(o.gold),
                "steps", String.valueOf(o == null ? 0 : o.steps), "ad_scene", settings.getAsJsonObject("rewards").get("ad_scene"));
    }

    /** Offline coins: one portion per whole period since the last offline claim, up to the cap. */
    static Object offline(User u) {
        JsonObject cnf = rule("offline");
        int period = cnf.get("period_time").getAsInt();
        long times = Math.min((now() - u.offlineSince) / 1000 / period, cnf.get("period_max_times").getAsInt());
        int gold = (int) times * cnf.get("period_coin_num").getAsInt();
        if (gold > 0) u.offers.put("offline_reward", new Offer("offline_reward", "", gold));
        else u.offers.remove("offline_reward");
        Map<String, Object> c = new LinkedHashMap<>();
        cnf.entrySet().forEach(e -> c.put(e.getKey(), e.getValue().getAsString()));
        return map("offline_coin_num", String.valueOf(gold), "scope_time", String.valueOf(times * period / 60), "type", "offline_reward", "cnf", c);
    }

    static JsonObject task(String type) {
        JsonObject tasks = rule("tasks");
        if (type == null || !tasks.has(type)) throw new Fail(1004, "任务不存在");
        return tasks.getAsJsonObject(type);
    }

    /** A task is "complete" after its daily claims, "disable" while its cool-down since the last claim runs, else "enable". */
    static Map<String, Object> countDown(User u, JsonObject t, String type) {
        long left = u.lastClaim.getOrDefault(type, Long.MIN_VALUE / 2) + t.get("cool_down").getAsLong() * 1000 - now();
        Map<String, Object> m = map("task_type", type, "isDisable", false, "count_down_time", 0, "count_down_status", "enable", "count_down_toast", "");
        if (u.claimed(type) >= t.get("daily_max").getAsInt()) m.putAll(map("count_down_status", "complete", "count_down_toast", "今日次数已用完"));
        else if (left > 0) m.putAll(map("count_down_status", "disable", "count_down_toast", "请稍后再来", "count_down_time", (int) ((left + 999) / 1000)));
        return m;
    }

    /** Opens the task's coin offer when the task is enabled; claimed through recive_coin_by_task. */
    static Object taskInfo(User u, String type) {
        JsonObject t = task(type);
        Map<String, Object> m = countDown(u, t, type);
        m.replaceAll((k, v) -> String.valueOf(v));
        m.putAll(map("ord", String.valueOf(u.claimed(type) + 1), "status", m.get("count_down_status"), "ad_scene", t.get("ad_scene").getAsString(),
                "ex_ad_scene", t.get("ad_scene").getAsString(), "ex_min_coin", t.get("gold").getAsString(), "ex_max_coin", String.valueOf(t.get("gold").getAsInt() * 2)));
        if ("enable".equals(m.get("status"))) {
            String uuid = UUID.randomUUID().toString();
            u.offers.put(uuid, new Offer(type, uuid, t.get("gold").getAsInt()));
            m.putAll(map("coin", t.get("gold").getAsString(), "coin_uuid", uuid, "task_id", uuid));
        }
        return m;
    }

    static boolean randomCoinLeft(User u) { return u.claimed("random_reward") < rule("random_coin").get("daily_max").getAsInt(); }

    /** A lucky coin on the home page: an offer claimed through recive_coin_by_task, until the daily cap. */
    static Object randomCoin(User u, int position) {
        JsonObject r = rule("random_coin");
        if (!randomCoinLeft(u)) return map("show", 0, "coin", 0, "position", position);
        String uuid = UUID.randomUUID().toString();
        Offer o = new Offer("random_reward", uuid, r.get("gold").getAsInt());
        u.offers.put(uuid, o);
        return map("show", 1, "coin", o.gold, "position", position, "curr_uuid", uuid, "pop", r.get("pop"));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
