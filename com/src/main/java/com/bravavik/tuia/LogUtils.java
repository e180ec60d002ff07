/*
 * Holds the single tag under which the Tuia code's debug lines are logged.
 */
package com.bravavik.tuia;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "Tuia";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
