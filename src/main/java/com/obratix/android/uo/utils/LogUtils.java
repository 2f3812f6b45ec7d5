/*
 * A thin wrapper over android.util.Log under the tag "UOSDK": errors and stack traces always
 * print, while d, i and w print only when DEBUG is true.
 */
package com.obratix.android.uo.utils;

import android.util.Log;

/**
 * Logging of the UO SDK; debug, info and warning lines only when DEBUG is on.
 */
public class LogUtils {
    private static final String TAG = "UOSDK";

    public static boolean DEBUG = false;

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        // String.valueOf logs a null msg as "null".
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (DEBUG) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (DEBUG) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void printExceptionStackTrace(Throwable e) {
        // A null Throwable prints nothing.
        if (e != null) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }
}
