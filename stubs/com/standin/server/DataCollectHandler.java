// Stand-in for the UO server's data-collect service (/dc/): it receives the player's online-state
// reports and keeps each uid's online time. A minor (age under 18) whose online time reaches the
// limit (system property standin.dc_minor_limit_seconds, default 5400) is told that the session must end.
package com.standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataCollectHandler implements HttpHandler {
    /** Every report received, in order. */
    public static final List<Map<String, String>> RECEIVED = new ArrayList<>();
    private static final Map<String, Long> onlineSince = new HashMap<>();
    private static final Map<String, Long> onlineMillis = new HashMap<>();

    /** The events received for a uid, in order. */
    public static synchronized List<String> events(String uid) {
        List<String> list = new ArrayList<>();
        for (Map<String, String> p : RECEIVED) {
            if (uid.equals(p.get("uid"))) {
                list.add(p.get("event"));
            }
        }
        return list;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInServer.params(ex);
        System.out.println("[dc] " + ex.getRequestURI().getPath() + " " + p);
        String uid = p.get("uid");
        String event = p.get("event");
        if (uid == null || uid.isEmpty() || event == null) {
            StandInServer.reply(ex, "{\"code\":-1,\"message\":\"uid and event are required\"}");
            return;
        }
        long seconds;
        boolean mustEnd;
        synchronized (DataCollectHandler.class) {
            RECEIVED.add(p);
            long now = System.currentTimeMillis();
            Long since = onlineSince.get(uid);
            long total = onlineMillis.containsKey(uid) ? onlineMillis.get(uid) : 0L;
            if (since != null) {
                total += now - since;
            }
            if ("init".equals(event) || "start".equals(event) || "online".equals(event)) {
                onlineSince.put(uid, now);
            } else {
                onlineSince.remove(uid);
            }
            onlineMillis.put(uid, total);
            seconds = total / 1000;
            mustEnd = age(p.get("age")) < 18 && seconds >= Long.getLong("standin.dc_minor_limit_seconds", 5400L);
        }
        StandInServer.reply(ex, "{\"code\":0,\"online_seconds\":" + seconds + ",\"exit\":" + (mustEnd ? 1 : 0)
                + ",\"message\":\"" + (mustEnd ? "online time limit reached" : "ok") + "\"}");
    }

    private static int age(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 18;
        }
    }
}
