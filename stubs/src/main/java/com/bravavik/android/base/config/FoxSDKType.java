/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * Where a landing page was opened from; the code travels with the page's launch.
 */
package com.bravavik.android.base.config;

public enum FoxSDKType {
    FOX_NATIVE_SPLASH(1),
    FOX_TEMPLET_INFO_FEED(5),
    FLOATING_WEB_AD(9);

    private final int code;

    FoxSDKType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
