/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * The SDK's own load errors.
 */
package com.bravavik.android.base.config;

public enum FoxSDKError {
    INVALID_PARAM(1001, "invalid param"),
    UNKNOWN(1000, "no ad");

    private final int code;
    private final String message;

    FoxSDKError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
