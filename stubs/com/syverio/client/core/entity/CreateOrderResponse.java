// Stand-in for the XG host (the publisher's multi-channel framework on the Unity engine), not served here.
package com.syverio.client.core.entity;

/** The publisher's order server's answer to a new order. */
public class CreateOrderResponse {
    private final String tradeNo;
    private final Data data;

    public CreateOrderResponse(String tradeNo, String nonceStr) {
        this.tradeNo = tradeNo;
        this.data = new Data(nonceStr);
    }

    public String getTradeNo() { return tradeNo; }

    public Data getData() { return data; }

    public static class Data {
        private final String nonceStr;

        Data(String nonceStr) {
            this.nonceStr = nonceStr;
        }

        public String getNonceStr() { return nonceStr; }
    }
}
