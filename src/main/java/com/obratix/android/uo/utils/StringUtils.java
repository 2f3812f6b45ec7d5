package com.obratix.android.uo.utils;

import android.content.Context;
import android.text.TextUtils;

public class StringUtils {

    /**
     * Whether data collection reports must be updated for this context: the context is there and
     * the app ships the "appkey" that data collection reports under.
     */
    public static boolean needUpdate(Context context) {
        if (context == null) {
            return false;
        }
        int id = context.getResources().getIdentifier("appkey", "string", context.getPackageName());
        return id != 0 && !TextUtils.isEmpty(context.getString(id));
    }
}
