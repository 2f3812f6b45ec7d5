// Stand-in for the tracking collector (the track SDK's server), mounted at /collector/ by
// StandInServer: answers the config request from its settings below and keeps the report batches.
package com.standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectorHandler implements HttpHandler {
    /** The config it sends as "data" (the collector's settings); when empty, the reply has no "data". */
    public static final Map<String, String> CONFIG = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** The config requests received, as their form parameters, oldest first. */
    public static final List<Map<String, String>> CONFIG_REQUESTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The report batches received, as their form parameters, oldest first. */
    public static final List<Map<String, String>> BATCHES = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    static {
        CONFIG.put("batchCount", "2");
        CONFIG.put("cacheThreshold", "3");
        CONFIG.put("interval", "60");
        CONFIG.put("localFactor", "1");
        CONFIG.put("logEnable", "1");
        CONFIG.put("logStale", "7");
        CONFIG.put("localMaxCount", "500");
        CONFIG.put("wifiOnly", "0");
        CONFIG.put("logLevel", "1");
        CONFIG.put("maxinterval", "300");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = StandInServer.params(ex);
        System.out.println("collector " + path + " " + params);
        if (path.equals("/collector/api/config")) {
            CONFIG_REQUESTS.add(params);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("code", 0);
            reply.put("message", "ok");
            synchronized (CONFIG) {
                if (!CONFIG.isEmpty()) {
                    reply.put("data", new LinkedHashMap<>(CONFIG));
                }
            }
            StandInServer.reply(ex, UoApiHandler.json(reply));
        } else if (path.equals("/collector/api/report")) {
            if (params.get("logs") == null) {
                StandInServer.reply(ex, "{\"code\":400,\"message\":\"no logs\"}");
                return;
            }
            BATCHES.add(params);
            StandInServer.reply(ex, "{\"code\":0,\"message\":\"ok\"}");
        } else {
            StandInServer.reply(ex, "{\"code\":404,\"message\":\"unknown path\"}");
        }
    }
}
