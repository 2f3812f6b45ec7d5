package com.base.track.storage.presistent;

import android.content.Context;

/** The last config the collector sent, as the JSON TrackConfigHelper writes. */
public class RemoteSDKConfig extends PersistentIdentity {
    public RemoteSDKConfig(Context context, String key) {
        super(context, key);
    }
}
