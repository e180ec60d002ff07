package com.ly.plugins.aa;

import com.ly.core.utils.Logger;

/**
 * The GroMore plugin's debug log, through the core's logger.
 */
public class GromoreSdkLogger {
    public static void d(String msg) {
        Logger.d("GroMore " + msg);
    }
}
