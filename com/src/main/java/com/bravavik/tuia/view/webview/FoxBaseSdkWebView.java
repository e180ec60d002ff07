/*
 * A WebView subclass whose every constructor applies one fixed setup: JavaScript and DOM storage
 * on, zoom off, file and content access off, and page-started downloads sent to
 * IntegrateH5DownloadManager. Page events reach the app only through one
 * WebViewClientAndChromeClient. setFoxWebViewClientAndChromeClient wraps it in internal
 * WebViewClient and WebChromeClient objects. The usual setters are overridden to drop their
 * argument, so they cannot replace those wrappers. remove detaches and destroys the view when its
 * host is done with it.
 */
package com.bravavik.tuia.view.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravavik.android.R;
import com.bravavik.android.FoxSDK;
import com.bravavik.android.base.download.IntegrateH5DownloadManager;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.error.ErrorReporter;

public class FoxBaseSdkWebView extends WebView {

    public FoxBaseSdkWebView(Context context) {
        super(context);
        init();
    }

    public FoxBaseSdkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FoxBaseSdkWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FoxBaseSdkWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    private static void initWebView(WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Process-wide switch that makes WebViews draw the whole document rather than only the
            // visible part, at a cost in memory and speed.
            WebView.enableSlowWholeDocumentDraw();
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTPS pages will not load any HTTP subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Fixed at 100 percent so the system font-size setting does not rescale ad pages.
        webSettings.setTextZoom(100);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets page audio and video start without a tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(false);
        }
        webSettings.setPluginState(WebSettings.PluginState.ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        // Lets scripts call window.open without a user gesture; multiple windows are switched off
        // above.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        webSettings.setSavePassword(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setSaveFormData(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setGeolocationEnabled(true);
        webSettings.setUseWideViewPort(true);
        // Database files go to a cache folder under the SDK context's files directory.
        webSettings.setDatabasePath(FoxSDK.getContext().getFilesDir().getAbsolutePath() + "/cache/");
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init() {

        initWebView(this);

        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // A plain download link carries no package name, app name or click id. Empty
                // strings are therefore passed where the JS bridge would supply values from the
                // page.
                IntegrateH5DownloadManager.getInstance().defaultDownload(url, "", "", "");
            }
        });
    }

    /**
     * Installs through super because this class's own setWebViewClient and setWebChromeClient
     * ignore their argument. A null client is accepted, since each callback checks it before
     * forwarding. Calling again replaces both wrappers.
     */
    public void setFoxWebViewClientAndChromeClient(final WebViewClientAndChromeClient client)
            throws NullPointerException {
        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (client != null) client.onReceivedTitle(view, title);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                try {
                    // If the system supplies no poster, the bundled fox_icon_video drawable is
                    // decoded. Any failure falls back to the system value, which may be null.
                    if (super.getDefaultVideoPoster() == null) {
                        Resources resources = FoxSDK.getContext().getResources();
                        return BitmapFactory.decodeResource(resources, R.drawable.fox_icon_video);
                    } else {
                        return super.getDefaultVideoPoster();
                    }
                } catch (Exception e) {
                    return super.getDefaultVideoPoster();
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (client != null) client.onProgressChanged(view, newProgress);
            }
        });
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                FoxBaseLogUtils.d("onPageStarted url:" + url);
                if (client != null) client.onPageStarted(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                FoxBaseLogUtils.d("onPageFinished url:" + url);
                if (client != null) client.onPageFinished(view, url);
            }

            // This overload exists only from API 23, so on older devices the client's
            // onReceivedError is never reached.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                FoxBaseLogUtils.d("onReceivedError:" + error.toString());
                if (client != null) client.onReceivedError(view, request, error);
            }

            // Only the String overload is overridden; the base request-based overload forwards to
            // it, so this one covers both older and newer WebView versions.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                FoxBaseLogUtils.d("shouldOverrideUrlLoading url:" + url);
                try {
                    // onUrlLoading is told about every URL first, including null, before any
                    // decision is made.
                    if (null != client) client.onUrlLoading(view, url);

                    if (url == null) {
                        // Returning false lets the WebView load the URL itself.
                        return false;
                    }
                    if (super.shouldOverrideUrlLoading(view, url)) { //拦截
                        return true;
                    }

                    // When the base client has not intercepted, the app's client decides; true
                    // means the WebView will not load the URL.
                    if (client != null) {
                        return client.shouldOverrideUrlLoading(view, url);
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                } catch (Exception e) {
                    ErrorReporter.report(e);
                    e.printStackTrace();
                    // Any failure while deciding blocks the load, after the exception is reported.
                    return true;
                }
            }

            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Every certificate error aborts the load, and the app's client is not told about
                // it.
                sslErrorHandler.cancel();
            }
        });
    }

    //每次设置都屏蔽
    @Override
    @Deprecated
    public void setWebViewClient(WebViewClient client) {

    }

    //每次设置都屏蔽
    @Override
    @Deprecated
    public void setWebChromeClient(WebChromeClient client) {

    }

    /**
     * 删除一个WebView
     */
    public void remove() {
        try {
            // Detaches from the parent before destroy, so the view tree no longer holds the
            // destroyed WebView. A parent that is not a ViewGroup makes the cast throw, and that
            // error, like any other here, is reported and swallowed. The view must not be used
            // after this.
            ViewParent viewParent = getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(this);
            }
            clearHistory();
            removeAllViews();
            destroy();
        } catch (Exception exception) {
            ErrorReporter.report(exception);
            exception.printStackTrace();
        }
    }
}
