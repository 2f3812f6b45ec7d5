// Stand-in for the Mi game-center SDK (sign-in and billing), which is not served here.
// Sign-in answers 0 with an account made once per install; billing answers unpaid.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.SharedPreferences;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Random;
import java.util.UUID;

public class MiCommplatform {

    private static final MiCommplatform INSTANCE = new MiCommplatform();

    // The answers. Only the tests' switch (src/test/java) changes them.
    static int loginCode = 0;
    static int payCode = -18003; // unpaid: the order is not paid

    RoleData role;

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    public void onUserAgreed(Activity activity) {
        System.out.println("[mi] user agreed");
    }

    public void onMainActivityDestory() {
        System.out.println("[mi] main activity destroyed");
    }

    /** Answers from the SDK's own thread, as a sign-in service does. */
    public void miLogin(final Activity activity, final OnLoginProcessListener listener) {
        final int code = loginCode;
        final MiAccountInfo info = code == 0 ? account(activity) : null;
        System.out.println("[mi] miLogin -> " + code + (info != null ? " uid=" + info.getUid() : ""));
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(code, info);
            }
        }).start();
    }

    /** The install's account is kept in prefs; each login gets a new session. */
    private MiAccountInfo account(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("mi_standin", Activity.MODE_PRIVATE);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = String.valueOf(100000000L + new Random().nextInt(900000000));
            sp.edit().putString("uid", uid).putString("name", "mi_" + uid.substring(5)).apply();
        }
        return new MiAccountInfo(uid, UUID.randomUUID().toString().replace("-", ""), sp.getString("name", uid));
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        final int code = payCode;
        System.out.println("[mi] miUniPay " + buyInfo + " -> " + code);
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(code);
            }
        }).start();
    }

    /** The player confirms the exit dialog: 10001. */
    public void miAppExit(Activity activity, final OnExitListner listener) {
        System.out.println("[mi] miAppExit -> 10001");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onExit(10001);
            }
        });
    }

    public void submitRoleData(Activity activity, RoleData data) {
        role = data;
        System.out.println("[mi] submitRoleData " + data);
    }
}
