/*
 * An ad error with the core's fixed code and message, plus an optional sdkCode and sdkMsg from the
 * underlying SDK. These stay 0 and null until set, and toString prints all four fields.
 */
package com.ly.sdkplugin.ads;

public class AdError {
    private final int code;
    private final String msg;
    private int sdkCode;
    private String sdkMsg;

    public AdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getSdkCode() {
        return sdkCode;
    }

    public void setSdkCode(int sdkCode) {
        this.sdkCode = sdkCode;
    }

    public String getSdkMsg() {
        return sdkMsg;
    }

    public void setSdkMsg(String sdkMsg) {
        this.sdkMsg = sdkMsg;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", msg=" + msg + ", sdkCode=" + sdkCode + ", sdkMsg=" + sdkMsg + "}";
    }
}
