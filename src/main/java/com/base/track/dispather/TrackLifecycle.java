package com.base.track.dispather;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.base.track.utils.TrackLooper;

import java.util.HashSet;
import java.util.Set;

/**
 * Watches the app go to the background and back. In the background TrackLooper runs, so a new
 * track id is built after five minutes there; coming back before that quits it.
 */
public class TrackLifecycle implements Application.ActivityLifecycleCallbacks {
    /** Activities started since registration (one started before it only shows up stopping). */
    private final Set<Activity> started = new HashSet<>();

    @Override
    public void onActivityStarted(Activity activity) {
        if (started.isEmpty()) {
            TrackLooper.getInstance().quit();
        }
        started.add(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started.remove(activity);
        if (started.isEmpty()) {
            TrackLooper.getInstance().start();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
