package com.base.commonlib.device;

/**
 * Where DeviceUtil takes a value from. CACHE: what BaseDevice has already collected or kept in
 * preferences, collected now only when there is nothing yet.
 */
public enum ValueType {
    CACHE
}
