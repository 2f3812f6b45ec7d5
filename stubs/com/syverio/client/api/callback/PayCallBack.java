// Stand-in for the XG host (the publisher's multi-channel framework on the Unity engine), not served here.
package com.syverio.client.api.callback;

import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;

public interface PayCallBack {
    void onPaySuccess(PayInfo payInfo, PayResult payResult);

    void onPayFail(PayInfo payInfo, PayResult payResult);
}
