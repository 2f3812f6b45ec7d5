// Stand-in for the XG host (the publisher's multi-channel framework on the Unity engine), not served here.
package com.syverio.client.api.entity;

/** A pay outcome handed to the game's PayCallBack. */
public class PayResult {
    private final int code;
    private final String msg;
    private final String gameTradeNo;
    private final String xgTradeNo;
    private final String channelTradeNo;
    private final String extraMsg;

    public PayResult(int code, String msg, String gameTradeNo, String xgTradeNo, String channelTradeNo,
                     String extraMsg) {
        this.code = code;
        this.msg = msg;
        this.gameTradeNo = gameTradeNo;
        this.xgTradeNo = xgTradeNo;
        this.channelTradeNo = channelTradeNo;
        this.extraMsg = extraMsg;
    }

    public int getCode() { return code; }

    public String getExtraMsg() { return extraMsg; }

    @Override
    public String toString() {
        return "PayResult{code=" + code + ", msg=" + msg + ", gameTradeNo=" + gameTradeNo + ", xgTradeNo="
                + xgTradeNo + ", channelTradeNo=" + channelTradeNo + ", extraMsg=" + extraMsg + "}";
    }
}
