/*
 * Sends messages to the Android log under one fixed tag at info, debug or error level, and drops
 * all of them unless debugEnabled is on.
 */
package com.bw.gamecomb.lite.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "GCSDKBASE";
    /**
     * Off by default. Other classes read it too, to skip stack traces and extra logging.
     */
    public static boolean debugEnabled = false;

    public static void info(String str) {
        if (debugEnabled) {
            Log.i(TAG, str);
        }
    }

    public static void debug(String str) {
        if (debugEnabled) {
            Log.d(TAG, str);
        }
    }

    public static void error(String str) {
        if (debugEnabled) {
            Log.e(TAG, str);
        }
    }
}
