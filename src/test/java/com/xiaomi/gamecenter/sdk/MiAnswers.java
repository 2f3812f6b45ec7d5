package com.xiaomi.gamecenter.sdk;

import java.lang.reflect.Field;

/** Test-only switch for the Mi SDK stand-in's answers. Call reset() after each test. */
public final class MiAnswers {

    public static void login(int code) {
        MiCommplatform.loginCode = code;
    }

    public static void pay(int code) {
        MiCommplatform.payCode = code;
    }

    /** A field of the last RoleData given to submitRoleData, or null. */
    public static String role(String field) throws Exception {
        RoleData data = MiCommplatform.getInstance().role;
        if (data == null) return null;
        Field f = RoleData.class.getDeclaredField(field);
        return (String) f.get(data);
    }

    public static void reset() {
        MiCommplatform.loginCode = 0;
        MiCommplatform.payCode = -18003;
        MiCommplatform.getInstance().role = null;
    }
}
