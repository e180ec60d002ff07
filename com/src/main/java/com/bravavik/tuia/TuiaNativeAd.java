/*
 * Holds one bid response (Bid plus BidAdm) together with the request bean that produced it, and
 * exposes its content, price and tracking calls. The constructor copies the bid and creative back
 * into the bean so the reporting calls here all report against the same bean. Clicks either start
 * an APK download or open FoxActivity; while that activity is open its reference is kept so
 * sendMessage can reach it, and activity open and close events go to the optional AdListener.
 * preLoadVideo caches the creative's video before the ad counts as ready, and setWinPrice should
 * run before doResponseExposure so the stored price is applied.
 */
package com.bravavik.tuia;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bravavik.android.FoxSDK;
import com.bravavik.android.adx.base.FoxADXADBean;
import com.bravavik.android.adx.preload.manager.PreloadManager;
import com.bravavik.android.adx.preload.manager.PreloadTask;
import com.bravavik.android.adx.response.Bid;
import com.bravavik.android.adx.response.BidAdm;
import com.bravavik.android.base.util.PriceUtils;
import com.bravavik.android.data.UrlHelper;
import com.bravavik.android.data.AdxReporter;
import com.bravavik.android.data.ApkDownloader;
import com.bravavik.tuia.view.FoxActivity;

import java.util.ArrayList;
import java.util.List;

public class TuiaNativeAd {

    /**
     * Used directly by other classes, for example to read the slot style type.
     */
    public Bid bid;
    public BidAdm bidAdm;
    public int slotId;
    public String userId;
    public List<String> imageUrlList;
    public int adType;
    public AdListener adListener;
    public FoxActivity foxActivity;

    /**
     * Must not be null: the constructor reads the slot id, user id and type from it straight away.
     */
    public FoxADXADBean foxADXADBean;

    public TuiaNativeAd(FoxADXADBean foxADXADBean, Bid bid, BidAdm bidAdm) {
        this.foxADXADBean = foxADXADBean;
        this.bid = bid;
        this.bidAdm = bidAdm;
        this.slotId = this.foxADXADBean.getAdSlotId();
        this.userId = this.foxADXADBean.getUserId();
        this.adType = this.foxADXADBean.getType();

        this.foxADXADBean.setBid(bid);
        this.foxADXADBean.setBidAdm(bidAdm);
    }

    public int getECPM() {
        // The bid price is returned unchanged as the eCPM.
        return bid.getPrice();
    }

    public boolean isVideo() {
        // True only when the bid's ad type equals 2.
        return bid.getAd_type() == 2;
    }

    public void setWinPrice(String sdkName, int priceLevel) {
        // The win log is sent with the given SDK name and price, and the price is then stored on
        // the bean, where doResponseExposure later reads it.
        AdxReporter.reportWinLog(foxADXADBean, "19", "expose",
                sdkName, priceLevel);
        foxADXADBean.setPrice(priceLevel);
    }

    public void clickAd(Context context) {
        clickAd(context, 0);
    }

    /**
     * A download only starts when the context is an Activity that is not finishing and the target
     * URL points to an APK; any other case opens the landing page in FoxActivity.
     */
    public void clickAd(Context context, int clickArea) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing() && isDownloadApp()) {
                // The raw bid URL is used here, while the landing-page path below uses the
                // formatted one from getDurl.
                ApkDownloader.startDownload(activity, bid.getDurl(), 1, "", null);
                return;
            }
        }

        FoxActivity.launch(context, getDurl(), clickArea, slotId, new FoxActivity.ActivityListener() {
            @Override
            public void onOpened(FoxActivity activity) {
                // Stored so sendMessage can reach the open activity; cleared again when it closes.
                foxActivity = activity;
                if (adListener != null) {
                    adListener.onAdActivityOpened(activity);
                }
            }

            @Override
            public void onClosed(FoxActivity activity, String downloadUrl) {
                foxActivity = null;
                if (adListener != null) {
                    adListener.onAdActivityClosed(activity, downloadUrl);
                }
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Drops only the listener and the activity reference; the bid and bean stay usable.
     */
    public void destroy() {
        adListener = null;
        foxActivity = null;
    }

    public String getTitle() {
        return bidAdm.getTitle();
    }

    public String getDescription() {
        return bidAdm.getContent();
    }

    public String getImageUrl() {
        List<String> imageList = getImageUrlList();
        if (imageList != null && imageList.size() > 0) {
            return imageList.get(0);
        }
        return null;
    }

    /**
     * Built on first call and cached: empty URLs are skipped, and later calls return the same list
     * object.
     */
    public List<String> getImageUrlList() {

        if (imageUrlList == null) {
            imageUrlList = new ArrayList<>();
            String[] images = bidAdm.getImgurl();
            if (images != null && images.length > 0) {
                for (String imageUrl : images) {
                    if (!TextUtils.isEmpty(imageUrl)) {
                        imageUrlList.add(imageUrl);
                    }
                }
            }
        }

        return imageUrlList;
    }

    public String getVideoUrl() {

        return bidAdm.getVideourl();
    }

    public void preLoadVideo(final LoadVideoListener listener) {
        // A missing creative, a missing video URL or a missing bean fails at once, before this
        // method returns.
        if (bidAdm == null || TextUtils.isEmpty(bidAdm.getVideourl()) || foxADXADBean == null) {
            listener.onFail(-1, "preLoadVideo url is null");
        } else {
            PreloadManager.getInstance(FoxSDK.getContext()).addPreloadTask(bidAdm,
                    foxADXADBean.getRequestTid(),
                    0,
                    new PreloadTask.OnPreloadListener() {
                        @Override
                        public void onPreloadSuccess(String url, String tid, int position) {
                            // The preload manager is shared, so a result only counts when both its
                            // URL and tid match this ad's video URL and request tid; any other
                            // result is treated as a failure.
                            if (TextUtils.isEmpty(url)
                                    || !url.equals(bidAdm.getVideourl())
                                    || !foxADXADBean.getRequestTid().equals(tid)) {
                                listener.onFail(-1, "preLoadVideo not match");
                                return;
                            }
                            // The preload success is reported as behavior "6" before the listener
                            // hears of it.
                            AdxReporter.reportAction(foxADXADBean, "6", "expose");
                            listener.onSuccess();
                        }

                        @Override
                        public void onCancel(String url, int pos) {
                            listener.onFail(-1, "preLoadVideo cancel");
                        }

                        @Override
                        public void onPreloadFail(String url, int pos) {
                            listener.onFail(-1, "preLoadVideo fail");
                        }
                    });
        }
    }

    public boolean isDownloadApp() {
        String durl = bid.getDurl();
        return durl != null && durl.contains(".apk");
    }

    public void reportExposure(String behaviorInfo) {
        AdxReporter.reportAction(foxADXADBean, behaviorInfo, "expose");
    }

    public void reportClick(String behaviorInfo) {
        AdxReporter.reportAction(foxADXADBean, behaviorInfo, "click");
    }

    public void doResponseExposure() {
        if (foxADXADBean != null) {
            // Applies the price stored by setWinPrice to the bid before the exposure URL is
            // reported with event 0; clicks below use event 1.
            PriceUtils.applyWinPrice(foxADXADBean.getPrice(), bid);
        }
        AdxReporter.reportBidUrl(slotId, 0, bid, null);
    }

    public void doResponseClick() {
        AdxReporter.reportBidUrl(slotId, 1, bid, null);
    }

    public String getDurl() {
        String durl = bid.getDurl();
        return UrlHelper.formatUrl(durl);
    }

    public void sendMessage(int crType, String url) {
        // Errors from the activity are printed and swallowed, and nothing happens when no activity
        // is open.
        try {
            if (foxActivity != null) {
                foxActivity.sendMessage(crType, url);
            }
        } catch (Exception re) {
            re.printStackTrace();
        }
    }

    public interface AdListener {
        void onAdActivityOpened(Activity activity);

        void onAdActivityClosed(Activity activity, String downloadUrl);

    }

    public interface LoadVideoListener {
        void onSuccess();

        void onFail(int code, String msg);
    }
}
