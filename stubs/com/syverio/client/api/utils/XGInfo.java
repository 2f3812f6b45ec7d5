// Stand-in for the XG host (the publisher's multi-channel framework on the Unity engine), not served here.
package com.syverio.client.api.utils;

import android.content.Context;

/** The game's host settings, read from the app's string resources by name. */
public class XGInfo {

    private static Context context;

    /** The host calls this when its activity is created. */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** The string resource named key, or null when the app has none. */
    public static String getValue(String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
