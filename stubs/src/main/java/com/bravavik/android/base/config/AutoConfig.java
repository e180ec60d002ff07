/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * The exchange's addresses for bids, reports and SDK settings, under FoxBaseUrl.BASE_URL.
 */
package com.bravavik.android.base.config;

public class AutoConfig {

    public static String getConfigHostADX() {
        return FoxBaseUrl.BASE_URL + "/bid";
    }

    public static String getConfigHostADXLog() {
        return FoxBaseUrl.BASE_URL + "/log";
    }

    public static String getConfigHostSdk() {
        return FoxBaseUrl.BASE_URL + "/config";
    }
}
