package com.ly.plugins.aa.gromore;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.GMAdListener;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd;
import com.ly.plugins.aa.GromoreSdkLogger;
import com.ly.sdkplugin.ads.AdConstant;
import com.ly.sdkplugin.ads.BaseAdpter;

/**
 * Wraps one loaded GMFullVideoAd, which shows itself on an Activity.
 */
public class InterstitialVideoAd extends BaseAdpter {

    public GMFullVideoAd sdkFullVideoAd;

    InterstitialVideoAd(GMFullVideoAd ad) {
        this.sdkFullVideoAd = ad;
        // Set in the constructor, so show, click, close and show-fail events reach the base
        // adapter for this wrapper's whole lifetime.
        sdkFullVideoAd.setAdListener(new GMAdListener() {
            @Override
            public void onAdShow() {
                GromoreSdkLogger.d("InterstitialVideoAd onAdShow");
                InterstitialVideoAd.this.onShowSuccess();
            }

            @Override
            public void onAdClicked() {
                GromoreSdkLogger.d("InterstitialVideoAd onAdClicked");
                InterstitialVideoAd.this.onClicked();
            }

            @Override
            public void onAdClosed() {
                GromoreSdkLogger.d("InterstitialVideoAd onAdClosed");
                InterstitialVideoAd.this.onClosed();
            }

            @Override
            public void onAdShowFail(AdError adError) {
                GromoreSdkLogger.d("InterstitialVideoAd onAdShowFail: code = " + adError.code + ", message = " + adError.message);
                com.ly.sdkplugin.ads.AdError error = AdConstant.AdShowError;
                error.setSdkCode(adError.code);
                error.setSdkMsg(adError.message);
                InterstitialVideoAd.this.onShowFailed(error);
            }
        });
    }

    @Override
    public boolean isValid() {
        return sdkFullVideoAd.isReady();
    }

    @Override
    public void show(Activity activity) {
        sdkFullVideoAd.showAd(activity);
    }

    @Override
    public void destroy() {
        sdkFullVideoAd.destroy();
    }

    @Override
    public int getPreEcpm() {
        // As in BannerAd: the price string cut toward zero, 0 when it does not parse.
        try {
            return (int) Double.parseDouble(sdkFullVideoAd.getPreEcpm());
        } catch (Throwable e) {
            // 无法解析时返回 0
        }
        return 0;
    }
}
