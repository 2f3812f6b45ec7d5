package com.base.track.constants;

import android.content.Context;

/** The application context the track SDK was initialised with. */
public class GlobeContext {
    private static Context globeContext;

    public static void setGlobeContext(Context context) {
        globeContext = context;
    }

    public static Context getGlobeContext() {
        return globeContext;
    }
}
