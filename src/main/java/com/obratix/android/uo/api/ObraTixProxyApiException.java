package com.obratix.android.uo.api;

/**
 * A failed UO server call: a server error with the server's code and message, or a local
 * failure (empty or unreadable reply, no server reached) with code -1.
 */
public class ObraTixProxyApiException extends Exception {

    private final int code;

    public ObraTixProxyApiException(String message) {
        super(message);
        this.code = -1;
    }

    public ObraTixProxyApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ObraTixProxyApiException(Throwable cause) {
        super(cause);
        this.code = -1;
    }

    public int getCode() {
        return code;
    }
}
