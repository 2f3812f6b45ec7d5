/*
 * Launcher activity that lets the base splash class run with the shared game SDK proxy, then opens
 * the game's MainActivity and finishes itself, so Back does not return to the splash.
 */
package com.bilibili.fgo.mi;

import android.content.Intent;

import com.obratix.android.uo.GameSdkProxyCommonImp;
import com.obratix.android.uo.imp.GameSdkProxy;
import com.obratix.android.uo.splash.BaseSplashActivity;
import com.torvivio.client.api.unity3d.MainActivity;

/**
 * The app's launcher: plays assets/bs_splash, then opens the game's activity.
 */
public class SplashActivity extends BaseSplashActivity {

    @Override
    protected GameSdkProxyCommonImp loadGameSdkProxy() {
        return GameSdkProxy.sharedInstance();
    }

    @Override
    protected void onSplashStop() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
