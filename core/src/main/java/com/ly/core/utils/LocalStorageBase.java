/*
 * Static wrapper over one private SharedPreferences file for the SDK, opened lazily through
 * AppInfoUtil.getApplication. Every getter and setter takes a prefix and a key and stores under
 * their plain concatenation, so callers such as LocalStorageUtil keep separate namespaces in the
 * same file. Writes go through commit.
 */
package com.ly.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储类
 */
public class LocalStorageBase {

    /**
     * Opened on first use and then reused, which needs getApplication to find an Application at
     * that moment.
     */
    private static SharedPreferences sharedPreferences;
    public static SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = AppInfoUtil.getApplication().getSharedPreferences("lywx_" + "sdk", Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    public static String getString(String prefix, String key, String defValue) {
        // The stored key is prefix + key with no separator; e.g. "core" and "uid" become
        // "coreuid", so "co" with "reuid" would address the same entry. Reading a key stored with
        // a different type makes SharedPreferences throw ClassCastException.
        return getSharedPreferences().getString(prefix + key, defValue);
    }

    public static int getInt(String prefix, String key, int defValue) {
        return getSharedPreferences().getInt(prefix + key, defValue);
    }

    public static long getLong(String prefix, String key, long defValue) {
        return getSharedPreferences().getLong(prefix + key, defValue);
    }

    public static float getFloat(String prefix, String key, float defValue) {
        return getSharedPreferences().getFloat(prefix + key, defValue);
    }

    public static boolean getBoolean(String prefix, String key, boolean defValue) {
        return getSharedPreferences().getBoolean(prefix + key, defValue);
    }

    public static void setString(String prefix, String key, String value) {
        // commit writes synchronously on the calling thread, and its boolean result is dropped.
        getSharedPreferences().edit().putString(prefix + key, value).commit();
    }

    public static void setInt(String prefix, String key, int value) {
        getSharedPreferences().edit().putInt(prefix + key, value).commit();
    }

    public static void setLong(String prefix, String key, long value) {
        getSharedPreferences().edit().putLong(prefix + key, value).commit();
    }

    public static void setFloat(String prefix, String key, float value) {
        getSharedPreferences().edit().putFloat(prefix + key, value).commit();
    }

    public static void setBoolean(String prefix, String key, boolean value) {
        getSharedPreferences().edit().putBoolean(prefix + key, value).commit();
    }

    public static boolean contains(String prefix, String key) {
        return getSharedPreferences().contains(prefix + key);
    }

    /**
     * Removing an absent key changes nothing but still commits.
     */
    public static void remove(String prefix, String key) {
        getSharedPreferences().edit().remove(prefix + key).commit();
    }
}
