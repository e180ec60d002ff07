/*
 * Shows an ad's landing page in an embedded browser inside a full-window activity. launch() stores
 * a callback under a new static id and starts the activity with only that id in the Intent.
 * onCreate looks the callback up, copies the ad fields onto the instance, puts a FoxBrowserLayout
 * into rl_fox and loads the bid's durl. It then tells the listener the ad was opened and clicked
 * and sends bid reports with redirectFrom 0 and 1. The back key steps back through the page
 * history instead of closing, and onDestroy drops the map entry, cancels downloads and tears the
 * browser down.
 */
package com.bravavik.tuia.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.liulishuo.okdownload.OkDownload;
import com.bravavik.android.R;
import com.bravavik.android.adx.base.FoxADXADBean;
import com.bravavik.android.adx.response.Bid;
import com.bravavik.android.adx.response.BidAdm;
import com.bravavik.android.base.FoxBaseActivity;
import com.bravavik.android.base.download.IntegrateH5DownloadManager;
import com.bravavik.android.base.util.PriceUtils;
import com.bravavik.android.base.util.UrlUtils;
import com.bravavik.android.data.AdxReporter;
import com.bravavik.tuia.TuiaNativeAd;

import java.util.HashMap;

/**
 * Shows the bid's durl in an embedded browser as a full-window ad; opening it counts as a click.
 */
public class FoxTabScreenH5Activity extends FoxBaseActivity {

    private static final String TAG = "FoxTabScreenH5Activity";

    /**
     * Set only by the launch callback and cleared at the start of onDestroy's teardown, so
     * callbacks reach the caller only while this instance is alive.
     */
    private ActivityListener activityListener;
    private int slotId;
    private String userId;
    private TuiaNativeAd nativeAd;
    private FoxADXADBean foxADXADBean;
    private Bid bid;
    private BidAdm bidAdm;
    private RelativeLayout rl_fox;
    private FoxBrowserLayout mCommonWebBrowserLayout;
    private int from;

    /**
     * Same id-to-callback hand-off as FoxTabScreenEoxActivity: only the int id is carried in the
     * Intent.
     */
    public static void launch(Context context, final TuiaNativeAd nativeAd, final ActivityListener activityListener) {
        // This counter and map are separate from FoxTabScreenEoxActivity's, so the two activities
        // can hand out the same id without clashing.
        launchId++;
        launchActivityCallbackMap.put(launchId, new LaunchCallback() {
            @Override
            public void success(FoxTabScreenH5Activity activity) {
                activity.nativeAd = nativeAd;
                activity.activityListener = activityListener;
                activity.foxADXADBean = nativeAd.foxADXADBean;
                activity.bid = nativeAd.bid;
                activity.bidAdm = nativeAd.bidAdm;
                activity.slotId = nativeAd.slotId;
                activity.userId = nativeAd.userId;
            }
        });

        Intent intent = new Intent(context, FoxTabScreenH5Activity.class);
        intent.putExtra("launchId", launchId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Static, so each entry holds its nativeAd and listener until a finishing instance removes it
     * in onDestroy.
     */
    private static HashMap<Integer, LaunchCallback> launchActivityCallbackMap = new HashMap<>();
    private static int launchId = 0;

    private interface LaunchCallback {
        void success(FoxTabScreenH5Activity activity);
    }


    public interface ActivityListener {

        void onOpened(FoxTabScreenH5Activity activity);

        void onClosed(FoxTabScreenH5Activity activity);

        void onClicked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);

        if (getIntent() != null) {
            // The default 0 never matches an entry, because ids are incremented before they are
            // stored and so start at 1.
            int launchId = getIntent().getIntExtra("launchId", 0);
            LaunchCallback launchCallback = launchActivityCallbackMap.get(launchId);
            if (launchCallback == null) {
                finish();
                return;
            }
            // Runs before setContentView; the callback only sets fields and touches no views.
            launchCallback.success(this);
        }
        setContentView(R.layout.fox_dialog_tab_screen_h5_container);

        rl_fox = findViewById(R.id.rl_fox);
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A fresh instance always has a null field here, so each instance builds one browser
        // layout.
        if (mCommonWebBrowserLayout == null) {
            mCommonWebBrowserLayout = new FoxBrowserLayout(this);
            // 0x66 alpha is 102/255, about 40% translucent black.
            mCommonWebBrowserLayout.setNewBackgroundColor(Color.parseColor("#66000000"));
            mCommonWebBrowserLayout.hideBrowserController();
        }

        // Clearing first leaves the browser layout as the only child of rl_fox.
        rl_fox.removeAllViews();
        rl_fox.addView(mCommonWebBrowserLayout);
        // With an empty durl nothing loads, and no open, click or bid reports are sent.
        if (!TextUtils.isEmpty(bid.getDurl())) {
            // slotId is passed as its decimal string, e.g. 42 becomes "42".
            mCommonWebBrowserLayout.loadUrl(bid.getDurl(), slotId + "", 0);
            if (activityListener != null) {
                activityListener.onOpened(this);
                activityListener.onClicked();
            }
            // Both responses go out together because showing the page is itself the click.
            doResponse(0);
            doResponse(1);

        }
    }

    @Override
    public void finish() {
        // Reached from the close button and from the early finish in onCreate, where the listener
        // is still null.
        if (activityListener != null) {
            activityListener.onClosed(this);
        }
        super.finish();
    }


    /**
     * With no page history this does nothing, so the back key never closes the activity; only the
     * close button does.
     */
    public void back() {
        // 防护下空指针的问题
        if (null != mCommonWebBrowserLayout && mCommonWebBrowserLayout.canGoBack()) {
            mCommonWebBrowserLayout.goBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //拦截返回键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes every back key event here, so the default back handling
            // never runs.
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // The entry is removed only when finishing, so a recreated instance with the same Intent
        // can still find its callback.
        if (isFinishing()) {
            launchActivityCallbackMap.remove(getIntent().getIntExtra("launchId", 0));
        }
        // Any exception during teardown is swallowed, so super.onDestroy is still reached.
        try {
            activityListener = null;
            IntegrateH5DownloadManager.getInstance().webviewDestroy();
            // The page's own download tasks are cancelled before the browser layout is destroyed
            // and detached.
            if (mCommonWebBrowserLayout != null && mCommonWebBrowserLayout.downloadTask2 != null) {
                mCommonWebBrowserLayout.downloadTask2.cancel();
            }
            if (mCommonWebBrowserLayout != null && mCommonWebBrowserLayout.downloadTask1 != null) {
                mCommonWebBrowserLayout.downloadTask1.cancel();
            }

            if (mCommonWebBrowserLayout != null) {
                mCommonWebBrowserLayout.destroy();
            }
            if (rl_fox != null) {
                rl_fox.removeAllViews();
            }

            // This cancels every task on the shared OkDownload dispatcher, not only this page's.
            OkDownload.with().downloadDispatcher().cancelAll();
            UrlUtils.report(this, "1");
            System.gc();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Writes the bean's price into the bid as the win price when a bean exists, then reports the
     * bid URL. onCreate calls it with 0 and then 1.
     */
    private void doResponse(int redirectFrom) {
        if (foxADXADBean != null) {
            PriceUtils.applyWinPrice(foxADXADBean.getPrice(), bid);
        }
        AdxReporter.reportBidUrl(slotId, redirectFrom, bid, null);

    }


}
