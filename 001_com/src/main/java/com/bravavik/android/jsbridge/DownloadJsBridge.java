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
    public IntegrateWebViewBroadcast webViewBroadcast;
    public final WebView webView;
    public DownloadJsBridge(Context context, WebView webView){
        this.webView = webView;
        this.context = context;
        this.registerBroadcast();
    }

    public final void registerBroadcast(){
        webViewBroadcast = WebViewBroadcastHelper.register(webView);
    }

    public void unregisterBroadcast(){
        WebViewBroadcastHelper.unregister(webView, webViewBroadcast);
    }

    @JavascriptInterface
    public int getDownloadStatus(String appId, String downloadUrl, String packageName) {
        return IntegrateH5DownloadManager.getInstance().getDownloadStatus(appId, downloadUrl, packageName);
    }

    @JavascriptInterface
    public int getProgress(String appId, String downloadUrl, String packageName) {
        return (int) IntegrateH5DownloadManager.getInstance().getProgress(appId, downloadUrl, packageName);
    }

    @JavascriptInterface
    public void defaultDownload(final String appId, final String appName, final String downloadUrl, final String downloadBeanStr) {
        if (context == null) {
            return;
        }

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IntegrateH5DownloadManager.getInstance().defaultDownload(appId, appName, downloadUrl, downloadBeanStr);
            }
        });
    }

    @JavascriptInterface
    public void backgroundDownload(final String appId, final String appName, final String downloadUrl) {
        if (context == null) {
            return;
        }

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IntegrateH5DownloadManager.getInstance().backgroundDownload(appId, appName, downloadUrl);
            }
        });
    }

    @JavascriptInterface
    public void installApp(final String appId, final String packageName,
                           final String m3u8FilePath, final String mp4FilePath) {
        if (context == null) {
            return;
        }

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IntegrateH5DownloadManager.getInstance().installApp(appId, packageName,
                        m3u8FilePath, 0, mp4FilePath);
            }
        });
    }

    @JavascriptInterface
    public void openApp(final String appId, final String packageName,
                           final String deepLink, final String proxy) {
        if (context == null) {
            return;
        }

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IntegrateH5DownloadManager.getInstance().openApp(appId, packageName,
                        deepLink, 0, proxy);
            }
        });
    }

    @JavascriptInterface
    public void cancel(final String appId, final String packageName, final String url) {
        if (context == null) {
            return;
        }

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IntegrateH5DownloadManager.getInstance().cancel(appId, packageName, url);
            }
        });
    }

    @JavascriptInterface
    public void setShowNotification(final String appId, final String packageName, final String url,
                                    final boolean showNotification, final String notificationBeanStr) {
        if (context == null) {
            return;
        }

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IntegrateH5DownloadManager.getInstance().setShowNotification(appId, packageName, url,
                        showNotification, notificationBeanStr);
            }
        });
    }
}
