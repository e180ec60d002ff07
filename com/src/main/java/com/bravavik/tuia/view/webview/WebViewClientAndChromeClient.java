/*
 * Callback target for FoxBaseSdkWebView. The five page-event hooks do nothing by default.
 * Subclasses must implement onUrlLoading, which is told of every URL including null, and
 * shouldOverrideUrlLoading, which is asked only about non-null URLs the base client did not
 * intercept; returning true stops the load.
 */
package com.bravavik.tuia.view.webview;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public abstract class WebViewClientAndChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {

    }

    public void onReceivedTitle(WebView view, String title) {

    }

    public void onPageStarted(WebView view, String url) {

    }

    public void onPageFinished(WebView view, String url) {

    }

    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

    }

    public abstract boolean shouldOverrideUrlLoading(WebView view, String url);

    public abstract void onUrlLoading(WebView view, String url);
}
