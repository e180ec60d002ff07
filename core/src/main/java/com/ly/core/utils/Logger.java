/*
 * Writes log lines at debug, info or error level under the tag "LySdk". The Throwable overloads
 * log the full stack trace as the message.
 */
package com.ly.core.utils;

import android.util.Log;

import com.ly.core.jni.JSystem;

/**
 * Logs through the engine (JSystem.nativePrintLog); before the engine's library is loaded, through
 * android.util.Log.
 */
public class Logger {
    private static final String TAG = "LySdk";

    public static void d(String msg) {
        print(Log.DEBUG, msg);
    }

    public static void i(String msg) {
        print(Log.INFO, msg);
    }

    public static void i(Throwable t) {
        print(Log.INFO, Log.getStackTraceString(t));
    }

    public static void e(Throwable t) {
        print(Log.ERROR, Log.getStackTraceString(t));
    }

    private static void print(int level, String msg) {
        try {
            JSystem.nativePrintLog(level, TAG, msg);
        } catch (UnsatisfiedLinkError e) {
            Log.println(level, TAG, msg);
        }
    }
}
