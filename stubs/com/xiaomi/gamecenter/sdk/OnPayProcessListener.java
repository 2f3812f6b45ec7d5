// Stand-in for the Mi game-center SDK (sign-in and billing), which is not served here.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
