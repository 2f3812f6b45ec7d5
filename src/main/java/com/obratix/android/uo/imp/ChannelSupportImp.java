/*
 * Reports a login result of 0 to the listener at once, without asking any channel.
 */
package com.obratix.android.uo.imp;

import android.app.Activity;

public class ChannelSupportImp {

    public static void login(Activity activity, CallListener listener)
            throws IllegalStateException {
        // 直接返回登录结果
        listener.callLoginListener(0);
    }


}
