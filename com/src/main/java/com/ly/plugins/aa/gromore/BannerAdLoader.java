/*
 * Requests one banner for a placement and reports the result to the plugin's loader base class.
 * The SDK banner is built from an Activity, so a non-Activity context is replaced by the SDK's
 * placeholder activity. On load, the banner view is preferred; if the view is null, the native
 * adapter built from recorded native info is used. When neither is available the banner is
 * destroyed and the load is reported as no-fill. On a load failure the SDK code and message are
 * copied onto the load-error constant.
 */
package com.ly.plugins.aa.gromore;

import android.app.Activity;
import android.content.Context;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;
import com.ly.plugins.aa.GromoreSdkLogger;
import com.ly.sdkplugin.ads.AdConstant;
import com.ly.sdkplugin.ads.AdReqParam;
import com.ly.sdkplugin.ads.BaseAdLoader;
import com.ly.sdkplugin.ads.BaseNativeExpressAdapter;

public class BannerAdLoader extends BaseAdLoader {

    public static final String SdkPlacementType = "banner";

    @Override
    public void loadAd(final Context context, int count, AdReqParam bean) {
        GromoreSdkLogger.d("BannerAd start load: count = " + count);
        Context newContext = context;
        if (!(context instanceof Activity)) {
            // The cast on the next statement relies on this substitute, because the banner
            // constructor takes an Activity.
            newContext = getOwnSdk().getInitFackActivity();
        }
        final GMBannerAd sdkBannerAd = new GMBannerAd((Activity) newContext, bean.getPlacementId());

        int reqWidth = bean.getReqWidth();
        int reqHeight = bean.getReqHeight();
        // The request size arrives in pixels and is converted to dp here before it goes on the
        // slot. The interstitial loader, by contrast, passes its size through unconverted.
        reqWidth = getSdkSystem().px2dp(reqWidth);
        reqHeight = getSdkSystem().px2dp(reqHeight);
        GMAdSlotBanner adSlotBanner = new GMAdSlotBanner.Builder()
                .setBannerSize(6)
                .setImageAdSize(reqWidth, reqHeight)
                .setRefreshTime(0)
                .setAllowShowCloseBtn(true) //true 关闭按钮可见
                .setBidNotify(true)
                .build();

        sdkBannerAd.loadAd(adSlotBanner, new GMBannerAdLoadCallback() {
            @Override
            public void onAdLoaded() {
                // 优先使用 banner view，为空时再使用原生广告信息
                GromoreSdkLogger.d("BannerAd onLoadSuccess");

                // Constructing the wrapper attaches its listeners and reads the banner view. That
                // is why bannerAdView and nativeAdInfo are only checked after this line.
                BannerAd ad = new BannerAd(sdkBannerAd);
                // If there is no view and no native info, or the adapter comes back null, the SDK
                // banner is destroyed and the load fails with AdLoadError_NoAd.
                if (ad.bannerAdView != null) {
                    onLoadSuccess(ad);
                    return;
                } else if (ad.nativeAdInfo != null) {
                    BaseNativeExpressAdapter nativeBannerAdpter = ad.getNativeBannerAdpter();
                    if (nativeBannerAdpter != null) {
                        onLoadSuccess(nativeBannerAdpter);
                        return;
                    }
                }
                ad.destroy();
                onLoadFail(AdConstant.AdLoadError_NoAd);
            }

            @Override
            public void onAdFailedToLoad(AdError adError) {
                GromoreSdkLogger.d("BannerAd onLoadFail: code = " + adError.code + ", message = " + adError.message);
                com.ly.sdkplugin.ads.AdError error = AdConstant.AdLoadError;
                error.setSdkCode(adError.code);
                error.setSdkMsg(adError.message);
                onLoadFail(error);
            }
        });
    }

    @Override
    public int getAdType() {
        // Banners report ad type 2. The three interstitial loaders report 3 and the native loader
        // reports 101.
        return 2;
    }
}
