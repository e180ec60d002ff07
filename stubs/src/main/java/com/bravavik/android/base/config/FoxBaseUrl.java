/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * The exchange's address. It has none until the host or a test sets one with setBaseUrl.
 */
package com.bravavik.android.base.config;

public class FoxBaseUrl {
    public static String BASE_URL;
    public static String BASE_SDK_URL_GG_INFO;

    static {
        setBaseUrl("");
    }

    public static void setBaseUrl(String baseUrl) {
        BASE_URL = baseUrl;
        BASE_SDK_URL_GG_INFO = baseUrl + "/gg/info?orderId=";
    }
}
