package com.obratix.android.uo.utils;

import android.app.Activity;

import com.bilibili.game.sdk.gscloudstorage.GSCloudStorage;
import com.obratix.android.uo.model.UserParam;

/**
 * The UO SDK's side of cloud storage: it sets the game up and keeps the channel user of the login
 * parameters last built, which GSCloudStorage registers when the login succeeds.
 */
public class CloudStorageUtil {
    private static CloudStorageUtil instance;

    private UserParam userParam;

    public static synchronized CloudStorageUtil getInstance() {
        if (instance == null) {
            instance = new CloudStorageUtil();
        }
        return instance;
    }

    public static void init(Activity activity, String appId, String version, String channelId) {
        GSCloudStorage.getInstance().init(appId, version, channelId);
    }

    public synchronized void syncUserParam(UserParam userParam) {
        this.userParam = userParam;
    }

    /** Drops the synced user and the cloud storage registration (logout). */
    public void resetRegisterState() {
        synchronized (this) {
            userParam = null;
        }
        GSCloudStorage.getInstance().resetRegisterInfo(null, null, null);
    }

    public synchronized String getChannelUid() {
        return userParam == null ? null : userParam.channelUID;
    }

    public synchronized String getChannelToken() {
        return userParam == null ? null : userParam.channelToken;
    }

    public synchronized String getChannelUName() {
        return userParam == null ? null : userParam.channelUName;
    }
}
