/*
 * Shows a web page for an ad slot in a full-screen FoxBrowserLayout and turns page downloads into
 * a download dialog. A listener cannot travel in an Intent, so each static launch stores a
 * callback in a static map under a fresh integer id and sends only that id. onCreate looks the
 * callback up to copy url, from, slotId and listener into the new instance before building the
 * layout. Back keys, the layout's back listener and the page all end in goBack or close, and close
 * hands the page's reward data to the listener before finishing.
 */
package com.bravavik.tuia.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.liulishuo.okdownload.OkDownload;
import com.bravavik.android.R;
import com.bravavik.android.base.data.FoxBaseNewDownloadBean;
import com.bravavik.android.base.download.IntegrateH5DownloadManager;
import com.bravavik.android.base.util.UrlUtils;
import com.bravavik.android.download.DownloadDialog;
import com.bravavik.android.util.ClickUtils;

import java.util.HashMap;

public class FoxActivity extends AppCompatActivity {
    /**
     * Shared by all launches and incremented before each use, so the first id is 1 and 0, the
     * getIntExtra default, matches no stored entry.
     */
    private static int launchId;
    /**
     * Entries are removed only in onDestroy when finishing, so an activity recreated after a
     * configuration change still finds its callback; after process death the map is empty and
     * onCreate finishes.
     */
    private static HashMap<Integer, LaunchCallback> launchActivityCallbackMap = new HashMap<>();
    public ActivityListener activityListener;
    public FoxBrowserLayout browserLayout;
    /**
     * Stays -1 unless a launch callback sets it; it is only passed on to loadUrl.
     */
    public int from = -1;
    public RelativeLayout rootView;
    public String slotId = "";
    public String url = null;
    /**
     * Read once in onCreate to show or hide the controller bar; nothing in this class sets it to
     * false.
     */
    public boolean showTopBar = true;

    public interface ActivityListener {
        void onClosed(FoxActivity foxActivity, String data);

        void onOpened(FoxActivity foxActivity);
    }

    private interface LaunchCallback {
        void success(FoxActivity foxActivity);
    }

    /**
     * The numeric slot id becomes its decimal text, for example 123 becomes "123".
     */
    public static void launch(Context context, String url, int from, int slotId, ActivityListener activityListener) {
        launch(context, url, from, slotId + "", activityListener);
    }

    public static void launch(Context context, final String url, final int from, final String slotId, final ActivityListener activityListener) {
        launchId++;
        // The launch parameters are handed to the new activity through this callback in onCreate
        launchActivityCallbackMap.put(launchId, new LaunchCallback() {
            @Override
            public void success(FoxActivity foxActivity) {
                foxActivity.url = url;
                foxActivity.from = from;
                foxActivity.slotId = slotId;
                foxActivity.activityListener = activityListener;
            }
        });
        Intent intent = new Intent(context, FoxActivity.class);
        intent.putExtra("launchId", launchId);
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application context used
        // by the page bridge, start this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getIntent() != null) {
            // A missing extra reads as 0, which no launch uses, so such an intent finishes at once
            // without building any view.
            LaunchCallback launchCallback = launchActivityCallbackMap.get(getIntent().getIntExtra("launchId", 0));
            if (launchCallback == null) {
                finish();
                return;
            }
            launchCallback.success(this);
        }
        setContentView(R.layout.fox_activity_in_sdk);
        this.rootView = findViewById(R.id.rl_fox);
        this.browserLayout = new FoxBrowserLayout(this);
        this.rootView.addView(this.browserLayout);
        // An empty slot id, the field default, skips both setting it on the layout and the report.
        if (!TextUtils.isEmpty(this.slotId)) {
            this.browserLayout.setSlotId(this.slotId);
            UrlUtils.report(1, this.slotId, null);
        }
        if (!TextUtils.isEmpty(this.url)) {
            this.browserLayout.loadUrl(this.url, this.slotId, this.from);
        }
        if (!this.showTopBar) {
            this.browserLayout.hideBrowserController();
        } else {
            this.browserLayout.showBrowserController();
        }
        // The layout calls this only when its back button finds no web history, so this path
        // normally ends in close and onClosed.
        this.browserLayout.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FoxActivity.this.resetDownload();
                if (FoxActivity.this.browserLayout != null) {
                    if (FoxActivity.this.browserLayout.canGoBack()) {
                        FoxActivity.this.browserLayout.goBack();
                        return;
                    } else {
                        FoxActivity.this.close();
                        return;
                    }
                }
                FoxActivity.this.finish();
            }
        });
        this.browserLayout.setWebDownloadListener(new FoxBrowserLayout.WebDownloadListener() {
            @Override
            public void download(String url) {
                FoxActivity.this.download(url);
            }
        });
        // onOpened fires only after the layout, URL and listeners are in place.
        if (this.activityListener != null) {
            this.activityListener.onOpened(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Non-back keys keep default handling; back is consumed so web history and the listener
        // are handled before the activity finishes.
        if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        goBack();
        return true;
    }

    @Override
    public void onDestroy() {
        if (isFinishing()) {
            launchActivityCallbackMap.remove(getIntent().getIntExtra("launchId", 0));
        }
        try {
            // Downloads are cancelled and the web view destroyed before views are removed; the
            // catch lets super.onDestroy still run. cancelAll stops every task in the shared
            // OkDownload dispatcher, not only this page's.
            IntegrateH5DownloadManager.getInstance().webviewDestroy();
            if (this.browserLayout != null && this.browserLayout.downloadTask2 != null) {
                this.browserLayout.downloadTask2.cancel();
            }
            if (this.browserLayout != null && this.browserLayout.downloadTask1 != null) {
                this.browserLayout.downloadTask1.cancel();
            }
            if (this.browserLayout != null) {
                this.browserLayout.destroy();
            }
            if (this.rootView != null) {
                this.rootView.removeAllViews();
            }
            OkDownload.with().downloadDispatcher().cancelAll();
            UrlUtils.report(this, "1");
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Clears what the page set for downloads before each back navigation, so an older page's
     * package info is not reused; download then falls back to empty values.
     */
    public void resetDownload() {
        if (this.browserLayout != null) {
            this.browserLayout.setShowDownloadBar(true);
            this.browserLayout.setPackageBaen(null);
            this.browserLayout.setDownloadUrl(null);
        }
    }

    public void close() {
        // data is whatever the page last passed to the bridge's reward method, or null if it never
        // called it.
        String data = this.browserLayout != null ? this.browserLayout.getData() : null;
        if (this.activityListener != null) {
            this.activityListener.onClosed(this, data);
            // Clearing the listener means a second close, such as a page close followed by a back
            // press, only finishes and does not report twice.
            this.activityListener = null;
        }
        finish();
    }

    public void sendMessage(int msgId, String msgData) {
        if (this.browserLayout != null) {
            this.browserLayout.sendMessage(msgId, msgData);
        }
    }

    public void goBack() {
        resetDownload();
        if (this.browserLayout != null) {
            if (this.browserLayout.canGoBack()) {
                this.browserLayout.goBack();
                return;
            } else {
                close();
                return;
            }
        }
        finish();
    }

    /**
     * Ignored while finishing or on a fast repeat click; the bean carries the page's package info
     * when known and is shown in a DownloadDialog tagged "a".
     */
    public final void download(String url) {
        try {
            if (isFinishing() || ClickUtils.isFastClick()) {
                return;
            }
            FoxBaseNewDownloadBean foxBaseNewDownloadBean = new FoxBaseNewDownloadBean();
            foxBaseNewDownloadBean.setUrl(url);
            if (this.browserLayout != null && this.browserLayout.getPackageBaen() != null) {
                foxBaseNewDownloadBean.setPackageName(this.browserLayout.getPackageBaen().getPackageName());
                foxBaseNewDownloadBean.setApplicationName(this.browserLayout.getPackageBaen().getApplicationName());
                foxBaseNewDownloadBean.setAppIconUri(this.browserLayout.getPackageBaen().getAppIconUri());
                foxBaseNewDownloadBean.setTuiaId(this.browserLayout.getTuiaId());
                foxBaseNewDownloadBean.setStyleControl(this.browserLayout.getPackageBaen().getStyleControl());
                foxBaseNewDownloadBean.setSlotId(this.slotId);
                foxBaseNewDownloadBean.setTitle(this.browserLayout.getPackageBaen().getTitle());
                foxBaseNewDownloadBean.setDesc(this.browserLayout.getPackageBaen().getDesc());
            } else {
                // Package info is null after resetDownload or a failed or unparsable info request;
                // empty strings and style 1 are used then.
                foxBaseNewDownloadBean.setPackageName("");
                foxBaseNewDownloadBean.setApplicationName("");
                foxBaseNewDownloadBean.setAppIconUri("");
                foxBaseNewDownloadBean.setTuiaId("");
                foxBaseNewDownloadBean.setTitle("");
                foxBaseNewDownloadBean.setDesc("");
                foxBaseNewDownloadBean.setStyleControl(1);
                foxBaseNewDownloadBean.setSlotId(this.slotId);
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", foxBaseNewDownloadBean);
            DownloadDialog.newInstance(bundle).showDialog(getSupportFragmentManager(), "a");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
