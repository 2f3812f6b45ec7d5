package com.obratix.android.uo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base URLs of the UO server and of its hot config. They start from the app's uo_server_url and
 * uo_hot_config_url settings; a JVM system property of the same name takes each one's place.
 */
public class Constants {

    /** Sent as channel_sdk_type: the channel SDK this build wraps. */
    public static final String CHANNEL_SDK_TYPE = "mi";

    public static final String GAME_INFO_URL = baseUrl("uo_server_url");

    /** Host of the UO SDK's hot config (/gamesdk/uoSdkHotConfig.json). */
    public static final String HOT_CONFIG_URL = baseUrl("uo_hot_config_url");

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

    private static String baseUrl(String name) {
        String url = System.getProperty(name);
        return url != null ? url : BSGameInfo.setting(name);
    }

    private static List<String> urls(String url) {
        List<String> list = new ArrayList<>();
        list.add(url);
        return list;
    }
}
