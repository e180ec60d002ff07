/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * Makes a creative's link loadable: trimmed, and https for a link without a scheme ("//host/...").
 */
package com.bravavik.android.data;

public class UrlHelper {

    public static String formatUrl(String url) {
        if (url == null) {
            return null;
        }
        url = url.trim();
        return url.startsWith("//") ? "https:" + url : url;
    }
}
