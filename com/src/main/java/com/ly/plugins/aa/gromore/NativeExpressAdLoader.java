/*
 * Loads between one and three native feed ads for a placement and hands them to the loader base
 * class as one list. The requested count is clamped into that range. The slot is built with the
 * requested size and with the static Baidu, GDT and AdMob option builders at the bottom of the
 * class. In the load callback, each returned ad is wrapped in TempExpressAd when the SDK marks it
 * as an express ad, and in NativeExpressAd otherwise. A null or empty result is reported as
 * no-fill with a message. SDK failures copy their code and message onto the load-error constant.
 */
package com.ly.plugins.aa.gromore;

import android.content.Context;

import com.bytedance.msdk.api.AdmobNativeAdOptions;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;
import com.bytedance.msdk.api.v2.slot.paltform.GMAdSlotBaiduOption;
import com.bytedance.msdk.api.v2.slot.paltform.GMAdSlotGDTOption;
import com.ly.plugins.aa.GromoreSdkLogger;
import com.ly.sdkplugin.ads.AdConstant;
import com.ly.sdkplugin.ads.AdError;
import com.ly.sdkplugin.ads.AdReqParam;
import com.ly.sdkplugin.ads.BaseAdLoader;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAdLoader extends BaseAdLoader {

    public static final String SdkPlacementType = "nativeExpress";

    @Override
    public void loadAd(final Context context, int count, AdReqParam bean) {
        GromoreSdkLogger.d("NativeExpressAd start load: count = " + count);
        // Clamps count into 1 to 3. For example, 5 becomes 3, 0 and -2 become 1, and 2 is kept.
        if (count > 3) {
            count = 3;
        } else if (count <= 0) {
            count = 1;
        }
        // This SDK object takes a plain Context, so unlike the other loaders no Activity
        // substitution is done here.
        GMUnifiedNativeAd sdkNativeAd = new GMUnifiedNativeAd(context, bean.getPlacementId());
        AdmobNativeAdOptions  admobNativeAdOptions = new AdmobNativeAdOptions();
        admobNativeAdOptions.setAdChoicesPlacement(1)
                .setRequestMultipleImages(false)
                .setReturnUrlsForImageAssets(true);

        int reqWidth = bean.getReqWidth();
        int reqHeight = bean.getReqHeight();
        // The clamped count goes on the slot, so the SDK is never asked for more than three ads.
        GMAdSlotNative slot = new GMAdSlotNative.Builder()
                .setAdStyleType(2)
                .setImageAdSize(reqWidth, reqHeight)
                .setAdCount(count) //请求广告数量为1到3条
                .setGMAdSlotBaiduOption(getGMAdSlotBaiduOption())
                .setGMAdSlotGDTOption(getGMAdSlotGDTOption())
                .setAdmobNativeAdOptions(getAdmobNativeAdOptions())
                .setBidNotify(true)
                .build();

        sdkNativeAd.loadAd(slot, new GMNativeAdLoadCallback() {
            @Override
            public void onAdLoaded(List<GMNativeAd> list) {
                GromoreSdkLogger.d("NativeExpressAd onAdLoaded: size = " + (list == null?null:list.size() ));
                // A null list and an empty list are treated alike, as no fill, with a message
                // attached to the no-ad constant.
                if (list == null || list.size() == 0) {
                    AdError error = AdConstant.AdLoadError_NoAd;
                    error.setSdkMsg("加载原生广告成功，但返回数量为空");
                    onLoadFail(error);
                } else {
                    // Each SDK ad is wrapped by kind according to isExpressAd(), and the SDK's
                    // order is kept in the list passed to onLoadSuccess.
                    List ads = new ArrayList<>();
                    for (GMNativeAd ad : list) {
                        if (ad.isExpressAd()) {
                            ads.add(new TempExpressAd(ad));
                        } else {
                            ads.add(new NativeExpressAd(ad));
                        }
                    }
                    if (ads.size() > 0) {
                        onLoadSuccess(ads);
                    } else {
                        AdError error = AdConstant.AdLoadError_ParamError;
                        error.setSdkMsg("加载Feed广告失败，类型错误");
                        onLoadFail(error);
                    }
                }
            }

            @Override
            public void onAdLoadedFail(com.bytedance.msdk.api.AdError adError) {
                GromoreSdkLogger.d("NativeExpressAd onAdLoadedFial: code = " + adError.code + ", message = " + adError.message);
                // The SDK's code and message are copied onto the load-error object before
                // onLoadFail.
                AdError error = AdConstant.AdLoadError;
                error.setSdkCode(adError.code);
                error.setSdkMsg(adError.message);
                onLoadFail(error);
            }
        });
    }

    @Override
    public int getAdType() {
        // Native ads report type 101, which keeps them apart from banner (2) and interstitial (3)
        // loads.
        return 101;
    }

    /**
     * Creates a new builder on every call, so each slot gets an option set built for that request.
     */
    public static GMAdSlotBaiduOption getGMAdSlotBaiduOption() {
        return new GMAdSlotBaiduOption.Builder()
                .setShowDialogOnSkip(true)// 设置视频播放结束广告落地页完成跳过对话框是否显示
                .setDownloadAppConfirmPolicy(2)
                .setUseRewardCountdown(true)  // 使用激励视频奖励读秒
                .setCacheVideoOnlyWifi(true)// 设置广告是否只在wifi情况下预下载视频
                .build();
    }

    public static GMAdSlotGDTOption getGMAdSlotGDTOption() {
        // Muted autoplay, an unmuted and enabled detail page, and no custom controller. The zero
        // durations and policies are passed to the SDK unchanged.
        return new GMAdSlotGDTOption.Builder()
                .setGDTAutoPlayMuted(true)// 设置广点通视频广告是否自动播放时是否静音
                .setGDTDetailPageMuted(false)// 设置广点通视频广告详情页是否静音
                .setGDTEnableDetailPage(true)// 设置广点通是否启用视频广告详情页面
                .setGDTEnableUserControl(false)// 设置广点通是否启用视频广告自定义控制器
                .setGDTMaxVideoDuration(0)// 设置广点通视频广告的最大时长
                .setGDTMinVideoDuration(0)// 设置广点通视频广告的最小时长
                .setAutoPlayPolicy(0)// 设置广点通视频广告的自动播放策略
                .setDownAPPConfirmPolicy(0)
                .build();
    }

    public static AdmobNativeAdOptions getAdmobNativeAdOptions(){
        // This set asks for multiple images and for image URLs, and it is the AdMob option set
        // that loadAd puts on the slot.
        AdmobNativeAdOptions admobNativeAdOptions = new AdmobNativeAdOptions();
        admobNativeAdOptions.setAdChoicesPlacement(1)
                .setRequestMultipleImages(true)
                .setReturnUrlsForImageAssets(true);
        return admobNativeAdOptions;
    }
}
