/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * JSON through Gson; text that does not parse gives null.
 */
package com.bravavik.android.data;

import com.google.gson.Gson;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
