package com.obratix.android.uo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base URLs of the UO server. They start from the app's uo_server_url setting; a JVM system
 * property of the same name takes its place.
 */
public class Constants {

    /** Sent as channel_sdk_type: the channel SDK this build wraps. */
    public static final String CHANNEL_SDK_TYPE = "mi";

    public static final String GAME_INFO_URL = baseUrl();

    /** The base URLs that API calls try in turn. */
    public static volatile List<String> httpList = urls(GAME_INFO_URL);

    public static List<String> deviceUpdateList = urls(GAME_INFO_URL);

    /**
     * Takes config_http from the config reply: base URLs separated by commas. An empty value keeps
     * the current list.
     */
    public static void setHttpList(String config_http) {
        if (TextUtils.isEmpty(config_http)) {
            return;
        }
        List<String> list = new ArrayList<>();
        for (String url : config_http.split(",")) {
            if (!TextUtils.isEmpty(url.trim())) {
                list.add(url.trim());
            }
        }
        if (!list.isEmpty()) {
            httpList = list;
        }
    }

    private static String baseUrl() {
        String url = System.getProperty("uo_server_url");
        return url != null ? url : BSGameInfo.setting("uo_server_url");
    }

    private static List<String> urls(String url) {
        List<String> list = new ArrayList<>();
        list.add(url);
        return list;
    }
}
