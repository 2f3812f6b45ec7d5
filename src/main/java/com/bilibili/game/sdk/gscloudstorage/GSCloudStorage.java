package com.bilibili.game.sdk.gscloudstorage;

import com.obratix.android.uo.utils.CloudStorageUtil;

/**
 * Cloud storage of game saves: the game it stores for, and the user it is registered for.
 */
public class GSCloudStorage {
    private static GSCloudStorage instance;

    private String appId;
    private String version;
    private String channelId;
    private String uid;
    private String token;
    private String name;

    public static synchronized GSCloudStorage getInstance() {
        if (instance == null) {
            instance = new GSCloudStorage();
        }
        return instance;
    }

    public synchronized void init(String appId, String version, String channelId) {
        this.appId = appId;
        this.version = version;
        this.channelId = channelId;
    }

    /**
     * Registers cloud storage anew for a user; a null part is taken from the user whose login
     * parameters CloudStorageUtil last synced (null too when none is synced).
     */
    public synchronized void resetRegisterInfo(String uid, String token, String name) {
        CloudStorageUtil util = CloudStorageUtil.getInstance();
        this.uid = uid != null ? uid : util.getChannelUid();
        this.token = token != null ? token : util.getChannelToken();
        this.name = name != null ? name : util.getChannelUName();
    }

    /** Registered: initialized for a game and holding a user. */
    public synchronized boolean isRegistered() {
        return appId != null && uid != null;
    }

    public synchronized String getUid() {
        return uid;
    }
}
