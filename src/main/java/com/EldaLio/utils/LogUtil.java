/*
 * Writes the SDK's debug and error messages to logcat under one shared tag, so they can be
 * filtered together.
 */
package com.EldaLio.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "OkGameSDK";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
