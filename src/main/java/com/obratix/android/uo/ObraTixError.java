/*
 * An immutable pair of an error code and a message; toString shows both, so code -1 with message
 * "x" prints ObraTixError{-1, x}.
 */
package com.obratix.android.uo;

/**
 * An error code and message handed to the game's listeners.
 */
public class ObraTixError {

    private final int errorCode;
    private final String errorMessage;

    public ObraTixError(int code, String message) {
        this.errorCode = code;
        this.errorMessage = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "ObraTixError{" + errorCode + ", " + errorMessage + "}";
    }
}
