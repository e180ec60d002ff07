/*
 * Requests an interstitial for a placement and reports it to the loader base class. The SDK ad is
 * built from an Activity, so a non-Activity context is swapped for the SDK's placeholder activity.
 * The slot takes the requested size as given, plays audio unmuted at half volume, and uses default
 * Baidu and GDT option sets. Success is reported as soon as onInterstitialLoad fires, with the SDK
 * ad wrapped in InterstitialAd. A failure copies the SDK code and message onto the load-error
 * constant before onLoadFail.
 */
package com.ly.plugins.aa.gromore;

import android.app.Activity;
import android.content.Context;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;
import com.ly.plugins.aa.GromoreSdkLogger;
import com.ly.sdkplugin.ads.AdConstant;
import com.ly.sdkplugin.ads.AdReqParam;
import com.ly.sdkplugin.ads.BaseAdLoader;

public class InterstitialAdLoader extends BaseAdLoader {

    public static final String SdkPlacementType = "interstitial";

    @Override
    public void loadAd(final Context context, int count, AdReqParam bean) {
        GromoreSdkLogger.d("InterstitialAd start load: count = " + count);
        Context newContext = context;
        if (!(context instanceof Activity)) {
            newContext = getOwnSdk().getInitFackActivity();
        }
        final GMInterstitialAd sdkInterstitialAd = new GMInterstitialAd((Activity) newContext, bean.getPlacementId());

        // Width and height are used exactly as they arrive; unlike the banner loader, no px-to-dp
        // conversion is applied.
        int reqWidth = bean.getReqWidth();
        int reqHeight = bean.getReqHeight();
        GMAdSlotInterstitial slot = new GMAdSlotInterstitial.Builder()
                .setImageAdSize(reqWidth, reqHeight)
                .setMuted(false)
                .setVolume(0.5f)
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setBidNotify(true)
                .build();

        // 加载广告资源
        sdkInterstitialAd.loadAd(slot, new GMInterstitialAdLoadCallback() {
            @Override
            public void onInterstitialLoad() {
                // Success does not depend on isReady(); its value is only written to the log.
                GromoreSdkLogger.d("InterstitialAd onInterstitialLoad: isReady = " + sdkInterstitialAd.isReady());
                InterstitialAd ad = new InterstitialAd(sdkInterstitialAd);
                onLoadSuccess(ad);
            }

            @Override
            public void onInterstitialLoadFail(AdError adError) {
                GromoreSdkLogger.d("InterstitialAd onLoadFail: code = " + adError.code + ", message = " + adError.message);
                // The SDK error fields are copied onto the load-error object before it is
                // reported.
                com.ly.sdkplugin.ads.AdError error = AdConstant.AdLoadError;
                error.setSdkCode(adError.code);
                error.setSdkMsg(adError.message);
                onLoadFail(error);
            }
        });
    }

    @Override
    public int getAdType() {
        // This type code is shared with the full-screen and video interstitial loaders.
        return 3;
    }
}
