/*
 * Adapts one loaded GroMore full-screen interstitial ad to the core's BaseAdpter. The constructor
 * installs a listener that turns the SDK's show, click, close and show-fail callbacks into the
 * base class's onShowSuccess, onClicked, onClosed and onShowFailed. isValid, show, destroy and
 * getPreEcpm pass straight through to the wrapped SDK ad, and the wrapper keeps no state of its
 * own.
 */
package com.ly.plugins.aa.gromore;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.GMAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.ly.plugins.aa.GromoreSdkLogger;
import com.ly.sdkplugin.ads.AdConstant;
import com.ly.sdkplugin.ads.BaseAdpter;

/**
 * Wraps one loaded GMInterstitialFullAd, which shows itself on an Activity.
 */
public class InterstitialFullAd extends BaseAdpter {

    /**
     * The wrapped SDK ad. The constructor calls setAdListener on it at once, so passing null fails
     * with a NullPointerException.
     */
    public GMInterstitialFullAd sdkInterstitialFullAd;

    /**
     * Package-private, so only code in this package can create wrappers.
     */
    InterstitialFullAd(GMInterstitialFullAd ad) {
        this.sdkInterstitialFullAd = ad;
        // Set in the constructor, so show, click, close and show-fail events reach the base
        // adapter for this wrapper's whole lifetime.
        sdkInterstitialFullAd.setAdListener(new GMAdListener() {
            @Override
            public void onAdShow() {
                GromoreSdkLogger.d("InterstitialFullAd onAdShow");
                InterstitialFullAd.this.onShowSuccess();
            }

            @Override
            public void onAdClicked() {
                GromoreSdkLogger.d("InterstitialFullAd onAdClicked");
                InterstitialFullAd.this.onClicked();
            }

            @Override
            public void onAdClosed() {
                GromoreSdkLogger.d("InterstitialFullAd onAdClosed");
                InterstitialFullAd.this.onClosed();
            }

            @Override
            public void onAdShowFail(AdError adError) {
                GromoreSdkLogger.d("InterstitialFullAd onAdShowFail: code = " + adError.code + ", message = " + adError.message);
                // The core's show error takes the SDK's code and message, so the host sees why
                // GroMore failed and not only that the show failed.
                com.ly.sdkplugin.ads.AdError error = AdConstant.AdShowError;
                error.setSdkCode(adError.code);
                error.setSdkMsg(adError.message);
                InterstitialFullAd.this.onShowFailed(error);
            }
        });
    }

    @Override
    public boolean isValid() {
        // Readiness is exactly what the SDK reports.
        return sdkInterstitialFullAd.isReady();
    }

    @Override
    public void show(Activity activity) {
        // The outcome of the show arrives later through the constructor's listener, not as a
        // result of this call.
        sdkInterstitialFullAd.showAd(activity);
    }

    @Override
    public void destroy() {
        sdkInterstitialFullAd.destroy();
    }

    @Override
    public int getPreEcpm() {
        // As in BannerAd: the price string cut toward zero, 0 when it does not parse.
        try {
            return (int) Double.parseDouble(sdkInterstitialFullAd.getPreEcpm());
        } catch (Throwable e) {
            // 无法解析时返回 0
        }
        return 0;
    }
}
