/*
 * Requests a full-screen interstitial for a placement and reports it only after the SDK has cached
 * it. The SDK object is built from an Activity, so a non-Activity context is replaced by the
 * placeholder activity. That same substituted context decides the requested orientation. The slot
 * also carries the user id and default GDT and Baidu option sets. The plain load callback only
 * logs readiness. The cached callback wraps the ad in InterstitialFullAd and calls onLoadSuccess,
 * and a failure copies the SDK code and message onto the load-error constant.
 */
package com.ly.plugins.aa.gromore;

import android.app.Activity;
import android.content.Context;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;
import com.ly.plugins.aa.GromoreSdkLogger;
import com.ly.sdkplugin.ads.AdConstant;
import com.ly.sdkplugin.ads.AdReqParam;
import com.ly.sdkplugin.ads.BaseAdLoader;

public class InterstitialFullAdLoader extends BaseAdLoader {

    public static final String SdkPlacementType = "interstitialFull";

    @Override
    public void loadAd(final Context context, int count, AdReqParam bean) {
        GromoreSdkLogger.d("InterstitialVideoAd start load: count = " + count);
        Context newContext = context;
        if (!(context instanceof Activity)) {
            newContext = getOwnSdk().getInitFackActivity();
        }
        final GMInterstitialFullAd sdkInterstitialAd = new GMInterstitialFullAd((Activity) newContext, bean.getPlacementId());

        // Orientation is computed from newContext rather than the caller's context. If the caller
        // passed a non-Activity context, the placeholder activity's orientation therefore decides
        // the value.
        GMAdSlotInterstitialFull slotBuilder = new GMAdSlotInterstitialFull.Builder()
                .setMuted(false)
                .setUserID(getSdkSystem().getUserId())//用户id
                .setOrientation(getSdkSystem().isScreenLandScape(newContext) ? 2 : 1) //期望视频的播放方向：2 横屏，1 竖屏
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setBidNotify(true)
                .build();

        // 加载广告资源
        sdkInterstitialAd.loadAd(slotBuilder, new GMInterstitialFullAdLoadCallback() {
            @Override
            public void onInterstitialFullAdLoad() {
                // Loading alone is not reported as success; only the cached callback below calls
                // onLoadSuccess.
                GromoreSdkLogger.d("InterstitialFullAd onInterstitialFullAdLoad: isReady = " + sdkInterstitialAd.isReady());
            }

            @Override
            public void onInterstitialFullCached() {
                GromoreSdkLogger.d("InterstitialFullAd onInterstitialFullAdLoad: isReady = " + sdkInterstitialAd.isReady());
                // Success is tied to caching, so the wrapper receives an ad the SDK has finished
                // caching.
                InterstitialFullAd ad = new InterstitialFullAd(sdkInterstitialAd);
                onLoadSuccess(ad);
            }

            @Override
            public void onInterstitialFullLoadFail(AdError adError) {
                GromoreSdkLogger.d("InterstitialFullAd onLoadFail: code = " + adError.code + ", message = " + adError.message);
                // The SDK's code and message are copied onto the load-error object before it is
                // passed on.
                com.ly.sdkplugin.ads.AdError error = AdConstant.AdLoadError;
                error.setSdkCode(adError.code);
                error.setSdkMsg(adError.message);
                onLoadFail(error);
            }
        });
    }

    @Override
    public int getAdType() {
        return 3;
    }
}
