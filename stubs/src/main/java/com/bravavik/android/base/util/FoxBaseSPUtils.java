/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * The SDK's preferences, kept in the app's SharedPreferences "fox_sdk".
 */
package com.bravavik.android.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravavik.android.FoxSDK;

public class FoxBaseSPUtils {
    private final SharedPreferences preferences;

    private FoxBaseSPUtils() {
        preferences = FoxSDK.getContext().getSharedPreferences("fox_sdk", Context.MODE_PRIVATE);
    }

    public static FoxBaseSPUtils getInstance() {
        return new FoxBaseSPUtils();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
