package com.bravavik.android.broadcast;

import android.content.BroadcastReceiver;
import android.webkit.WebView;

import com.bravavik.tuia.view.webview.FoxBaseJsBridge;

/**
 * Registers, for a web view, the receiver that tells its page about app installs: the one a
 * FoxBaseJsBridge on that web view registers.
 */
public class WebViewBroadcastHelper {

    public static FoxBaseJsBridge.IntegrateWebViewBroadcast register(WebView webView) {
        return new FoxBaseJsBridge(webView.getContext(), webView).integrateWebViewBroadcast;
    }

    public static void unregister(WebView webView, BroadcastReceiver receiver) {
        if (receiver != null) {
            webView.getContext().unregisterReceiver(receiver);
        }
    }
}
