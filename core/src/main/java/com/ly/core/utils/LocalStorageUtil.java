/*
 * Binds LocalStorageBase to one fixed prefix, so each call here reads or writes the key prefix +
 * key in the shared file, with the same defaults and synchronous commits.
 */
package com.ly.core.utils;

/**
 * 本地存储类
 */
public class LocalStorageUtil {

    /**
     * Prepended to every key; e.g. key "launchCount" is stored as "corelaunchCount". Another
     * prefix sharing the file must not produce the same string.
     */
    private static final String prefix = "core";

    /**
     * Returns defValue when the prefixed key is absent.
     */
    public static String getString(String key, String defValue) {
        return LocalStorageBase.getString(prefix, key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return LocalStorageBase.getInt(prefix, key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return LocalStorageBase.getLong(prefix, key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return LocalStorageBase.getFloat(prefix, key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return LocalStorageBase.getBoolean(prefix, key, defValue);
    }

    public static void setString(String key, String value) {
        LocalStorageBase.setString(prefix, key, value);
    }

    public static void setInt(String key, int value) {
        LocalStorageBase.setInt(prefix, key, value);
    }

    public static void setLong(String key, long value) {
        LocalStorageBase.setLong(prefix, key, value);
    }

    public static void setFloat(String key, float value) {
        LocalStorageBase.setFloat(prefix, key, value);
    }

    public static void setBoolean(String key, boolean value) {
        LocalStorageBase.setBoolean(prefix, key, value);
    }

    public static boolean contains(String key) {
        return LocalStorageBase.contains(prefix, key);
    }

    public static void remove(String key) {
        LocalStorageBase.remove(prefix, key);
    }
}
