package com.calvalio.webcontainer.jsbridge;

/**
 * Receives a string answer from the bridge.
 */
public interface OnBridgeCallback {

    void onCallBack(String data);
}
