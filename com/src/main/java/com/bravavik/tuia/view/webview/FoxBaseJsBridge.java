/*
 * Connects an ad page's JavaScript to the app's download manager. Each @JavascriptInterface method
 * forwards its arguments to the IntegrateH5DownloadManager singleton. The action methods hop to
 * the main thread through MainThread.run, because WebView invokes bridge methods on its own
 * background thread. getProgress and getDownloadStatus answer directly on that thread. The
 * constructor registers a broadcast receiver on the WebView's context; when an install-finished
 * broadcast arrives, the receiver calls the page's installSuccess function with the escaped URL
 * and package name, until the owner calls unregisterReceiver.
 */
package com.bravavik.tuia.view.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bravavik.android.base.download.IntegrateH5DownloadManager;
import com.bravavik.tuia.MainThread;

/**
 * Description:  广告H5 JavaScript 的接口代理
 */
public class FoxBaseJsBridge {


    public final WebView webView;
    public final Context context;
    /**
     * Created and registered by the constructor, and kept so unregisterReceiver can pass the same
     * instance back.
     */
    public IntegrateWebViewBroadcast integrateWebViewBroadcast;


    public FoxBaseJsBridge(Context context, WebView webView) {
        this.webView = webView;
        this.context = context;
        registerReceiver();
    }

    public void registerReceiver() {
        integrateWebViewBroadcast = new IntegrateWebViewBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bravavik.limited");
        filter.addAction("com.bravavik.installed");
        // Registers on the WebView's context, not the context field, so unregistering uses the
        // WebView's context too.
        webView.getContext().registerReceiver(integrateWebViewBroadcast, filter);
    }

    public void unregisterReceiver() {
        // Android throws IllegalArgumentException for a receiver that is not registered, so this
        // is called once per bridge.
        if (integrateWebViewBroadcast != null)
            webView.getContext().unregisterReceiver(integrateWebViewBroadcast);
    }


    /**
     * Description: 下载
     */
    @JavascriptInterface
    public void defaultDownload(final String url, final String packageName, final String name, final String click_id) {
        // Only a bridge built with a null context skips the work; the field is final, so this is
        // fixed at construction. The same guard opens every action method.
        if (context == null) {
            return;
        }
        // The manager runs later on the main thread; the page gets no result or error back from
        // this call.
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                IntegrateH5DownloadManager.getInstance().defaultDownload(url, packageName, name, click_id);
            }
        });
    }


    /**
     * Description: 后台下载
     */
    @JavascriptInterface
    public void backgroundDownload(final String url, final String packageName, final String click_id) {
        if (context == null) {
            return;
        }
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                IntegrateH5DownloadManager.getInstance().backgroundDownload(url, packageName, click_id);
            }
        });
    }


    /**
     * Description: 取消下载
     */
    @JavascriptInterface
    public void cancel(final String url, final String packageName, final String click_id) {
        if (context == null) {
            return;
        }
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                IntegrateH5DownloadManager.getInstance().cancel(url, packageName, click_id);
            }
        });
    }


    @JavascriptInterface
    public int getProgress(String url, String packageName, String click_id) {
        // Runs on the WebView's bridge thread, not the main thread; the cast narrows the manager's
        // progress value to int.
        return (int) IntegrateH5DownloadManager.getInstance().getProgress(url, packageName, click_id);
    }


    @JavascriptInterface
    public void installApp(final String url, final String packageName, final String click_id, final String name) {
        if (context == null) {
            return;
        }
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                IntegrateH5DownloadManager.getInstance().installApp(url, packageName, click_id, 0, name);
            }
        });
    }


    @JavascriptInterface
    public int getDownloadStatus(String url, String packageName, String click_id) {
        // Returns the manager's status code unchanged, on the bridge thread.
        return IntegrateH5DownloadManager.getInstance().getDownloadStatus(url, packageName, click_id);
    }


    @JavascriptInterface
    public void setShowNotification(final String url, final String packageName, final String click_id, final boolean isShow, final String name) {
        if (context == null) {
            return;
        }
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                IntegrateH5DownloadManager.getInstance().setShowNotification(url, packageName, click_id, isShow, name);
            }
        });
    }

    /**
     * Description: 打开app
     */
    @JavascriptInterface
    public void openApp(final String url, final String packageName, final String click_id, final String name) {
        if (context == null) {
            return;
        }
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                IntegrateH5DownloadManager.getInstance().openApp(url, packageName, click_id, 0, name);
            }
        });
    }

    /**
     * Escapes a value for a single-quoted JavaScript string inside a javascript: URL.
     * Every character except ASCII letters and digits becomes a \\uXXXX escape, so
     * neither quotes nor percent-decoding can break out of the string literal.
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // isLetterOrDigit alone would also pass non-ASCII letters such as é; the c < 128 test
            // keeps only A-Z, a-z and 0-9 literal.
            if (c < 128 && Character.isLetterOrDigit(c)) {
                builder.append(c);
            } else {
                String hex = Integer.toHexString(c);
                builder.append("\\u");
                for (int pad = hex.length(); pad < 4; pad++) {
                    builder.append('0');
                }
                builder.append(hex);
            }
        }
        return builder.toString();
    }

    /**
     * Description: 广播接收者
     */
    public class IntegrateWebViewBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Either extra may be missing; escapeJs then returns null, and the concatenation
            // writes the text null between the quotes.
            String url = intent.getStringExtra("url");
            String packageName = intent.getStringExtra("packageName");
            String action = intent.getAction();
            // The limited action passes the filter but triggers nothing on the page.
            if (action.equals("com.bravavik.limited")) {
            } else if (action.equals("com.bravavik.installed")) { //install success
                // Calls installSuccess(url, packageName), which the loaded page is expected to
                // define.
                webView.loadUrl("javascript:installSuccess('" + escapeJs(url) + "','" + escapeJs(packageName) + "')");
            }
        }
    }
}
