package com.base.track.storage.presistent.config;

import android.app.Application;

import com.base.track.storage.presistent.LoginId;
import com.base.track.storage.presistent.PersistentIdentity;
import com.base.track.storage.presistent.RemoteSDKConfig;

/** Hands out the persisted values by name ("TRACK_CONFIG", "LOGINID"). */
public class PersistentLoader {
    private static Application context;

    public static void initLoader(Application application) {
        context = application;
    }

    /** The value of that name; an unknown name gives null. */
    public static PersistentIdentity loadPersistent(String name) {
        if ("TRACK_CONFIG".equals(name)) {
            return new RemoteSDKConfig(context, name);
        }
        if ("LOGINID".equals(name)) {
            return new LoginId(context, name);
        }
        return null;
    }
}
