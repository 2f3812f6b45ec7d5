package com.base.deviceutils.interfaces;

import java.util.Map;

/**
 * Receives the result of BaseDevice.getDeviceInfoAsync. The tag keys the callback: a later
 * callback with the same tag replaces an earlier one.
 */
public interface BaseDeviceCallBack {
    int getTag();

    void success(String code, Map<String, String> map);

    void error(String code, String msg);
}
