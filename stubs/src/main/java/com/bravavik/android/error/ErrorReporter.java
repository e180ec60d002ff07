/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * Logs an error that the SDK caught.
 */
package com.bravavik.android.error;

import android.util.Log;

public class ErrorReporter {

    public static void report(Throwable error) {
        Log.e("FoxSDK", "caught", error);
    }
}
