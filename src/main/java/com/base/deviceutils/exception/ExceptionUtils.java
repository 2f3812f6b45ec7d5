package com.base.deviceutils.exception;

/**
 * Result codes that BaseDevice hands to its callbacks.
 */
public enum ExceptionUtils {
    SUCCESS("0"),
    NULL("-1");

    private final String code;

    ExceptionUtils(String code) {
        this.code = code;
    }

    public String getExecptionCode() {
        return code;
    }
}
