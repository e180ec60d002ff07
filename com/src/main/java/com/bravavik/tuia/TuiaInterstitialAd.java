/*
 * Wraps one interstitial ad slot: loadAd requests a single native ad for the slot, optionally
 * preloads its video, and tracks progress in loadStatus, while showAd opens a full-screen activity
 * for the loaded ad. Callers must call loadAd and wait for onAdLoadSuccess (or check isAdReady)
 * before showAd, because showAd refuses anything but a finished load. Events from the native ad
 * and from the launched activity are forwarded to the single AdListener, which may be null at any
 * point. Each instance loads at most once and shows at most once, because neither status field is
 * ever reset.
 */
package com.bravavik.tuia;

import android.app.Activity;
import android.content.Context;

import com.bravavik.android.adx.base.FoxADXADBean;
import com.bravavik.android.base.config.FoxSDKError;
import com.bravavik.android.base.util.FoxBaseCommonUtils;
import com.bravavik.tuia.view.FoxTabScreenEoxActivity;
import com.bravavik.tuia.view.FoxTabScreenH5Activity;

public class TuiaInterstitialAd {

    private Context context;

    // 广告位
    private int slotId;

    // 状态：0 初始，1 加载中，2 加载成功，3 加载失败
    private int loadStatus = 0;
    /**
     * 0 until showAd gets past its checks, then 1 for good, so later showAd calls return without
     * any callback.
     */
    private int showStatus = 0;
    private boolean isDestroyed = false;

    /**
     * Copied into the request bean when loadAd runs, so setUserId only affects loads started after
     * it.
     */
    private String userId = "";
    /**
     * Set once the loaded ad reports itself as video and its preload begins; never cleared.
     */
    private boolean isVideo;
    /**
     * Stays null until the request succeeds; getECPM, setWinPrice and showAd all depend on it.
     */
    private TuiaNativeAd nativeAd;
    private AdListener adListener;

    public interface AdListener {
        void onAdLoadSuccess();

        void onAdLoadFail(int errorCode, String errorMsg);

        void onAdShowSuccess();

        void onAdShowFail();

        void onAdClicked();

        void onAdClosed();

        void onAdActivityOpened(Activity activity);

        void onAdActivityClosed(Activity activity);
    }

    public TuiaInterstitialAd(Context context, int slotId) {
        this.context = context;
        this.slotId = slotId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * True only after the request succeeded and, for video ads, the video preload also succeeded.
     */
    public boolean isAdReady() {
        return loadStatus == 2;
    }

    /**
     * 获取出价信息
     */
    public int getECPM() {
        // Before a successful load there is no bid, so -1 is returned instead of a price.
        if (nativeAd != null) {
            return nativeAd.getECPM();
        }
        return -1;
    }

    public void setWinPrice(String sdkName, int price) {

        // Calls made before an ad has loaded are ignored.
        if (nativeAd != null) {
            nativeAd.setWinPrice(sdkName, price);
        }
    }

    public void loadAd() {
        if (isDestroyed) {
            return;
        }

        // Any earlier call, whether still loading, loaded or failed, blocks a new load, so a
        // failed instance cannot retry and a new one is needed.
        if (loadStatus != 0) {
            return;
        }

        // A slot id of 0 fails at once with INVALID_PARAM and no request is sent.
        if (slotId == 0) {
            loadStatus = 3;
            if (adListener != null) {
                adListener.onAdLoadFail(FoxSDKError.INVALID_PARAM.getCode(), FoxSDKError.INVALID_PARAM.getMessage());
            }
            return;
        }

        // Set before the request is sent so that the callbacks below, which act only while the
        // status is 1, accept the first result.
        loadStatus = 1;

        LogUtils.d("TuiaInterstitialAd: start load");

        FoxADXADBean foxADXADBean = new FoxADXADBean();
        foxADXADBean.setAdSlotId(slotId);
        foxADXADBean.setUserId(userId);
        foxADXADBean.setUseImage(false);
        foxADXADBean.setHeight(0);
        foxADXADBean.setWidth(0);
        foxADXADBean.setType(3);
        foxADXADBean.setUserTid(FoxBaseCommonUtils.getUserTid());
        foxADXADBean.setRequestTid(FoxBaseCommonUtils.getRequestTid());

        // Passes 3 both here and in the bean's type; the request reports back either with a native
        // ad or with an error code and message.
        TuiaAdRequest.loadNativeAdRequest(3, foxADXADBean, new TuiaAdRequest.NativeAdListener() {

            @Override
            public void onAdLoad(final TuiaNativeAd nativeAd) {
                // Kept even if the video preload later fails, so getECPM can still return its
                // price.
                TuiaInterstitialAd.this.nativeAd = nativeAd;
                // Forwards the activity that opens when the ad is clicked to this object's
                // listener; the download URL from the close event is dropped.
                TuiaInterstitialAd.this.nativeAd.setAdListener(new TuiaNativeAd.AdListener() {
                    @Override
                    public void onAdActivityOpened(Activity activity) {
                        if (adListener != null) {
                            adListener.onAdActivityOpened(activity);
                        }
                    }

                    @Override
                    public void onAdActivityClosed(Activity activity, String downloadUrl) {
                        if (adListener != null) {
                            adListener.onAdActivityClosed(activity);
                        }
                    }
                });

                if (TuiaInterstitialAd.this.nativeAd.isVideo()) {
                    isVideo = true;
                    TuiaInterstitialAd.this.nativeAd.preLoadVideo(new TuiaNativeAd.LoadVideoListener() {
                        @Override
                        public void onSuccess() {
                            // Only the first result counts while loading; a late callback after
                            // the load already ended changes nothing.
                            if (loadStatus != 1) {
                                return;
                            }

                            loadStatus = 2;

                            LogUtils.d("TuiaSplashAd: video load success");
                            if (adListener != null) {
                                adListener.onAdLoadSuccess();
                            }

                            // The exposure is reported after the load-success callback, with
                            // behavior code "6".
                            TuiaInterstitialAd.this.nativeAd.reportExposure("6");
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            if (loadStatus != 1) {
                                return;
                            }

                            loadStatus = 3;

                            LogUtils.d("TuiaSplashAd: video load fail: " + msg);
                            if (adListener != null) {
                                // The preload failure has no code of its own to pass on, so -1 is
                                // sent with the preload message.
                                adListener.onAdLoadFail(-1, msg);
                            }
                        }
                    });
                } else {
                    // A non-video ad is ready as soon as the bid arrives, with no preload step.
                    if (loadStatus == 1) {
                        LogUtils.d("TuiaInterstitialAd: load success");

                        loadStatus = 2;

                        if (adListener != null) {
                            adListener.onAdLoadSuccess();
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                // Logged for every error, but the status change and callback happen only while
                // still loading.
                LogUtils.d("TuiaInterstitialAd: load fail, errorCode: " + errorCode + ", errorMsg: " + msg);
                if (loadStatus == 1) {
                    loadStatus = 3;
                    if (adListener != null) {
                        adListener.onAdLoadFail(errorCode, msg);
                    }
                }
            }
        });
    }

    public void showAd(final Activity activity) {
        if (isDestroyed) {
            return;
        }

        // Checked before the ready test, so a second call is silent rather than reporting
        // onAdShowFail.
        if (showStatus != 0) {
            return;
        }

        // Not loaded yet, a failed load or a finishing activity all report onAdShowFail and leave
        // showStatus at 0, so showAd may be tried again later.
        if (loadStatus != 2 || nativeAd == null || activity.isFinishing()) {
            if (adListener != null) {
                adListener.onAdShowFail();
            }
            return;
        }

        showStatus = 1;
        // A slot style type of 1 opens the H5 activity; every other value opens
        // FoxTabScreenEoxActivity, whose listener also carries video events.
        if (nativeAd.bid.getSlot_style_type() != 1) {
            FoxTabScreenEoxActivity.launch(activity, nativeAd, new FoxTabScreenEoxActivity.ActivityListener() {
                @Override
                public void onOpened(FoxTabScreenEoxActivity activity) {
                    // Show success is reported when the activity says it opened, not when launch
                    // is called.
                    if (adListener != null) {
                        adListener.onAdShowSuccess();
                    }
                }

                @Override
                public void onClosed(FoxTabScreenEoxActivity activity) {
                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                }

                @Override
                public void onClicked() {
                    if (adListener != null) {
                        adListener.onAdClicked();
                    }
                }

                @Override
                public void onAdActivityOpened(Activity activity) {
                    if (adListener != null) {
                        adListener.onAdActivityOpened(activity);
                    }
                }

                @Override
                public void onAdActivityClosed(Activity activity, String downloadUrl) {
                    if (adListener != null) {
                        adListener.onAdActivityClosed(activity);
                    }
                }

                // Video playback events are not passed on to the AdListener.
                @Override
                public void onVideoPrepared() {

                }

                @Override
                public void onVideoCompletion() {

                }

                @Override
                public void onVideoPlayError(int what, int extra) {
                }

                @Override
                public void onVideoSizeChanged(int width, int height) {

                }
            });
        } else {
            FoxTabScreenH5Activity.launch(activity, nativeAd, new FoxTabScreenH5Activity.ActivityListener() {
                @Override
                public void onOpened(FoxTabScreenH5Activity activity) {
                    if (adListener != null) {
                        adListener.onAdShowSuccess();
                    }
                }

                @Override
                public void onClosed(FoxTabScreenH5Activity activity) {
                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                }

                @Override
                public void onClicked() {
                    if (adListener != null) {
                        adListener.onAdClicked();
                    }
                }
            });
        }
    }
}
