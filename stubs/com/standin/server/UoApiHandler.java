// Stand-in for the UO API server (login binding, orders, purchase history, config, privacy
// protocol, reports, the tencent/samsung/hms channel paths). Replies are computed from the request
// and this handler's own state; channel billing answers unpaid. Settings are JVM system
// properties: standin.age, standin.auth_stats, standin.privacy_url, standin.agreement_version,
// standin.privacy_url_switch, standin.user_url_switch, standin.privacy_pop_switch,
// standin.user_pop_switch, standin.reminder_pop_switch, standin.log_state (the hot config's
// logState, default "1").
package com.standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UoApiHandler implements HttpHandler {
    /** Required parameters of each path (every /api/ path also needs app_id). */
    private static final Map<String, String[]> REQUIRED = new HashMap<>();

    static {
        REQUIRED.put("/api/client/activate", new String[]{});
        REQUIRED.put("/api/client/config", new String[]{});
        REQUIRED.put("/api/client/samsung.login.params", new String[]{"samsung_appid", "package_name"});
        REQUIRED.put("/api/client/purchase/resume", new String[]{"user_id", "max_results"});
        REQUIRED.put("/api/client/bind.session", new String[]{"channel_id", "channel_user_id"});
        REQUIRED.put("/api/client/add.pay.order", new String[]{"user_id", "amount"});
        REQUIRED.put("/api/client/add.tencent.order", new String[]{"user_id", "out_trade_no", "amount", "openid"});
        REQUIRED.put("/api/client/notify.zone", new String[]{"user_id", "server_id", "role_id"});
        REQUIRED.put("/api/client/createrole", new String[]{"user_id", "server_id", "role_id"});
        REQUIRED.put("/api/client/tencent.balance.m", new String[]{"openid"});
        REQUIRED.put("/api/client/tencent.pay.m", new String[]{"openid", "amt"});
        REQUIRED.put("/api/client/tencent.present.m", new String[]{"openid", "presenttimes"});
        REQUIRED.put("/api/client/pay/hms/callback", new String[]{"bili_order_no", "sign"});
        REQUIRED.put("/api/client/privacy.url", new String[]{"version"});
        REQUIRED.put("/api/device/update", new String[]{"bd_info"});
    }

    /** app|channel|channel user -> user_id */
    private final Map<String, String> userIds = new HashMap<>();
    /** Orders in the order they were made. */
    private final List<Map<String, Object>> orders = new ArrayList<>();
    /** What the report paths got, by path. */
    private final Map<String, List<Map<String, String>>> kept = new LinkedHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = StandInServer.params(ex);
        System.out.println("[uo] " + ex.getRequestMethod() + " " + path + " " + p);
        if (path.equals("/protocol/privacy.html")) {
            StandInServer.send(ex, 200, "text/html", "<html><body><h3>Privacy policy</h3><p>Stand-in privacy policy page.</p></body></html>");
            return;
        }
        String body;
        synchronized (this) {
            body = answer(path, p, "http://" + ex.getRequestHeaders().getFirst("Host"));
        }
        if (body == null) {
            StandInServer.send(ex, 404, "application/json", json(map("code", 404, "message", "unknown path " + path)));
        } else {
            StandInServer.reply(ex, body);
        }
    }

    private String answer(String path, Map<String, String> p, String base) {
        if (path.endsWith("/yybSplashCallback") || path.startsWith("/api/client/collect/")) {
            return keep(path, p);
        }
        if (path.equals("/gamesdk/uoSdkHotConfig.json")) {
            return json(map("code", 0, "trackConfig", json(map("baseCmptConfigNew", map("trackData",
                    map("logState", System.getProperty("standin.log_state", "1"), "androidPercent", 100), "fingerprint", "0", "heartbeats", "1")))));
        }
        String[] required = REQUIRED.get(path);
        if (required == null) {
            return null;
        }
        String missing = blank(p, "app_id") ? "app_id" : null;
        for (String name : required) {
            if (missing == null && blank(p, name)) {
                missing = name;
            }
        }
        if (missing != null) {
            return error(1001, "missing parameter: " + missing);
        }
        switch (path) {
            case "/api/client/bind.session":
                return bindSession(p);
            case "/api/client/add.pay.order":
            case "/api/client/add.tencent.order":
                return addOrder(path, p);
            case "/api/client/purchase/resume":
                return purchases(p);
            case "/api/client/privacy.url":
                return json(map("code", 0,
                        "privacy_url", System.getProperty("standin.privacy_url", base + "/protocol/privacy.html"),
                        "agreement_version", setting("agreement_version", 101),
                        "privacy_url_switch", setting("privacy_url_switch", 1),
                        "user_url_switch", setting("user_url_switch", 1),
                        "privacy_pop_switch", setting("privacy_pop_switch", 0),
                        "user_pop_switch", setting("user_pop_switch", 0),
                        "reminder_pop_switch", setting("reminder_pop_switch", 1)));
            case "/api/client/config":
                return json(map("code", 0, "config_http", base));
            case "/api/client/samsung.login.params":
                return json(map("code", 0, "login_params", "appid=" + p.get("samsung_appid") + "&package="
                        + p.get("package_name") + "&udid=" + p.get("udid"), "c_time", System.currentTimeMillis() / 1000));
            case "/api/client/tencent.balance.m":
                return json(map("code", 0, "balance", 0));
            case "/api/client/tencent.present.m":
                return !p.get("presenttimes").matches("\\d+") ? error(1002, "invalid parameter: presenttimes")
                        : json(map("code", 0, "balance", 0));
            case "/api/client/tencent.pay.m":
                if (!blank(p, "order_no") && findOrder(p.get("order_no")) == null) {
                    return error(1003, "order not found: " + p.get("order_no"));
                }
                // billing is unpaid: nothing to consume
                return json(map("code", 1004, "message", "balance not enough", "result", 1004, "balance", 0));
            case "/api/client/pay/hms/callback":
                return findOrder(p.get("bili_order_no")) == null
                        ? error(1003, "order not found: " + p.get("bili_order_no")) : keep(path, p);
            default:
                // activate, device/update, notify.zone, createrole
                return keep(path, p);
        }
    }

    private String bindSession(Map<String, String> p) {
        String key = p.get("app_id") + "|" + p.get("channel_id") + "|" + p.get("channel_user_id");
        String userId = userIds.get(key);
        if (userId == null) {
            userId = String.valueOf(10000001 + userIds.size());
            userIds.put(key, userId);
        }
        return json(map("code", 0, "user_id", userId, "session_id", UUID.randomUUID().toString().replace("-", ""),
                "channel_user_id", p.get("channel_user_id"), "channel_id", p.get("channel_id"),
                "age", setting("age", 18), "auth_stats", setting("auth_stats", 1)));
    }

    private String addOrder(String path, Map<String, String> p) {
        if (!userIds.containsValue(p.get("user_id"))) {
            return error(1002, "unknown user_id: " + p.get("user_id"));
        }
        if (!p.get("amount").matches("\\d+")) {
            return error(1002, "invalid parameter: amount");
        }
        // A minor (the age setting that bind.session gives) may pay at most 50.00 an order and
        // 200.00 a month (amounts in cents).
        int amount = Integer.parseInt(p.get("amount"));
        if (setting("age", 18) < 18) {
            long month = amount;
            for (Map<String, Object> o : orders) {
                if (o.get("user_id").equals(p.get("user_id"))
                        && (Long) o.get("create_time") >= System.currentTimeMillis() / 1000 - 30 * 86400L) {
                    month += (Integer) o.get("amount");
                }
            }
            if (amount > 5000) {
                return error(500015, "A minor may pay at most 50.00 at a time.");
            }
            if (month > 20000) {
                return error(510002, "A minor may pay at most 200.00 a month.");
            }
        }
        String product = blank(p, "uo_product_id") ? p.getOrDefault("product_id", "") : p.get("uo_product_id");
        Map<String, Object> order = map("order_no", "UO" + System.currentTimeMillis() + String.format("%04d", orders.size() + 1),
                "out_trade_no", p.get("out_trade_no"), "user_id", p.get("user_id"), "app_id", p.get("app_id"),
                "product_id", product, "product_name", p.getOrDefault("productName", ""),
                "subject", p.getOrDefault("subject", ""), "amount", amount,
                "status", 0, "create_time", System.currentTimeMillis() / 1000);
        orders.add(order);
        Map<String, Object> rsp = map("code", 0, "order_no", order.get("order_no"), "amount", p.get("amount"),
                "subject", order.get("subject"), "product_name", order.get("product_name"), "product_id", product,
                "remark", p.getOrDefault("remark", ""), "notify_url", p.getOrDefault("notify_cp_url", ""),
                "return_url", "", "create_timestamp", String.valueOf(order.get("create_time")));
        if (path.contains("tencent")) {
            rsp.put("result", 1); // made, not paid
        }
        return json(rsp);
    }

    /** Pages through the user's orders; the page token is the index of the next order. */
    private String purchases(Map<String, String> p) {
        String token = p.getOrDefault("page_token", "");
        String period = p.getOrDefault("query_period", "0");
        if (!p.get("max_results").matches("[1-9]\\d{0,3}") || !token.matches("\\d*") || !period.matches("\\d+")) {
            return error(1002, "invalid parameter: max_results, page_token or query_period");
        }
        if (!userIds.containsValue(p.get("user_id"))) {
            return error(1002, "unknown user_id: " + p.get("user_id"));
        }
        long since = Integer.parseInt(period) == 0 ? 0 : System.currentTimeMillis() / 1000 - Integer.parseInt(period) * 86400L;
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> o : orders) {
            if (o.get("user_id").equals(p.get("user_id")) && o.get("app_id").equals(p.get("app_id"))
                    && (Long) o.get("create_time") >= since) {
                mine.add(o);
            }
        }
        int from = token.isEmpty() ? 0 : Integer.parseInt(token);
        int to = Math.min(mine.size(), from + Integer.parseInt(p.get("max_results")));
        if (from > mine.size()) {
            return error(1002, "invalid parameter: page_token");
        }
        boolean more = to < mine.size();
        return json(map("code", 0, "data", map("orders", new ArrayList<>(mine.subList(from, to)),
                "has_next_page", more, "next_page_token", more ? String.valueOf(to) : "")));
    }

    private Map<String, Object> findOrder(String orderNo) {
        for (Map<String, Object> o : orders) {
            if (o.get("order_no").equals(orderNo)) {
                return o;
            }
        }
        return null;
    }

    private String keep(String path, Map<String, String> p) {
        if (!kept.containsKey(path)) {
            kept.put(path, new ArrayList<Map<String, String>>());
        }
        kept.get(path).add(p);
        return json(map("code", 0, "message", "ok"));
    }

    private static boolean blank(Map<String, String> p, String name) {
        return p.get(name) == null || p.get(name).isEmpty();
    }

    private static int setting(String name, int def) {
        return Integer.getInteger("standin." + name, def);
    }

    private static String error(int code, String message) {
        return json(map("code", code, "message", message));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** JSON text of a Map, List, String, Number or Boolean. */
    static String json(Object v) {
        if (v instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (v instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : (List<?>) v) {
                sb.append(sb.length() > 1 ? "," : "").append(json(o));
            }
            return sb.append(']').toString();
        }
        if (v instanceof Number || v instanceof Boolean) {
            return String.valueOf(v);
        }
        if (v == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
