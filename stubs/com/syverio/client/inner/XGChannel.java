// Stand-in for the XG host (the publisher's multi-channel framework on the Unity engine), not served here.
package com.syverio.client.inner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.RoleInfo;

/** The base of a channel plug-in: the host calls these for the game and for the activity. */
public abstract class XGChannel {

    /** The game's account callback, given by the host. */
    protected UserCallBack mUserCallBack;

    public void setUserCallBack(UserCallBack userCallBack) {
        mUserCallBack = userCallBack;
    }

    public abstract String getChannelId();

    public abstract boolean isMethodSupported(String method);

    public abstract void login(Activity activity, String extra);

    public abstract void logout(Activity activity, String extra);

    public abstract void switchAccount(Activity activity, String extra);

    public abstract void pay(Activity activity, PayInfo payInfo, PayCallBack payCallBack);

    public abstract void exit(Activity activity, ExitCallBack exitCallBack, String extra);

    public abstract void releaseResource(Activity activity, String extra);

    public abstract void onCreateRole(RoleInfo roleInfo);

    public abstract void onEnterGame(RoleInfo roleInfo);

    public abstract void onRoleLevelup(RoleInfo roleInfo);

    public void onCreate(Activity activity, Bundle bundle) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
    }
}
