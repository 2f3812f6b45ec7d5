package com.base.track.storage.presistent;

import android.content.Context;
import android.content.SharedPreferences;

/** One string value of the track SDK, kept in its preferences under a name. */
public class PersistentIdentity {
    private final SharedPreferences preferences;
    private final String key;

    protected PersistentIdentity(Context context, String key) {
        this.preferences = context.getSharedPreferences("com.base.track.persistent", Context.MODE_PRIVATE);
        this.key = key;
    }

    /** The stored value, or null when none was committed. */
    public String get() {
        return preferences.getString(key, null);
    }

    public void commit(String value) {
        preferences.edit().putString(key, value).commit();
    }
}
