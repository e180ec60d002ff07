/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * A click within 500 ms of the one before is a fast (repeated) click.
 */
package com.bravavik.android.util;

import android.os.SystemClock;

public class ClickUtils {
    private static long lastClick;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClick > 0 && now - lastClick < 500;
        lastClick = now;
        return fast;
    }
}
