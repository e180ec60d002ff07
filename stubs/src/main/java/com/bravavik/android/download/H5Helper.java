/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * Serves a landing page's app button. The page names its app as JSON {"url", "packageName",
 * "name"}; getAppInfo remembers it and answers with the app's state, dealDownload takes the next
 * step (open when installed, install when downloaded, pause while downloading, else download) and
 * answers likewise. The answer is the page's foxAppInfo(status, progress), with the statuses of
 * IntegrateH5DownloadManager. getDefaultAction is the app named last.
 */
package com.bravavik.android.download;

import android.content.Context;
import android.webkit.WebView;

import com.bravavik.android.base.download.IntegrateH5DownloadManager;

import org.json.JSONException;
import org.json.JSONObject;

public class H5Helper {
    private static H5Helper current;
    private WebView webView;
    private String slotId;
    private String app = "{}";

    public static H5Helper create(Context context, WebView webView, String slotId) {
        if (current == null) {
            current = new H5Helper();
        }
        current.webView = webView;
        current.slotId = slotId;
        return current;
    }

    public static String getDefaultAction() {
        return current == null ? "{}" : current.app;
    }

    public static void release() {
        current = null;
    }

    public void getAppInfo(String json) throws JSONException {
        answer(remember(json));
    }

    public void dealDownload(String json) throws JSONException {
        JSONObject app = remember(json);
        String url = app.optString("url");
        String packageName = app.optString("packageName");
        IntegrateH5DownloadManager manager = IntegrateH5DownloadManager.getInstance();
        switch (manager.getDownloadStatus(url, packageName, slotId)) {
            case IntegrateH5DownloadManager.STATUS_INSTALLED:
                manager.openApp(url, packageName, slotId, 0, app.optString("name"));
                break;
            case IntegrateH5DownloadManager.STATUS_FINISHED:
                manager.installApp(url, packageName, slotId, 0, app.optString("name"));
                break;
            case IntegrateH5DownloadManager.STATUS_DOWNLOADING:
                manager.cancel(url, packageName, slotId);
                break;
            default:
                manager.defaultDownload(url, packageName, app.optString("name"), slotId);
        }
        answer(app);
    }

    private JSONObject remember(String json) throws JSONException {
        JSONObject app = new JSONObject(json);
        if (app.length() > 0) {
            this.app = json;
        }
        return new JSONObject(this.app);
    }

    private void answer(JSONObject app) {
        String url = app.optString("url");
        String packageName = app.optString("packageName");
        IntegrateH5DownloadManager manager = IntegrateH5DownloadManager.getInstance();
        webView.loadUrl("javascript:foxAppInfo(" + manager.getDownloadStatus(url, packageName, slotId) + ","
                + (int) manager.getProgress(url, packageName, slotId) + ")");
    }
}
