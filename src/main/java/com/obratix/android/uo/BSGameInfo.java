package com.obratix.android.uo;

import android.content.Context;

/**
 * The game's ids for the UO SDK. getInstance() fills them on first use from the app's string
 * resources (res/values/settings.xml), read through the running Application, so every caller
 * sees them whatever runs first (the splash's report, the proxy, the channel plug-in).
 */
public class BSGameInfo {

    private static BSGameInfo instance;

    public String appId;
    public String appkey;
    public String cpId;
    public String serverId;
    public String channelId;
    public String channelCpId;
    /** The channel SDK's version; sent only when set. */
    public String channelSdkVersion;
    public boolean debug;

    public static synchronized BSGameInfo getInstance() {
        if (instance == null) {
            BSGameInfo info = new BSGameInfo();
            info.appId = setting("appid");
            info.appkey = setting("appkey");
            info.cpId = setting("cpid");
            info.serverId = setting("serverid");
            info.channelId = setting("channel_id");
            info.channelCpId = setting("channel_cp_id");
            instance = info;
        }
        return instance;
    }

    /**
     * A string resource of the app, by name.
     */
    static String setting(String name) {
        Context context = application();
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    /**
     * The process's Application, which exists before any of the app's code runs.
     */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
