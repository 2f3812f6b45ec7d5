// Stand-in for the Torvivio analytics SDK that MainActivity starts; not served here, it sends nothing.
package com.xsj.torvivio;

import android.app.Activity;
import android.util.Log;

public class Torvivio {

    private static final String TAG = "Torvivio";
    private static boolean debug;
    private static String url;

    public static void enableDebug() {
        debug = true;
    }

    /** The reporting region key, e.g. "internal_cn". */
    public static void setURL(String region) {
        url = region;
    }

    public static void initWithMonoNativeHandle(Activity activity, String appKey) {
        if (debug) {
            Log.d(TAG, "init " + activity.getClass().getSimpleName() + " appKey=" + appKey + " url=" + url);
        }
    }
}
