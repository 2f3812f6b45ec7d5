package com.obratix.android.uo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The splash activity's lifecycle, forwarded by BaseSplashActivity.
 */
public interface ISplashActivityLifecycle {

    /** Returns true when the channel handles the splash itself and none is played. */
    boolean onSplashCreate(Activity activity, Bundle savedInstanceState);

    void onSplashStart(Activity activity);

    void onSplashRestart(Activity activity);

    void onSplashResume(Activity activity);

    void onSplashPause(Activity activity);

    void onSplashStop(Activity activity);

    void onSplashSaveInstanceState(Activity activity, Bundle outState);

    void onSplashConfigurationChanged(Activity activity, Configuration newConfig);

    void onSplashNewIntent(Activity activity, Intent intent);

    void onSplashActivityResult(Activity context, int requestCode, int resultCode, Intent data);

    void onSplashDestroy(Activity activity);
}
