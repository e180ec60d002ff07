/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * Debug log lines.
 */
package com.bravavik.android.base.util;

import android.util.Log;

public class FoxBaseLogUtils {

    public static void d(String message) {
        d("FoxSDK", message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
