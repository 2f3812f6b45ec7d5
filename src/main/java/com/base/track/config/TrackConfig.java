package com.base.track.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The collection and upload settings, kept as the strings the collector sends. A new config holds
 * the defaults. Stored rows are uploaded once cache_threshold of them wait, and every interval
 * seconds, batch_count rows per request; the database keeps at most local_max_count rows;
 * log_enable "0" stops collection.
 */
public class TrackConfig {
    private static final String[] DEFAULTS = {
            "batch_count", "10",
            "cache_threshold", "10",
            "interval", "30",
            "local_factor", "1",
            "log_enable", "1",
            "log_stale", "7",
            "local_max_count", "1000",
            "wifi_only", "0",
            "log_level", "1",
            "maxinterval", "300"};

    final Map<String, String> values = new LinkedHashMap<>();

    public TrackConfig() {
        for (int i = 0; i < DEFAULTS.length; i += 2) {
            values.put(DEFAULTS[i], DEFAULTS[i + 1]);
        }
    }

    public void setBatch_count(String v) {
        values.put("batch_count", v);
    }

    public void setCache_threshold(String v) {
        values.put("cache_threshold", v);
    }

    public void setInterval(String v) {
        values.put("interval", v);
    }

    public void setLocal_factor(String v) {
        values.put("local_factor", v);
    }

    public void setLog_enable(String v) {
        values.put("log_enable", v);
    }

    public void setLog_stale(String v) {
        values.put("log_stale", v);
    }

    public void setLocal_max_count(String v) {
        values.put("local_max_count", v);
    }

    public void setWifi_only(String v) {
        values.put("wifi_only", v);
    }

    public void setLog_level(String v) {
        values.put("log_level", v);
    }

    public void setMaxinterval(String v) {
        values.put("maxinterval", v);
    }

    public int getBatchCount() {
        return number("batch_count");
    }

    public int getCacheThreshold() {
        return number("cache_threshold");
    }

    public int getInterval() {
        return number("interval");
    }

    public int getLocalMaxCount() {
        return number("local_max_count");
    }

    public boolean isLogEnable() {
        return !"0".equals(values.get("log_enable"));
    }

    /** The value as a positive number; anything else gives the default. */
    private int number(String key) {
        try {
            int n = Integer.parseInt(values.get(key));
            if (n > 0) {
                return n;
            }
        } catch (NumberFormatException e) {
        }
        return Integer.parseInt(new TrackConfig().values.get(key));
    }
}
