package com.ly.plugins.aa.gromore;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.GMAdListener;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.ly.plugins.aa.GromoreSdkLogger;
import com.ly.sdkplugin.ads.AdConstant;
import com.ly.sdkplugin.ads.BaseNativeExpressAdapter;

import java.util.List;

/**
 * Wraps one native (not express) GMNativeAd: its data for the host to lay out, and the container
 * registered with the SDK, which then reports show, click and close.
 */
public class NativeExpressAd extends BaseNativeExpressAdapter {

    public GMNativeAd sdkNativeAd;

    NativeExpressAd(GMNativeAd ad) {
        this.sdkNativeAd = ad;
        sdkNativeAd.setAdListener(new GMAdListener() {
            @Override
            public void onAdShow() {
                GromoreSdkLogger.d("NativeExpressAd onAdShow");
                NativeExpressAd.this.onShowSuccess();
            }

            @Override
            public void onAdClicked() {
                GromoreSdkLogger.d("NativeExpressAd onAdClicked");
                NativeExpressAd.this.onClicked();
            }

            @Override
            public void onAdClosed() {
                GromoreSdkLogger.d("NativeExpressAd onAdClosed");
                NativeExpressAd.this.onClosed();
            }

            @Override
            public void onAdShowFail(AdError adError) {
                GromoreSdkLogger.d("NativeExpressAd onAdShowFail: code = " + adError.code + ", message = " + adError.message);
                com.ly.sdkplugin.ads.AdError error = AdConstant.AdShowError;
                error.setSdkCode(adError.code);
                error.setSdkMsg(adError.message);
                NativeExpressAd.this.onShowFailed(error);
            }
        });
    }

    @Override
    public boolean isValid() {
        return sdkNativeAd.isReady();
    }

    @Override
    public void destroy() {
        sdkNativeAd.destroy();
    }

    @Override
    public int getPreEcpm() {
        // As in BannerAd: the price string cut toward zero, 0 when it does not parse.
        try {
            return (int) Double.parseDouble(sdkNativeAd.getPreEcpm());
        } catch (Throwable e) {
            // 无法解析时返回 0
        }
        return 0;
    }

    @Override
    public int getAdType() {
        // The SDK interaction type as BannerAd maps it: 2 to 1, 3 to 3, 4 to 2, 5 to 4, else 0.
        switch (sdkNativeAd.getInteractionType()) {
            case 2:
                return 1;
            case 3:
                return 3;
            case 4:
                return 2;
            case 5:
                return 4;
            default:
                return 0;
        }
    }

    @Override
    public String getTitle() {
        return sdkNativeAd.getTitle();
    }

    @Override
    public String getDesc() {
        return sdkNativeAd.getDescription();
    }

    @Override
    public String getIconUrl() {
        return sdkNativeAd.getIconUrl();
    }

    @Override
    public int getMediaType() {
        // As BannerAd decides it: video modes 5 and 15, single image mode 3 with a URL, then a
        // multi-image list before a single URL.
        int imageMode = sdkNativeAd.getAdImageMode();
        String imageUrl = sdkNativeAd.getImageUrl();
        List<String> imageList = sdkNativeAd.getImageList();
        if (imageMode == 5 || imageMode == 15) {
            return 3;
        }
        if (imageMode == 3 && !TextUtils.isEmpty(imageUrl)) {
            return 1;
        }
        if (imageList != null && imageList.size() > 1) {
            return 2;
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            return 1;
        }
        return 0;
    }

    @Override
    public String getImageUrl() {
        return sdkNativeAd.getImageUrl();
    }

    @Override
    public List<String> getImageUrlList() {
        return sdkNativeAd.getImageList();
    }

    @Override
    public void render(Context context) {
        sdkNativeAd.registerView(getAdContainer());
    }

    @Override
    public int getImageWidth() {
        // The SDK gives no image or video size.
        return 0;
    }

    @Override
    public int getImageHeight() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }
}
