// Stand-in for the XG host (the publisher's multi-channel framework on the Unity engine), not served here.
package com.syverio.client.api.callback;

/** The game's account callback, which the channel plug-in holds as mUserCallBack. */
public interface UserCallBack {
    void onInitSuccess(int code, String msg, String extra);

    void onInitFail(int code, String msg, String extra);

    void onLoginSuccess(int code, String authInfo);

    void onLoginFail(int code, String msg, String channelMsg);

    void onLogoutFinish(int code, String msg);
}
