/*
 * Stand-in for the Tuia ad SDK's HTTP client (OkGo, which is not served): see README.md.
 * A request runs on a worker thread through HttpURLConnection; its callback runs on the main
 * thread with the status code and the body (or the error's text).
 */
package com.bravavik.android.base.okgo;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OkGo {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    public static Request get(String url) {
        return new Request("GET", url);
    }

    public static Request post(String url) {
        return new Request("POST", url);
    }

    public static void async(Runnable work) {
        WORKERS.execute(work);
    }

    public static class Request {
        private final String method;
        private final Uri.Builder url;
        private String json;

        Request(String method, String url) {
            this.method = method;
            this.url = Uri.parse(url).buildUpon();
        }

        /**
         * Parameters always go into the address's query here, whatever the method; real OkGo puts
         * a POST's parameters into a form body instead.
         */
        public Request params(Map<String, String> params) {
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    url.appendQueryParameter(param.getKey(), param.getValue());
                }
            }
            return this;
        }

        public Request upJson(String json) {
            this.json = json;
            return this;
        }

        public void execute(final StringCallback callback) {
            async(new Runnable() {
                @Override
                public void run() {
                    final Response<String> response = call();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback == null) {
                                return;
                            }
                            // In this stub only codes 200 to 299 reach onSuccess. Real OkGo sends
                            // failed calls, 404 and codes from 500 up to onError, and hands other
                            // answers, such as a 403, to onSuccess.
                            if (response.isSuccessful()) {
                                callback.onSuccess(response);
                            } else {
                                callback.onError(response);
                            }
                        }
                    });
                }
            });
        }

        private Response<String> call() {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url.build().toString()).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod(method);
                if (json != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(json.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return new Response<>(code, body, code < 400 ? connection.getResponseMessage() : body);
            } catch (Exception e) {
                return new Response<>(-1, null, String.valueOf(e));
            }
        }
    }
}
