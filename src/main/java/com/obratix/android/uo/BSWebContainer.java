/*
 * Holds, in one process-wide instance, the latest user, login parameters and role data that the
 * game's setters store, and turns them into the userInfo, gameInfo and deviceInfo JSON strings
 * that open() puts into the WebContainerActivity intent. The strings are built when open() runs,
 * so data set afterwards reaches only the next page opened. BSGameInfo supplies the app, server
 * and channel ids, and DeviceUtil supplies the device ids.
 */
package com.obratix.android.uo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.base.commonlib.callback.CallbackManager;
import com.base.commonlib.device.DeviceUtil;
import com.base.commonlib.device.ValueType;
import com.calvalio.webcontainer.outer.WebContainerActivity;
import com.obratix.android.uo.model.User;
import com.obratix.android.uo.model.UserExtData;
import com.obratix.android.uo.model.UserParam;
import com.obratix.android.uo.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the logged-in user and the game's role data, and hands them to WebContainerActivity as
 * its userInfo, gameInfo and deviceInfo when it opens a page.
 */
public class BSWebContainer {
    private static BSWebContainer instance;

    /**
     * Each of these stays null until its setter runs; the JSON builders below check each one and
     * leave its keys out while it is null.
     */
    private User user;
    private UserParam userParam;
    private UserExtData extData;

    public static synchronized BSWebContainer getInstance() {
        if (instance == null) {
            instance = new BSWebContainer();
        }
        return instance;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setUserExtData(UserExtData extData) {
        this.extData = extData;
    }

    public void syncUserParam(UserParam userParam) {
        this.userParam = userParam;
    }

    /**
     * Opens url in the web container, with the close button on and the default window size.
     */
    public void open(Context context, String url) {
        Intent intent = new Intent(context, WebContainerActivity.class);
        // A context that is not an Activity has no task to start the page in, so Android requires
        // FLAG_ACTIVITY_NEW_TASK there; started from an Activity, the page joins that activity's
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("url", url);
        // The flag travels as the string "true", not as a boolean extra.
        intent.putExtra("showCloseBtn", "true");
        intent.putExtra("userInfo", userInfo());
        intent.putExtra("gameInfo", gameInfo());
        intent.putExtra("deviceInfo", deviceInfo());
        // Only the callback_web_container_close event is acted on: it logs and sets the callback
        // back to null, so the listener is dropped once the page closes.
        CallbackManager.getInstance().setCallback(new CallbackManager.Callback() {
            @Override
            public void callback(String event, String data) {
                if ("callback_web_container_close".equals(event)) {
                    LogUtils.d("web container closed");
                    CallbackManager.getInstance().setCallback(null);
                }
            }
        });
        context.startActivity(intent);
    }

    /**
     * With no user and no login parameters stored this returns "{}"; org.json's put removes a key
     * whose value is null, so a null uid or channel name is left out rather than sent as null.
     */
    private String userInfo() {
        JSONObject json = new JSONObject();
        try {
            if (user != null) {
                json.put("uid", user.userID);
                json.put("age", user.age);
            }
            // The channel account as the login parameters last carried it, else as the user has it.
            if (userParam != null) {
                json.put("channel_uid", userParam.channelUID);
                json.put("channel_username", userParam.channelUName);
            } else if (user != null) {
                json.put("channel_uid", user.channelUID);
                json.put("channel_username", user.channelUName);
            }
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return json.toString();
    }

    /**
     * role_id and role_level go through String.valueOf, so they are sent as strings such as "42";
     * the server and role keys appear only once setUserExtData has stored data carrying serverInfo
     * or roleInfo.
     */
    private String gameInfo() {
        JSONObject json = new JSONObject();
        try {
            BSGameInfo game = BSGameInfo.getInstance();
            json.put("app_id", game.appId);
            json.put("server_id", game.serverId);
            json.put("channel_id", game.channelId);
            if (extData != null && extData.serverInfo != null) {
                json.put("game_server_id", extData.serverInfo.id);
                json.put("game_server_name", extData.serverInfo.name);
            }
            if (extData != null && extData.roleInfo != null) {
                json.put("role_id", String.valueOf(extData.roleInfo.id));
                json.put("role_name", extData.roleInfo.name);
                json.put("role_level", String.valueOf(extData.roleInfo.level));
            }
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return json.toString();
    }

    private String deviceInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("udid", DeviceUtil.getInstance().getUdid());
            json.put("buvid", DeviceUtil.getInstance().getBuvidV2(ValueType.CACHE));
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return json.toString();
    }
}
