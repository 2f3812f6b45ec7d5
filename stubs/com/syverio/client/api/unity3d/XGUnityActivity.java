// Stand-in for the XG host (the publisher's multi-channel framework on the Unity engine), not served here.
package com.syverio.client.api.unity3d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.impl.XGChannelImpl;
import com.syverio.client.inner.XGChannel;

/**
 * The game's activity base: creates the channel plug-in, hands it the game's callback and forwards
 * the activity's calls to it. The game's scripts reach the plug-in through getChannel().
 */
public class XGUnityActivity extends Activity {

    private static UserCallBack gameCallBack;

    private XGChannel channel;

    /** The game registers its account callback before the activity starts. */
    public static void setUserCallBack(UserCallBack userCallBack) {
        gameCallBack = userCallBack;
    }

    public XGChannel getChannel() {
        return channel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XGInfo.init(this);
        channel = new XGChannelImpl();
        channel.setUserCallBack(gameCallBack != null ? gameCallBack : new LogCallBack());
        channel.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        channel.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        channel.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        channel.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        channel.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        channel.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        channel.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        channel.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        channel.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        channel.onSaveInstanceState(this, outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        channel.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /** Used when no game callback is registered: the callbacks are only logged. */
    private static class LogCallBack implements UserCallBack {
        @Override
        public void onInitSuccess(int code, String msg, String extra) {
            XGLog.i("onInitSuccess " + code + " " + msg);
        }

        @Override
        public void onInitFail(int code, String msg, String extra) {
            XGLog.i("onInitFail " + code + " " + msg);
        }

        @Override
        public void onLoginSuccess(int code, String authInfo) {
            XGLog.i("onLoginSuccess " + code + " " + authInfo);
        }

        @Override
        public void onLoginFail(int code, String msg, String channelMsg) {
            XGLog.i("onLoginFail " + code + " " + msg + " " + channelMsg);
        }

        @Override
        public void onLogoutFinish(int code, String msg) {
            XGLog.i("onLogoutFinish " + code + " " + msg);
        }
    }
}
