package com.base.deviceutils.utils;

import android.content.Context;

/**
 * Reads the OAID from the device's id provider (the ROM's IdProviderImpl, as on Mi devices).
 */
public class OaidUtil {
    public interface OAidCallBack {
        void callback(String oaid);
    }

    /**
     * Answers at once, on the calling thread: the provider's id, or "" where the device has none.
     */
    public static void getOaid(Context context, OAidCallBack callBack) {
        String oaid = "";
        try {
            Class<?> clazz = Class.forName("com.android.id.impl.IdProviderImpl");
            Object id = clazz.getMethod("getOAID", Context.class).invoke(clazz.newInstance(), context);
            if (id != null) oaid = id.toString();
        } catch (Throwable e) {
        }
        if (callBack != null) callBack.callback(oaid);
    }
}
