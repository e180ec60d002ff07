/*
 * Adapts one GroMore express native ad, which the SDK renders into its own View, to the core's
 * BaseTempExpressAdpter. The constructor forwards the SDK's show, click, close and show-fail
 * callbacks, with the show reported as onExposed. render asks the SDK to build the view. On
 * success it stores the view and its size in the public fields and calls the base onRenderSuccess.
 * On failure it passes the SDK's code and message on as a render failure. getAdView, getAdWidth
 * and getAdHeight only read those fields, so they give null and 0 until a render has succeeded.
 */
package com.ly.plugins.aa.gromore;

import android.content.Context;
import android.view.View;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.GMAdListener;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMExpressRenderListener;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.ly.plugins.aa.GromoreSdkLogger;
import com.ly.sdkplugin.ads.AdConstant;
import com.ly.sdkplugin.ads.BaseTempExpressAdpter;

/**
 * Wraps one express GMNativeAd: the SDK renders its view, and its show counts as the exposure.
 */
public class TempExpressAd extends BaseTempExpressAdpter {

    public GMNativeAd sdkNativeAd;

    /**
     * Null until onRenderSuccess stores the SDK's view.
     */
    public View expressAdView;
    /**
     * The SDK's float size cut toward zero, so a width of 320.7 becomes 320.
     */
    public int adWidth;
    public int adHeight;

    TempExpressAd(GMNativeAd ad) {
        this.sdkNativeAd = ad;
        sdkNativeAd.setAdListener(new GMAdListener() {
            @Override
            public void onAdShow() {
                GromoreSdkLogger.d("TempExpressAd onAdShow");
                // The SDK's show counts as the exposure for this ad kind, so it calls onExposed,
                // not onShowSuccess.
                TempExpressAd.this.onExposed();
            }

            @Override
            public void onAdClicked() {
                GromoreSdkLogger.d("TempExpressAd onAdClicked");
                TempExpressAd.this.onClicked();
            }

            @Override
            public void onAdClosed() {
                GromoreSdkLogger.d("TempExpressAd onAdClosed");
                TempExpressAd.this.onClosed();
            }

            @Override
            public void onAdShowFail(AdError adError) {
                GromoreSdkLogger.d("TempExpressAd onAdShowFail: code = " + adError.code + ", message = " + adError.message);
                com.ly.sdkplugin.ads.AdError error = AdConstant.AdShowError;
                error.setSdkCode(adError.code);
                error.setSdkMsg(adError.message);
                TempExpressAd.this.onShowFailed(error);
            }
        });
    }

    @Override
    public boolean isValid() {
        return sdkNativeAd.isReady();
    }

    @Override
    public View getAdView() {
        return expressAdView;
    }

    // 0 until the SDK has rendered the ad.
    @Override
    public int getAdWidth() {
        return adWidth;
    }

    @Override
    public int getAdHeight() {
        return adHeight;
    }

    @Override
    public void render(Context context) {
        // Rendering reports its result asynchronously through this listener.
        sdkNativeAd.render(new GMExpressRenderListener() {
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                GromoreSdkLogger.d("TempExpressAd onRenderSuccess: width = " + width + ", height = " + height);
                // The size is kept before the view is handed on, because the core reads it then.
                expressAdView = view;
                adWidth = (int) width;
                adHeight = (int) height;
                // Qualified with TempExpressAd.this because the listener has its own
                // onRenderSuccess, which would otherwise hide the base adapter's method.
                TempExpressAd.this.onRenderSuccess(view);
            }

            @Override
            public void onRenderFail(AdError adError) {
                GromoreSdkLogger.d("TempExpressAd onRenderFail: code = " + adError.code + ", message = " + adError.message);
                // A render failure is reported with the core's show-error constant, carrying the
                // SDK's code and message.
                com.ly.sdkplugin.ads.AdError error = AdConstant.AdShowError;
                error.setSdkCode(adError.code);
                error.setSdkMsg(adError.message);
                // Qualified for the same reason: the listener's own onRenderFail takes the SDK's
                // AdError type.
                TempExpressAd.this.onRenderFail(error);
            }
        });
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
}
