package com.base.commonlib.device;

/**
 * Where attribute names are used. REPORT: the common device map of the tracking events.
 */
public enum Scene {
    REPORT
}
