package com.ly.core.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {
    private static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Runs later on the main thread, never before returning.
     */
    public static void post(Runnable runnable) {
        getHandler().post(runnable);
    }

    /**
     * Runs at once on the main thread, otherwise posts to it.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }
}
