/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * Ids for requests: the user's tid is made once and kept in the preferences; every request gets a
 * new request tid.
 */
package com.bravavik.android.base.util;

import android.text.TextUtils;

import java.util.UUID;

public class FoxBaseCommonUtils {

    public static String getUserTid() {
        FoxBaseSPUtils preferences = FoxBaseSPUtils.getInstance();
        String tid = preferences.getString("fox_user_tid", "");
        if (tid.isEmpty()) {
            tid = getRequestTid();
            preferences.putString("fox_user_tid", tid);
        }
        return tid;
    }

    public static String getRequestTid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }
}
