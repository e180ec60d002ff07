package com.ly.core.utils;

public class HttpUtil {
    /**
     * errorCode 0 means the request got an answer, with its status code and body; otherwise
     * errorMsg tells why it failed.
     */
    public interface RequestHttpCallback {
        void onResult(int errorCode, String errorMsg, int httpStatusCode, String responseBody);
    }
}
