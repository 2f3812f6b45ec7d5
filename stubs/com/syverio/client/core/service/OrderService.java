// Stand-in for the XG host (the publisher's multi-channel framework on the Unity engine), not served here.
// The publisher's order server: this plain stand-in makes the order itself.
package com.syverio.client.core.service;

import android.app.Activity;

import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.entity.CreateOrderResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

public class OrderService {

    private static final AtomicInteger SEQ = new AtomicInteger();

    /** Makes a trade number and a nonceStr JSON whose notifyUrl points at the uo_server_url setting. */
    public static void createOrder(Activity activity, String appId, PayInfo payInfo, OrderCallBack orderCallBack,
                                   PayCallBack payCallBack, String data) {
        String tradeNo = "XG" + appId + System.currentTimeMillis() + SEQ.incrementAndGet();
        String base = System.getProperty("uo_server_url", XGInfo.getValue("uo_server_url"));
        JSONObject nonce = new JSONObject();
        try {
            nonce.put("notifyUrl", base + "/xg/notify");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        XGLog.i("order created " + tradeNo + " for " + payInfo + " data=" + data);
        orderCallBack.onOrderCreated(payInfo, new CreateOrderResponse(tradeNo, nonce.toString()));
    }
}
