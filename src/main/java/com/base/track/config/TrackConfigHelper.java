package com.base.track.config;

import android.text.TextUtils;

import com.base.track.storage.presistent.RemoteSDKConfig;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/** Turns configs into and out of the JSON kept in RemoteSDKConfig. */
public class TrackConfigHelper {

    /** The stored JSON as a config; null, empty or unreadable JSON gives the defaults. */
    public static TrackConfig toJsonConfig(String json) {
        TrackConfig config = new TrackConfig();
        if (TextUtils.isEmpty(json)) {
            return config;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (config.values.containsKey(key)) {
                    config.values.put(key, object.optString(key));
                }
            }
        } catch (Exception e) {
        }
        return config;
    }

    /** The config to run with: the remote values, with the defaults where a value is empty. */
    public static TrackConfig getRemoteTrackConfig(TrackConfig remote) {
        TrackConfig config = new TrackConfig();
        for (Map.Entry<String, String> entry : remote.values.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                config.values.put(entry.getKey(), entry.getValue());
            }
        }
        return config;
    }

    /** Stores the config as JSON, for the next init to load. */
    public static void updateLocalConfig(TrackConfig config, RemoteSDKConfig remoteSDKConfig) {
        remoteSDKConfig.commit(new JSONObject(config.values).toString());
    }
}
