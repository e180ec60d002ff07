/*
 * Builds an in-app browser: a controller bar with back, close and title views, a thin progress
 * bar, and a FoxBaseSdkWebView kept hidden until loadUrl receives a URL. The web view gets a
 * JsBridge exposed to page script as "TAHandler", through which the page stores reward data, opens
 * new pages, goes back, closes the host and drives app info and downloads via H5Helper. While
 * pages load, getSdkMsg watches each URL and fills foxPackageBaen and tuiaId, which FoxActivity
 * reads when the web view reports a download through webDownloadListener. Links with other schemes
 * are opened as app links and the page is told the outcome by calling a script function.
 */
package com.bravavik.tuia.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.okdownload.DownloadTask;
import com.bravavik.android.FoxSDK;
import com.bravavik.android.R;
import com.bravavik.android.base.config.FoxBaseUrl;
import com.bravavik.android.base.data.FoxBaseSDKConfigBean;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.TrackUtils;
import com.bravavik.android.base.util.ToastUtils;
import com.bravavik.android.base.util.UrlUtils;
import com.bravavik.android.download.H5Helper;
import com.bravavik.android.data.JsonUtils;
import com.bravavik.android.view.bean.FoxPackageBaen;
import com.bravavik.tuia.MainThread;
import com.bravavik.tuia.view.webview.FoxBaseJsBridge;
import com.bravavik.tuia.view.webview.FoxBaseSdkWebView;
import com.bravavik.tuia.view.webview.WebViewClientAndChromeClient;

import org.json.JSONObject;

public class FoxBrowserLayout extends RelativeLayout {
    /**
     * Inflated controller bar holding the back button, close button and title; hidden or shown by
     * the host.
     */
    public View browserController;
    public ImageButton closeBtn;
    public Context mContext;
    public WebDownloadListener webDownloadListener;
    public FoxBaseSdkWebView webView;
    public JsBridge jsBridge = null;
    public TextView titleView = null;
    public ImageButton backBtn = null;
    /**
     * Progress bar height; with COMPLEX_UNIT_PX applyDimension returns the value unchanged, so 5
     * means 5 raw pixels on any screen.
     */
    public int progressBarPx = 5;
    public ProgressBar progressBar = null;
    public String tuiaId;
    public String loadUrl;
    public String slotId;
    /**
     * Set only by the page through JsBridge.reward and read by FoxActivity.close for the onClosed
     * callback.
     */
    public String data;
    public String downloadUrl;
    /**
     * Starts as an empty bean but can become null after resetDownload, a failed info request or a
     * parse error, so readers check for null.
     */
    public FoxPackageBaen foxPackageBaen = new FoxPackageBaen();
    public boolean isShowDownloadBar = true;
    /**
     * Not assigned in this class; FoxActivity cancels each one in onDestroy when it is set.
     */
    public DownloadTask downloadTask1;
    public DownloadTask downloadTask2;
    /**
     * Host's back handler; the back button calls it only when the web view has no history left.
     */
    public View.OnClickListener onClickListener;

    public interface WebDownloadListener {
        void download(String url);
    }

    public FoxBrowserLayout(Context context) {
        super(context);
        init(context);
    }

    public FoxBrowserLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public FoxBrowserLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }

    private void setTitle(String text) {
        try {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // Texts of 9 or more characters are cut to the first 7 plus "...", so "Download
            // Center" (15 characters) shows as "Downloa..."; 8 or fewer show whole.
            if (text.length() >= 9) {
                if (this.titleView != null) {
                    this.titleView.setText(text.substring(0, 7) + "...");
                }
            } else {
                if (this.titleView != null) {
                    this.titleView.setText(text);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getLoadUrl() {
        return this.loadUrl;
    }

    public String getSlotId() {
        return this.slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getData() {
        return this.data;
    }

    public String getTuiaId() {
        return this.tuiaId;
    }

    public void setTuiaId(String tuiaId) {
        this.tuiaId = tuiaId;
    }

    public FoxPackageBaen getPackageBaen() {
        return this.foxPackageBaen;
    }

    public void setPackageBaen(FoxPackageBaen foxPackageBaen) {
        this.foxPackageBaen = foxPackageBaen;
    }

    public boolean isShowDownloadBar() {
        return this.isShowDownloadBar;
    }

    public void setShowDownloadBar(boolean isShowDownloadBar) {
        this.isShowDownloadBar = isShowDownloadBar;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setOnBackClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void sendMessage(int msgId, String msgData) {
        if (this.webView != null) {
            // The data goes through JSONObject.quote so quotes and backslashes stay inside a
            // string literal; for example (2, "ok") runs sdkPlayVideoCallBack(2,"ok") in the page.
            this.webView.loadUrl("javascript:sdkPlayVideoCallBack(" + msgId + "," + JSONObject.quote(msgData) + ")");
        }
    }

    public void loadUrl(String url, String slotId, int from) {
        try {
            // The slot id is stored before the empty check, so it is kept even when no URL is
            // loaded; the web view turns visible only after a load starts.
            this.slotId = slotId;
            if (TextUtils.isEmpty(url)) {
                return;
            }
            this.webView.loadUrl(url);
            this.webView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean canGoBack() {
        try {
            // After destroy nulls the web view this throws a NullPointerException, which is caught
            // so callers get false and the host closes instead of crashing.
            return this.webView.canGoBack();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean canGoForward() {
        try {
            return this.webView.canGoForward();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void goBack() {
        try {
            // Like canGoBack, a destroyed web view only prints the exception here.
            this.webView.goBack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public WebView getWebView() {
        return this.webView;
    }

    public void hideBrowserController() {
        if (this.browserController != null) {
            this.browserController.setVisibility(View.GONE);
        }
    }

    public void setNewBackgroundColor(int color) {
        if (this.webView != null) {
            this.webView.setBackgroundColor(color);
        }
    }

    public void showBrowserController() {
        if (this.browserController != null) {
            this.browserController.setVisibility(View.VISIBLE);
        }
    }

    public void setWebDownloadListener(WebDownloadListener webDownloadListener) {
        this.webDownloadListener = webDownloadListener;
    }

    public void destroy() {
        if (this.jsBridge != null) {
            // The bridge's receiver is unregistered first; H5Helper.release runs only if a web
            // view existed, and nulling it makes later web calls fall into their catch blocks.
            this.jsBridge.unregisterReceiver();
        }
        if (this.webView != null) {
            this.webView.remove();
            this.webView = null;
            H5Helper.release();
        }
    }

    public void initView(Context context) {
        try {
            // Views are added in order controller, progress bar, web view; the web view is
            // anchored below the view with id ll_browser_controller, and a failure to add that
            // rule is ignored.
            this.browserController = View.inflate(context, R.layout.fox_browser_controller, null);
            this.backBtn = this.browserController.findViewById(R.id.browser_controller_back);
            this.closeBtn = this.browserController.findViewById(R.id.browser_controller_close);
            this.titleView = this.browserController.findViewById(R.id.browser_controller_title);
            this.backBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FoxBrowserLayout.this.canGoBack()) {
                        FoxBrowserLayout.this.goBack();
                    } else if (FoxBrowserLayout.this.onClickListener != null) {
                        FoxBrowserLayout.this.onClickListener.onClick(view);
                    }
                }
            });
            if (this.closeBtn != null) {
                // Close visibility comes from the SDK config JSON saved under "tuia_sdk_config";
                // when parsing yields null or the config does not allow closing, the button is
                // hidden.
                FoxBaseSDKConfigBean.DataBean dataBean = JsonUtils.fromJson(FoxBaseSPUtils.getInstance().getString("tuia_sdk_config", ""), FoxBaseSDKConfigBean.DataBean.class);
                if (dataBean == null || !dataBean.isSupportClose()) {
                    this.closeBtn.setVisibility(View.GONE);
                } else {
                    this.closeBtn.setVisibility(View.VISIBLE);
                }
                this.closeBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Close has an effect only when this layout was built with a FoxActivity
                        // context, since it calls that activity's close.
                        if (FoxBrowserLayout.this.mContext != null && (FoxBrowserLayout.this.mContext instanceof FoxActivity)) {
                            ((FoxActivity) FoxBrowserLayout.this.mContext).close();
                        }
                    }
                });
            }
            addView(this.browserController, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            this.progressBar = (ProgressBar) View.inflate(context, R.layout.fox_progress_horizontal, null);
            this.progressBar.setMax(100);
            this.progressBar.setProgress(0);
            addView(this.progressBar, LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, this.progressBarPx, getResources().getDisplayMetrics()));
            // Tag 1 marks the web view created here; initWebView also wires the bridge and
            // clients.
            initWebView(context, 1);
            addView(this.webView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            try {
                ((RelativeLayout.LayoutParams) this.webView.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.ll_browser_controller);
            } catch (Exception e) {
            }
            // Hidden until loadUrl is given a non-empty URL, so an empty layout shows no blank
            // page.
            this.webView.setVisibility(View.GONE);
            setBackground(getResources().getDrawable(R.color.fox_base_transparent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every constructor goes through here, so mContext is set before the views and the bridge use
     * it.
     */
    public void init(Context context) {
        this.mContext = context;
        initView(context);
    }

    public void addJavascriptInterface() {
        // Page script reaches the bridge as window.TAHandler; "websdk881" is appended to the
        // existing user agent with no separator.
        this.jsBridge = new JsBridge(this.mContext, this.webView);
        this.webView.addJavascriptInterface(this.jsBridge, "TAHandler");
        this.webView.getSettings().setUserAgentString(this.webView.getSettings().getUserAgentString() + "websdk881");
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Web view downloads are only forwarded; without a listener they are dropped.
                if (FoxBrowserLayout.this.webDownloadListener != null) {
                    FoxBrowserLayout.this.webDownloadListener.download(url);
                }
            }
        });
        this.webView.setFoxWebViewClientAndChromeClient(new WebViewClientAndChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                try {
                    if (FoxBrowserLayout.this.progressBar != null) {
                        // 100 or more hides the bar; a lower value shows it with that value out of
                        // the max of 100, for example 40 fills 40 percent.
                        if (newProgress >= 100) {
                            FoxBrowserLayout.this.progressBar.setVisibility(View.GONE);
                        } else {
                            FoxBrowserLayout.this.progressBar.setVisibility(View.VISIBLE);
                            FoxBrowserLayout.this.progressBar.setProgress(newProgress);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url) {
                super.onPageStarted(webView, url);
                // Keeps the most recently started page for getLoadUrl.
                FoxBrowserLayout.this.loadUrl = url;
            }

            @Override
            public void onUrlLoading(WebView webView, String url) {
                FoxBrowserLayout.this.getSdkMsg(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                try {
                    // For http and https on API 26 and above, returning false lets the web view
                    // load the URL itself; on older versions it is loaded explicitly and true is
                    // returned.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            return false;
                        }
                        if (FoxBrowserLayout.this.webView != null) {
                            FoxBrowserLayout.this.webView.loadUrl(url);
                        }
                        return true;
                    }
                    // Other schemes try to open an app; the page is told whether that worked
                    boolean opened = UrlUtils.openUri(FoxSDK.getContext(), Uri.parse(url));
                    // Event 45 records "1" when an app opened the link and "2" when none did, with
                    // the URL and the slot id.
                    TrackUtils.create(45).put("start_result", opened ? "1" : "2").put("land_page_url", url).put("slot_id", FoxBrowserLayout.this.slotId).send();
                    // The javascript: URL calls arouseAppSuccess or arouseAppFail in the current
                    // page, which must define both.
                    webView.loadUrl("JavaScript:" + (opened ? "arouseAppSuccess()" : "arouseAppFail()"));
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any exception the navigation is still cancelled by returning true.
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                if (FoxBrowserLayout.this.progressBar != null) {
                    // Hides the bar on finish even when progress never reported 100.
                    FoxBrowserLayout.this.progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The web view is created only once, but the bridge, download listener and clients are set
     * again on each call, with a new JsBridge replacing the field.
     */
    public void initWebView(Context context, int tag) {
        if (this.webView == null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.webView = new FoxBaseSdkWebView(context);
            this.webView.setLayoutParams(layoutParams);
            this.webView.setTag(tag);
        }
        addJavascriptInterface();
    }

    /**
     * A URL containing the fixed landing address fills the package bean with fixed values. A URL
     * containing /activity/redirect takes its orderId query value as tuiaId and asks for that ad's
     * app info in the background; for example ...?orderId=42 requests BASE_SDK_URL_GG_INFO + "42".
     */
    public void getSdkMsg(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("https://pages.landing.example/render?id=NjExMA")) {
                // Recreated here because resetDownload or a failed request may have set it to
                // null.
                if (this.foxPackageBaen == null) this.foxPackageBaen = new FoxPackageBaen();
                this.foxPackageBaen.setApplicationName("test.apk");
                this.foxPackageBaen.setPackageName("com.example.android.demo");
                this.foxPackageBaen.setStyleControl(1);
            } else if (url.contains("/activity/redirect")) {
                this.tuiaId = UrlUtils.getQueryParameter(url, "orderId");
                // The reply arrives later, so a download started before then uses whatever bean is
                // present at that moment.
                OkGo.get(FoxBaseUrl.BASE_SDK_URL_GG_INFO + this.tuiaId).execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // An error clears the bean, so download falls back to empty values.
                        FoxBrowserLayout.this.foxPackageBaen = null;
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // An empty body leaves the current bean; a parsed body replaces it,
                            // and a parse exception sets it to null.
                            if (response != null && !TextUtils.isEmpty(response.body())) {
                                FoxBrowserLayout.this.foxPackageBaen = JsonUtils.fromJson(response.body(), FoxPackageBaen.class);
                            }
                        } catch (Exception e) {
                            FoxBrowserLayout.this.foxPackageBaen = null;
                        }
                    }
                });
            }
        }
    }

    public class JsBridge extends FoxBaseJsBridge {
        public JsBridge(Context context, WebView webView) {
            super(context, webView);
        }

        @JavascriptInterface
        public void reward(String rewardData) {
            // Each call overwrites the last value; close hands the final one to the listener.
            FoxBrowserLayout.this.data = rewardData;
        }

        @JavascriptInterface
        public void openNewActivity(final String url) {
            if (this.context == null) {
                return;
            }
            MainThread.run(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(url)) {
                        if (url.startsWith("http")) {
                            FoxActivity.launch(FoxSDK.getContext(), url, 0, null, null);
                            return;
                        } else {
                            UrlUtils.openUri(FoxSDK.getContext(), Uri.parse(url));
                            return;
                        }
                    }
                    ToastUtils.show("返回链接为空");
                }
            });
        }

        @JavascriptInterface
        public void back() {
            if (this.context == null) {
                return;
            }
            MainThread.run(new Runnable() {
                @Override
                public void run() {
                    if (JsBridge.this.webView != null) {
                        // Goes back in web history without resetDownload, so the download info set
                        // by the page stays.
                        JsBridge.this.webView.goBack();
                    }
                }
            });
        }

        @JavascriptInterface
        public void close() {
            if (this.context == null) {
                return;
            }
            MainThread.run(new Runnable() {
                @Override
                public void run() {
                    // A FoxActivity that is not finishing closes through its close method so the
                    // listener receives the reward data; otherwise the context is finished as a
                    // plain Activity.
                    if ((JsBridge.this.context instanceof FoxActivity) && !((FoxActivity) JsBridge.this.context).isFinishing()) {
                        ((FoxActivity) JsBridge.this.context).close();
                    } else {
                        ((Activity) JsBridge.this.context).finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void getAppInfo(String json) {
            try {
                // A new H5Helper is created per call with the slot id current at that moment.
                H5Helper.create(this.context, this.webView, FoxBrowserLayout.this.slotId).getAppInfo(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void dealH5Download(String json) {
            try {
                // The page's JSON describes the download action that H5Helper carries out.
                H5Helper.create(this.context, this.webView, FoxBrowserLayout.this.slotId).dealDownload(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void toOpenApp() {
            try {
                // Runs H5Helper's default action, the same one toInstallApp uses.
                H5Helper.create(this.context, this.webView, FoxBrowserLayout.this.slotId).dealDownload(H5Helper.getDefaultAction());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void toInstallApp() {
            try {
                // Shares its action with toOpenApp, so both calls lead to the same download
                // handling.
                H5Helper.create(this.context, this.webView, FoxBrowserLayout.this.slotId).dealDownload(H5Helper.getDefaultAction());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
