/*
 * Requests a full-screen video ad for a placement and reports it once the SDK has cached the
 * video. The SDK object needs an Activity, so a non-Activity context is replaced by the
 * placeholder activity. That context is also passed to isScreenLandScape to choose the requested
 * orientation. The slot carries the user id and default GDT and Baidu option sets.
 * onFullVideoAdLoad only logs readiness. onFullVideoCached wraps the ad in InterstitialVideoAd for
 * onLoadSuccess, and a load failure copies the SDK code and message onto the load-error constant.
 */
package com.ly.plugins.aa.gromore;

import android.app.Activity;
import android.content.Context;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;
import com.ly.plugins.aa.GromoreSdkLogger;
import com.ly.sdkplugin.ads.AdConstant;
import com.ly.sdkplugin.ads.AdReqParam;
import com.ly.sdkplugin.ads.BaseAdLoader;

public class InterstitialVideoAdLoader extends BaseAdLoader {

    public static final String SdkPlacementType = "interstitialVideo";

    @Override
    public void loadAd(final Context context, int count, AdReqParam bean) {
        GromoreSdkLogger.d("InterstitialVideoAd start load: count = " + count);
        Context newContext = context;
        if (!(context instanceof Activity)) {
            newContext = getOwnSdk().getInitFackActivity();
        }
        final GMFullVideoAd sdkFullVideoAd = new GMFullVideoAd((Activity) newContext, bean.getPlacementId());

        // The user id and orientation are read through getSdkSystem() when the slot is built, once
        // per load call.
        GMAdSlotFullVideo slotBuilder = new GMAdSlotFullVideo.Builder()
                .setMuted(false)
                .setUserID(getSdkSystem().getUserId())//用户id
                .setOrientation(getSdkSystem().isScreenLandScape(newContext) ? 2 : 1) //期望视频的播放方向：2 横屏，1 竖屏
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setBidNotify(true)
                .build();

        // 加载广告资源
        sdkFullVideoAd.loadAd(slotBuilder, new GMFullVideoAdLoadCallback() {
            @Override
            public void onFullVideoAdLoad() {
                // This callback does not report success; the loader waits for onFullVideoCached.
                GromoreSdkLogger.d("InterstitialVideoAd onFullVideoAdLoad: isReady = " + sdkFullVideoAd.isReady());
            }

            @Override
            public void onFullVideoCached() {
                GromoreSdkLogger.d("InterstitialVideoAd onFullVideoCached: isReady = " + sdkFullVideoAd.isReady());
                // Only the cached callback creates the wrapper, so onLoadSuccess receives a video
                // the SDK has cached.
                InterstitialVideoAd ad = new InterstitialVideoAd(sdkFullVideoAd);
                onLoadSuccess(ad);
            }

            @Override
            public void onFullVideoLoadFail(AdError adError) {
                GromoreSdkLogger.d("InterstitialVideoAd onLoadFail: code = " + adError.code + ", message = " + adError.message);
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
        return 3;
    }
}
