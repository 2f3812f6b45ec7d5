/*
 * Reads and writes the SDK's small settings in one private SharedPreferences file, picking the
 * typed accessor from the runtime class of the value passed in, so a key must be read with a
 * default of the same type it was written with; reading a stored value through another typed
 * getter throws ClassCastException.
 */
package com.base.deviceutils.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file for the SDK. The value's type follows the default (get) or the value (put):
 * String, Integer, Boolean, Long or Float.
 */
public class SPUtils {
    public static final String FILE_NAME = "base_sdk_data";

    /**
     * Any default that is not Integer, Boolean, Long or Float, including a Double or null, falls
     * through to a String read; for example a default of 1.5 reads the key as text with "1.5" as
     * the fallback.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // A null default gives null when the key is absent.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            // Storing a null string makes SharedPreferences remove the key.
            editor.putString(key, object == null ? null : object.toString());
        }
        // apply updates the in-memory map at once and writes the file in the background, so a get
        // right after put already sees the value.
        editor.apply();
    }
}
