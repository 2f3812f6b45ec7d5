package com.obratix.android.uo;

/**
 * The SDK's own errors for results that the channel SDK reports without a server code.
 */
public class ObraTixErrorCode {

    public static final int LOGIN_CANCELLED = -101;
    public static final int LOGIN_FAILED = -102;
    public static final int PAY_CANCELLED = -201;
    public static final int PAY_FAILED = -202;

    public static ObraTixError loginCancelled() {
        return new ObraTixError(LOGIN_CANCELLED, "用户取消登录");
    }

    public static ObraTixError loginFailed() {
        return new ObraTixError(LOGIN_FAILED, "登录失败");
    }

    public static ObraTixError payCancelled() {
        return new ObraTixError(PAY_CANCELLED, "用户取消支付");
    }

    public static ObraTixError payFailed() {
        return new ObraTixError(PAY_FAILED, "支付失败");
    }
}
