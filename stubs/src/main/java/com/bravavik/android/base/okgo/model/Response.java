/*
 * Stand-in for the Tuia ad SDK's HTTP client (OkGo, which is not served): see README.md.
 * A request's outcome: status code (-1 when no answer came), body and message.
 */
package com.bravavik.android.base.okgo.model;

public class Response<T> {
    private final int code;
    private final T body;
    private final String message;

    public Response(int code, T body, String message) {
        this.code = code;
        this.body = body;
        this.message = message;
    }

    public int code() {
        return code;
    }

    public T body() {
        return body;
    }

    public String message() {
        return message;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
