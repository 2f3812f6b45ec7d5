// Stand-in for the Mi game-center SDK (sign-in and billing), which is not served here.
package com.xiaomi.gamecenter.sdk.entry;

import android.os.Bundle;

/** One purchase as the game describes it to MiCommplatform.miUniPay. */
public class MiBuyInfo {
    private String cpOrderId;
    private int amount;
    private String cpUserInfo;
    private Bundle extraInfo;

    public void setCpOrderId(String cpOrderId) { this.cpOrderId = cpOrderId; }

    public void setAmount(int amount) { this.amount = amount; }

    public void setCpUserInfo(String cpUserInfo) { this.cpUserInfo = cpUserInfo; }

    public void setExtraInfo(Bundle extraInfo) { this.extraInfo = extraInfo; }

    @Override
    public String toString() {
        return "MiBuyInfo{cpOrderId=" + cpOrderId + ", amount=" + amount + ", cpUserInfo=" + cpUserInfo
                + ", extraInfo=" + extraInfo + "}";
    }
}
