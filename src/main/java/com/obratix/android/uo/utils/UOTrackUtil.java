package com.obratix.android.uo.utils;

import com.base.track.Track;

import java.util.HashMap;
import java.util.Map;

/**
 * The UO SDK's init, login, pay and protocol events, sent as quick reports through Track. The
 * event id is the event's name; its kind goes in the "type" detail beside the caller's details.
 */
public class UOTrackUtil {

    public static void trackInitEvent(String name) {
        track("init", name, null);
    }

    public static void trackLoginEvent(String name) {
        track("login", name, null);
    }

    public static void trackLoginEvent(String name, Map<String, String> map) {
        track("login", name, map);
    }

    public static void trackPayEvent(String name) {
        track("pay", name, null);
    }

    public static void trackPayEvent(String name, Map<String, String> map) {
        track("pay", name, map);
    }

    public static void trackProtocolEvent(String status) {
        Map<String, String> map = new HashMap<>();
        map.put("status", status);
        track("protocol", "protocol", map);
    }

    private static void track(String type, String name, Map<String, String> map) {
        Map<String, String> ext = new HashMap<>();
        if (map != null) {
            ext.putAll(map);
        }
        ext.put("type", type);
        Track.getInstance().reportEvent(name, ext);
    }
}
