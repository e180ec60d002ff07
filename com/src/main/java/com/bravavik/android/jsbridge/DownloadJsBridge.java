/*
 * Exposes download and app-install controls to JavaScript running in a WebView. Each
 * @JavascriptInterface method forwards its arguments to the IntegrateH5DownloadManager singleton.
 * The two status queries answer directly on the calling thread, while the actions are posted to
 * the Activity's UI thread. Construction registers a broadcast receiver tied to the WebView, and
 * unregisterBroadcast must be called to release it.
 */
package com.bravavik.android.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bravavik.android.base.download.IntegrateH5DownloadManager;
import com.bravavik.android.broadcast.WebViewBroadcastHelper;
import com.bravavik.tuia.view.webview.FoxBaseJsBridge.IntegrateWebViewBroadcast;

public class DownloadJsBridge {
    public final Context context;
    /**
     * Holds the handle returned at registration so that unregisterBroadcast can pass the same
     * object back.
     */
    public IntegrateWebViewBroadcast webViewBroadcast;
    public final WebView webView;
    public DownloadJsBridge(Context context, WebView webView){
        this.webView = webView;
        this.context = context;
        // Registration happens in the constructor, so every instance holds a receiver until
        // unregisterBroadcast runs.
        this.registerBroadcast();
    }

    public final void registerBroadcast(){
        webViewBroadcast = WebViewBroadcastHelper.register(webView);
    }

    public void unregisterBroadcast(){
        WebViewBroadcastHelper.unregister(webView, webViewBroadcast);
    }

    @JavascriptInterface
    public int getDownloadStatus(String url, String packageName, String clickId) {
        // Runs on the thread WebView uses for JavaScript calls, not the UI thread, and returns the
        // manager's status code unchanged.
        return IntegrateH5DownloadManager.getInstance().getDownloadStatus(url, packageName, clickId);
    }

    @JavascriptInterface
    public int getProgress(String url, String packageName, String clickId) {
        // The explicit cast narrows the manager's progress value to the int that JavaScript
        // receives.
        return (int) IntegrateH5DownloadManager.getInstance().getProgress(url, packageName, clickId);
    }

    @JavascriptInterface
    public void defaultDownload(final String url, final String packageName, final String name, final String clickId) {
        // A null context makes the call a no-op. A non-null context must be an Activity, because
        // the cast below throws ClassCastException for any other Context.
        if (context == null) {
            return;
        }

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IntegrateH5DownloadManager.getInstance().defaultDownload(url, packageName, name, clickId);
            }
        });
    }

    @JavascriptInterface
    public void backgroundDownload(final String url, final String packageName, final String clickId) {
        if (context == null) {
            return;
        }

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IntegrateH5DownloadManager.getInstance().backgroundDownload(url, packageName, clickId);
            }
        });
    }

    @JavascriptInterface
    public void installApp(final String url, final String packageName,
                           final String clickId, final String name) {
        if (context == null) {
            return;
        }

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IntegrateH5DownloadManager.getInstance().installApp(url, packageName,
                        clickId, 0, name);
            }
        });
    }

    @JavascriptInterface
    public void openApp(final String url, final String packageName,
                           final String clickId, final String name) {
        if (context == null) {
            return;
        }

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IntegrateH5DownloadManager.getInstance().openApp(url, packageName,
                        clickId, 0, name);
            }
        });
    }

    @JavascriptInterface
    public void cancel(final String url, final String packageName, final String clickId) {
        if (context == null) {
            return;
        }

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IntegrateH5DownloadManager.getInstance().cancel(url, packageName, clickId);
            }
        });
    }

    @JavascriptInterface
    public void setShowNotification(final String url, final String packageName, final String clickId,
                                    final boolean showNotification, final String name) {
        if (context == null) {
            return;
        }

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // showNotification is captured by the runnable and applied on the UI thread, after
                // this method has already returned to JavaScript.
                IntegrateH5DownloadManager.getInstance().setShowNotification(url, packageName, clickId,
                        showNotification, name);
            }
        });
    }
}
