/*
 * Runs ad requests for feed slots in two forms: loadNativeAd returns the raw TuiaNativeAd, and
 * loadTemplateAd wraps it in a TuiaTemplateAd and reports success only after that template's media
 * has preloaded. Both fill a fresh request bean with the slot, the stored user id and new user and
 * request tids, then send it with request type 5. Results arrive asynchronously through the
 * listener given to each call, and no state besides the user id is kept between calls.
 */
package com.bravavik.tuia;

import android.content.Context;

import com.bravavik.android.adx.base.FoxADXADBean;
import com.bravavik.android.base.util.FoxBaseCommonUtils;

import java.util.ArrayList;
import java.util.List;

public class TuiaNativeAdLoader {

    /**
     * Read when each load starts, so set it before calling either load method.
     */
    private String userId = "";

    /**
     * 设置用户ID
     *
     * @param userId 用户ID
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 加载原生广告
     *
     * @param context         上下文
     * @param slotId          广告位ID
     * @param nativeAdListener 原生广告监听器
     */
    public void loadNativeAd(Context context, final int slotId, final NativeAdListener nativeAdListener) {

        LogUtils.d("TuiaFeedNativeAd: start load");

        FoxADXADBean foxADXADBean = new FoxADXADBean();
        foxADXADBean.setAdSlotId(slotId);
        foxADXADBean.setUserId(userId);
        List<String> templateIds = new ArrayList<>();
        // Native loads ask for template id "1-1" with info type 1 only.
        templateIds.add("1-1");
        foxADXADBean.setInfoType(1);
        foxADXADBean.setTemplateIds(templateIds);
        foxADXADBean.setUseImage(false);
        foxADXADBean.setUserTid(FoxBaseCommonUtils.getUserTid());
        foxADXADBean.setRequestTid(FoxBaseCommonUtils.getRequestTid());

        TuiaAdRequest.loadNativeAdRequest(5, foxADXADBean, new TuiaAdRequest.NativeAdListener() {
            @Override
            public void onAdLoad(TuiaNativeAd nativeAd) {
                LogUtils.d("TuiaFeedNativeAd: load success");
                // The ad is handed over as received; media preloading is left to the caller.
                nativeAdListener.onAdLoad(nativeAd);
            }

            @Override
            public void onError(int errorCode, String msg) {
                LogUtils.d("TuiaFeedNativeAd: load fail, errorCode: " + errorCode + ", errorMsg: " + msg);
                nativeAdListener.onError(errorCode, msg);
            }
        });
    }

    /**
     * 加载模板广告
     *
     * @param context               上下文
     * @param slotId                广告位ID
     * @param templateAdListener    模板广告监听器
     */
    public void loadTemplateAd(final Context context, final int slotId, final TemplateAdListener templateAdListener) {
        LogUtils.d("TuiaFeedTemplateAd: start load");

        FoxADXADBean foxADXADBean = new FoxADXADBean();
        foxADXADBean.setAdSlotId(slotId);
        foxADXADBean.setUserId(userId);
        List<String> templateIds = new ArrayList<>();
        // Template loads accept both "1-1" and "2-2" with info type 4, and 4 is also passed on to
        // TuiaTemplateAd below.
        templateIds.add("1-1");
        templateIds.add("2-2");
        foxADXADBean.setInfoType(4);
        foxADXADBean.setTemplateIds(templateIds);
        foxADXADBean.setUseImage(false);
        foxADXADBean.setUserTid(FoxBaseCommonUtils.getUserTid());
        foxADXADBean.setRequestTid(FoxBaseCommonUtils.getRequestTid());

        TuiaAdRequest.loadNativeAdRequest(5, foxADXADBean, new TuiaAdRequest.NativeAdListener() {
            @Override
            public void onAdLoad(TuiaNativeAd nativeAd) {
                LogUtils.d("TuiaFeedTemplateAd: load success");

                final TuiaTemplateAd tuiaTemplateAd = new TuiaTemplateAd(context, nativeAd, 4);
                // A null ad view means the returned content does not fit a template, reported as
                // error -2 with no media preload.
                if (tuiaTemplateAd.getAdView() != null) {
                    tuiaTemplateAd.preloadAdMedia(new TuiaTemplateAd.PreloadCallback() {
                        @Override
                        public void success() {
                            // onAdLoad is only called after preloading succeeds, so the template
                            // ad's media is ready when the caller receives it; a preload failure
                            // reports -3 instead.
                            templateAdListener.onAdLoad(tuiaTemplateAd);
                        }

                        @Override
                        public void fail() {
                            templateAdListener.onError(-3, "tempAd preloadImage fail");
                        }
                    });
                }else{
                    templateAdListener.onError(-2, "native data is not match tempAd");
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtils.d("TuiaFeedTemplateAd: load fail, errorCode: " + errorCode + ", errorMsg: " + errorMsg);
                // Request errors are passed through with their original code and message.
                templateAdListener.onError(errorCode, errorMsg);
            }
        });

    }

    /**
     * 模板广告监听器
     */
    public interface TemplateAdListener {

        void onAdLoad(TuiaTemplateAd templateAd);

        void onError(int code, String msg);
    }

    public interface NativeAdListener {

        void onAdLoad(TuiaNativeAd nativeAd);

        void onError(int code, String msg);
    }
}
