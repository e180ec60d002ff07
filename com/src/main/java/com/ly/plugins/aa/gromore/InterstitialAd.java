package com.ly.plugins.aa.gromore;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.GMAdListener;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd;
import com.ly.plugins.aa.GromoreSdkLogger;
import com.ly.sdkplugin.ads.AdConstant;
import com.ly.sdkplugin.ads.BaseAdpter;

/**
 * Wraps one loaded GMInterstitialAd, which shows itself on an Activity.
 */
public class InterstitialAd extends BaseAdpter {

    public GMInterstitialAd sdkInterstitialAd;

    InterstitialAd(GMInterstitialAd ad) {
        this.sdkInterstitialAd = ad;
        // Set in the constructor, so show, click, close and show-fail events reach the base
        // adapter for this wrapper's whole lifetime.
        sdkInterstitialAd.setAdListener(new GMAdListener() {
            @Override
            public void onAdShow() {
                GromoreSdkLogger.d("InterstitialAd onAdShow");
                InterstitialAd.this.onShowSuccess();
            }

            @Override
            public void onAdClicked() {
                GromoreSdkLogger.d("InterstitialAd onAdClicked");
                InterstitialAd.this.onClicked();
            }

            @Override
            public void onAdClosed() {
                GromoreSdkLogger.d("InterstitialAd onAdClosed");
                InterstitialAd.this.onClosed();
            }

            @Override
            public void onAdShowFail(AdError adError) {
                GromoreSdkLogger.d("InterstitialAd onAdShowFail: code = " + adError.code + ", message = " + adError.message);
                com.ly.sdkplugin.ads.AdError error = AdConstant.AdShowError;
                error.setSdkCode(adError.code);
                error.setSdkMsg(adError.message);
                InterstitialAd.this.onShowFailed(error);
            }
        });
    }

    @Override
    public boolean isValid() {
        return sdkInterstitialAd.isReady();
    }

    @Override
    public void show(Activity activity) {
        sdkInterstitialAd.showAd(activity);
    }

    @Override
    public void destroy() {
        sdkInterstitialAd.destroy();
    }

    @Override
    public int getPreEcpm() {
        // As in BannerAd: the price string cut toward zero, 0 when it does not parse.
        try {
            return (int) Double.parseDouble(sdkInterstitialAd.getPreEcpm());
        } catch (Throwable e) {
            // 无法解析时返回 0
        }
        return 0;
    }
}
