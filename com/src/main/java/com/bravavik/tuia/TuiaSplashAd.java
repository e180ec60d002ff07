/*
 * Turns an ad request into a full-screen splash ad that shows either an image or a video, adds a
 * per-second skip countdown, and passes lifecycle events to an AdListener. loadAd sends the
 * request asynchronously. Its callback stores the returned TuiaNativeAd, builds the view early
 * through initAdView, and then preloads the video or the image. The first preload result seen
 * while loadStatus is 1 moves the state to success or failure and notifies the listener. showAd
 * attaches the view, starts any video, reports exposures and runs a main-thread countdown that
 * ends in onAdSkip. destroy tears everything down, and after it loadAd and showAd return at once;
 * showAd reads nativeAd, so it expects a finished load.
 */
package com.bravavik.tuia;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravavik.android.FoxSDK;
import com.bravavik.android.R;
import com.bravavik.android.adx.base.FoxADXADBean;
import com.bravavik.android.adx.preload.manager.PreloadManager;
import com.bravavik.android.base.config.FoxSDKError;
import com.bravavik.android.base.config.FoxSDKType;
import com.bravavik.android.base.glide.Glide;
import com.bravavik.android.base.util.FoxBaseCommonUtils;
import com.bravavik.android.view.imageloader.FoxImageView;
import com.bravavik.android.view.interfaces.FoxBaseVideoListener;
import com.bravavik.android.view.interfaces.FoxImageLoaderCalback;
import com.bravavik.android.view.widget.FoxPlayerView;

/**
 * Tuia开屏广告对象
 * <p>
 * 示例：
 * <p>
 * <pre>
 * // [1] 创建一个 TuiaSplash 实例
 * TuiaSplashAd splashAd = new TuiaSplashAd(activity, slotId);
 *
 * // [2] 设置监听器
 * splashAd.setAdListener(new TuiaSplashAd.AdListener() {
 *       ...省略...
 * });
 *
 * // [3] 请求数据
 * splashAd.loadAd();
 *
 * // [4] 展示广告
 * splashAd.showAd(adContainer);
 *
 * ...省略...
 *
 * // [5] 销毁广告
 * splashAd.destroy();
 * splashAd = null;
 * </pre>
 */
public class TuiaSplashAd {

    /**
     * Read only when the view is built; with a null context initAdView builds nothing and adView
     * stays null.
     */
    private Context context;
    /**
     * Zero counts as an invalid slot, and loadAd then fails synchronously.
     */
    private int slotId;

    /**
     * Moves from 0 to 1 in loadAd, then once from 1 to 2 or 3; every result callback checks for 1
     * first, so a late or duplicate result is ignored.
     */
    private int loadStatus = 0; // 加载状态：0=未开始，1=加载中，2=加载成功，3=加载失败
    /**
     * Gates only onAdShow; a repeated showAd still re-adds the view, restarts the countdown and
     * reports exposures again.
     */
    private boolean isShown = false; // 是否已展示
    private boolean isDestroyed = false; // 是否销毁了
    /**
     * Copied into the request bean, so it must be set before loadAd to take effect.
     */
    private String userId = "";

    /**
     * Makes doResponseClick run once per instance, while the reportClick calls run on every click.
     */
    private boolean isClicked = false;
    /**
     * Set in onAdLoad when the bid's ad type is 2; initAdView reads it to pick views, and showAd
     * reads it to decide whether to start playback.
     */
    private boolean isVideo = false;

    /**
     * Decremented by the countdown runnable and never reset, so a second showAd continues from
     * whatever remains instead of starting over.
     */
    private int countDownTime = 5;
    /**
     * Kept so that text set before the view exists is applied when initAdView builds the button.
     */
    private String detailText;

    private AdListener adListener;
    private TuiaNativeAd nativeAd;

    private ViewGroup adView;
    private ImageView logoView;
    private Button detailView;
    private ImageView coverImageView;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY; // 默认铺满
    private FoxImageView imageView;
    private FoxPlayerView videoView;
    private TextView countView;
    /**
     * Created lazily on the main looper in showAd, so countdown ticks run on the UI thread where
     * countView is changed; set to null by destroy.
     */
    private Handler handler;
    private Runnable countDownRunnable;

    /**
     * Only stores arguments; no request or view is made until loadAd, showAd or getAdView.
     */
    public TuiaSplashAd(Context context, int slotId) {
        this.context = context;
        this.slotId = slotId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Zero or negative values are ignored; for video ads loadAd later overrides any caller value
     * with the clamped video duration.
     */
    public void setCountDownTime(int second) {
        if (second > 0) {
            countDownTime = second;
        }
    }

    /**
     * Null or empty text is ignored; if the button already exists it is updated at once, otherwise
     * the text waits in detailText.
     */
    public void setDetailText(String text) {
        if (!TextUtils.isEmpty(text)) {
            detailText = text;
            if (detailView != null) {
                detailView.setText(text);
            }
        }
    }

    /**
     * Null is ignored; the type is applied now if the image view exists, or later when initAdView
     * builds it.
     */
    public void setScaleType(ImageView.ScaleType type) {
        if (type != null) {
            scaleType = type;
            if (imageView != null) {
                imageView.setScaleType(type);
            }
        }
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * 判断广告素材是否加载成功
     */
    public boolean isAdReady() {
        // True only after the image or video material has finished preloading, not merely after
        // the ad data arrived.
        return loadStatus == 2;
    }

    /**
     * Returns -1 until an ad has been received.
     */
    public int getECPM() {
        if (nativeAd != null) {
            return nativeAd.getECPM();
        }
        return -1;
    }

    /**
     * Does nothing before an ad has been received.
     */
    public void setWinPrice(String sdk, int sdkPrice) {
        if (nativeAd != null) {
            nativeAd.setWinPrice(sdk, sdkPrice);
        }
    }

    /**
     * 请求广告数据
     */
    public void loadAd() {
        if (isDestroyed) {
            return;
        }

        // Only one load per instance: a failed load (status 3) is not retried, and a second call
        // during loading is ignored.
        if (loadStatus != 0) {
            return;
        }

        // The failure is reported before loadAd returns, so the listener must be set before this
        // call.
        if (slotId == 0) {
            loadStatus = 3;
            if (adListener != null) {
                adListener.onAdLoadFail(FoxSDKError.INVALID_PARAM.getCode(), FoxSDKError.INVALID_PARAM.getMessage());
            }
            return;
        }

        loadStatus = 1;
        LogUtils.d("TuiaSplashAd: start load");

        FoxADXADBean foxADBean = new FoxADXADBean();
        foxADBean.setAdSlotId(slotId);
        foxADBean.setUserId(userId);
        foxADBean.setUseImage(false);
        foxADBean.setType(1);
        foxADBean.setUserTid(FoxBaseCommonUtils.getUserTid());
        foxADBean.setRequestTid(FoxBaseCommonUtils.getRequestTid());

        // 获取广告数据
        TuiaAdRequest.loadNativeAdRequest(1, foxADBean, new TuiaAdRequest.NativeAdListener() {
            @Override
            public void onAdLoad(TuiaNativeAd ad) {
                // An ad that arrives after destroy is dropped
                if (isDestroyed) {
                    return;
                }
                nativeAd = ad;

                // 跳转监听
                nativeAd.setAdListener(new TuiaNativeAd.AdListener() {
                    @Override
                    public void onAdActivityOpened(Activity activity) {
                        if (adListener != null) {
                            adListener.onAdActivityOpened(activity);
                        }
                    }

                    @Override
                    public void onAdActivityClosed(Activity activity, String link) {
                        // The link argument is dropped; the outer listener receives only the
                        // activity.
                        if (adListener != null) {
                            adListener.onAdActivityClosed(activity);
                        }
                    }
                });

                if (nativeAd.bid.getAd_type() == 2) { // 视频开屏广告
                    isVideo = true;

                    // 视频时长
                    int videoDuration = nativeAd.bidAdm.getVideoduration();
                    // Example: a 45-second video gives a 30-second countdown, a 12-second one
                    // gives 12, and 0 or a negative value keeps the earlier countDownTime.
                    if (videoDuration > 0) { // 有效视频时长
                        if (videoDuration > 30) { // 视频时长大于30秒，则设置30秒倒计时
                            setCountDownTime(30);
                        } else { // 设置视频时长为倒计时
                            setCountDownTime(videoDuration);
                        }
                    }

                    // 提前初始化广告视图
                    initAdView();

                    // 视频预加载
                    nativeAd.preLoadVideo(new TuiaNativeAd.LoadVideoListener() {
                        @Override
                        public void onSuccess() {
                            // A result that arrives after loading has already been decided is
                            // ignored, so the listener hears about the load at most once.
                            if (loadStatus != 1) {
                                return;
                            }

                            loadStatus = 2;
                            LogUtils.d("TuiaSplashAd: video load success");
                            if (adListener != null) {
                                adListener.onAdLoadSuccess();
                            }

                            // 上报视频素材加载完成
                            nativeAd.reportExposure("6");
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                            if (loadStatus != 1) {
                                return;
                            }

                            loadStatus = 3;
                            LogUtils.d("TuiaSplashAd: video load fail: " + errMsg);
                            if (adListener != null) {
                                adListener.onAdLoadFail(-1, errMsg);
                            }
                        }
                    });
                } else { // 图片开屏广告
                    // 提前初始化广告视图
                    initAdView();

                    // 图片预加载
                    imageView.setLoadCallback(new FoxImageLoaderCalback() {
                        @Override
                        public void finish() {
                            LogUtils.d("TuiaSplashAd: image load finish");
                            // 显示广告图片
                            adView.setVisibility(View.VISIBLE);
                            if (loadStatus == 1) {
                                loadStatus = 2;
                                if (adListener != null) {
                                    adListener.onAdLoadSuccess();
                                }
                            }
                        }

                        @Override
                        public void failed() {
                            LogUtils.d("TuiaSplashAd: image load failed");
                            if (loadStatus == 1) {
                                loadStatus = 3;
                                if (adListener != null) {
                                    adListener.onAdLoadFail(-1, "image load failed");
                                }
                            }
                        }
                    });

                    // 开始加载
                    imageView.loadImage(nativeAd.getImageUrl(), R.drawable.fox_default_image_background);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                LogUtils.d("TuiaSplashdAd: load fail, errorCode: " + errCode + ", errorMsg: " + errMsg);

                // Acts only while loading, so an error after a preload success or failure does not
                // change the state or notify again.
                if (loadStatus == 1) {
                    loadStatus = 3;
                    if (adListener != null) {
                        adListener.onAdLoadFail(errCode, errMsg);
                    }
                }
            }
        });
    }

    /**
     * 展示广告
     *
     * @param container 广告直接展示的区域对象
     */
    public void showAd(ViewGroup container) {
        // A destroyed instance ignores showAd entirely.
        if (isDestroyed) {
            return;
        }

        // 初始化广告视图
        initAdView();

        // 添加到容器区域
        ViewParent parent = adView.getParent();
        // A view can have only one parent, and Android throws if it is added while still attached,
        // so it is detached from any earlier container first.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(adView);
        }
        container.addView(adView);

        if (isVideo) { // 控制视频播放
            // 上报视频素材播放
            nativeAd.reportExposure("5");

            // 开始播放视频
            videoView.setUrl(PreloadManager.getInstance(FoxSDK.getContext()).getPlayUrl(nativeAd.getVideoUrl()));
            videoView.start();
        }

        // 上报外层展示
        nativeAd.reportExposure("2");

        if (!isShown) { // 首次展示
            if (adListener != null) {
                adListener.onAdShow();
            }
        }

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // Clears any countdown left from an earlier showAd, so two runnables never decrement the
        // same counter together.
        handler.removeCallbacksAndMessages(null);
        // 倒计时，结束后回调跳过
        countDownRunnable = new Runnable() {
            @Override
            public void run() {
                // Example with 5: the tick at 1s shows "4s跳过", and the tick at 5s reaches 0, hides
                // the label and fires onAdSkip, so the ad lasts 5 seconds.
                countDownTime--;

                if (countView != null) {
                    countView.setText(countDownTime + "s跳过");
                }

                // After destroy the handler is null, so a tick already running stops rescheduling.
                if (countDownTime > 0 && handler != null) {
                    handler.postDelayed(this, 1000);
                } else {
                    countView.setVisibility(View.INVISIBLE);

                    LogUtils.d("TuiaSplashAd: onAdSkip");

                    // 视频跳过上报
                    if (isVideo) {
                        nativeAd.reportExposure("8");
                    }

                    if (adListener != null) {
                        adListener.onAdSkip();
                    }
                }
            }
        };
        handler.postDelayed(countDownRunnable, 1000);

        // 标记是否已展示
        isShown = true;

        nativeAd.doResponseExposure();
    }

    /**
     * 销毁广告实例
     * <p>
     * 注意：在界面不再调用其他方法时，需要手动调用此方法防止内存泄漏
     */
    public void destroy() {
        // The flag is checked again inside the runnable, because two destroy calls can both pass
        // this check before either runnable runs.
        if (isDestroyed) {
            return;
        }

        // The teardown touches views and the handler, and it is handed to MainThread.run as a
        // whole.
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed) {
                    return;
                }

                // 标记销毁
                isDestroyed = true;
                LogUtils.d("TuiaSplash: destroy");

                // 销毁Tuia广告
                if (nativeAd != null) {
                    nativeAd.destroy();
                }

                // 释放图片广告的加载器
                if (imageView != null) {
                    // A failure while releasing the image is printed and swallowed, so the view
                    // and the handler are still cleaned up.
                    try {
                        imageView.release(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    imageView = null;
                }

                // 释放广告视图
                if (adView != null) {
                    // The field is cleared first, and the detach then works on the local copy.
                    ViewGroup view = adView;
                    adView = null;

                    ViewParent parent = view.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(view);
                    }
                }

                // Removes pending countdown ticks so onAdSkip cannot fire after destroy.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                handler = null;
                countDownRunnable = null;
            }
        });
    }

    /**
     * Builds the view on first use; returns null if the context is null.
     */
    public View getAdView() {
        initAdView();
        return adView;
    }

    /**
     * Runs at most one build while adView is set, so loadAd, showAd and getAdView can all call it
     * safely in any order.
     */
    public void initAdView() {
        if (adView != null) {
            return;
        }

        Context ctx = context;
        if (ctx == null) {
            return;
        }

        adView = new RelativeLayout(ctx);
        // Inflating with adView as the root places the layout's children directly inside the
        // RelativeLayout.
        View.inflate(ctx, R.layout.fox_adx_splash_container, adView);

        // 设置点击
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("TuiaSplashAd: onAdClick: " + nativeAd.getDurl());

                // A click stops the countdown, so onAdSkip does not follow a click.
                if (handler != null && countDownRunnable != null) {
                    handler.removeCallbacks(countDownRunnable);
                    handler.removeCallbacksAndMessages(null);
                }

                // doResponseClick runs only on the first click, while the two reportClick calls
                // below repeat on every click.
                if (!isClicked) {
                    isClicked = true;
                    nativeAd.doResponseClick();
                }

                // 点击上报
                nativeAd.reportClick("10");
                nativeAd.reportClick("4");

                // 处理跳转
                nativeAd.clickAd(v.getContext(), FoxSDKType.FOX_NATIVE_SPLASH.getCode());

                // 回调处理
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }
        });

        logoView = adView.findViewById(R.id.ad_icon);
        detailView = adView.findViewById(R.id.btn_details);
        if (detailText != null) {
            detailView.setText(detailText);
        }

        coverImageView = adView.findViewById(R.id.iv_cover);
        imageView = adView.findViewById(R.id.iv_image);
        imageView.setScaleType(scaleType);
        videoView = adView.findViewById(R.id.tv_video);
        // Called for image ads as well, whenever the layout contains the player view.
        initVideoView();

        countView = adView.findViewById(R.id.time_button);
        // The first label has the form "5 跳过", while later ticks use the "4s跳过" form written by
        // the countdown runnable.
        countView.setText(countDownTime + " 跳过");
        countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("TuiaSplashAd: onAdSkip");

                // Skipping cancels the countdown, so it does not fire onAdSkip again.
                if (handler != null) {
                    handler.removeCallbacks(countDownRunnable);
                }

                // The skip button reports its own click code but does not mark the ad as clicked
                // or open the landing page.
                nativeAd.reportClick("15");

                if (adListener != null) {
                    adListener.onAdSkip();
                }
            }
        });

        // Video ads hide the image view and show the player with a cover image loaded through
        // Glide; image ads hide both the player and the cover.
        if (isVideo) {
            imageView.setVisibility(View.GONE);

            videoView.setVisibility(View.VISIBLE);
            coverImageView.setVisibility(View.VISIBLE);
            Glide.with(FoxSDK.getContext()).load(nativeAd.bidAdm.getCover()).into(coverImageView);
        } else {
            imageView.setVisibility(View.VISIBLE);

            videoView.setVisibility(View.GONE);
            coverImageView.setVisibility(View.GONE);
        }

        // 上报
        nativeAd.reportExposure("3");
    }

    /**
     * Skipped when the layout has no player view; otherwise the player is initialized and a
     * listener is attached that mostly logs, reporting only on prepare and on error.
     */
    private void initVideoView() {
        if (videoView == null) {
            return;
        }

        videoView.initializePlayer();

        videoView.setVideoListener(new FoxBaseVideoListener() {
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                LogUtils.d("TuiaSplashAd: video onSurfaceTextureUpdated");
            }

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtils.d("TuiaSplashAd: video onCompletion");
            }

            @Override
            public void onPrepared(MediaPlayer mp) {
                LogUtils.d("TuiaSplashAd: video onPrepared");

                nativeAd.reportExposure("7");
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtils.d("TuiaSplashAd: video onError");

                nativeAd.reportExposure("9");

                // Returns false, leaving the error unhandled here after it has been reported.
                return false;
            }

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                LogUtils.d("TuiaSplashAd: video onInfo");
                return false;
            }

            @Override
            public void onSeekComplete(MediaPlayer mp) {
                LogUtils.d("TuiaSplashAd: video onSeekComplete");
            }

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                LogUtils.d("TuiaSplashAd: video onVideoSizeChanged");
            }
        });
    }

    /**
     * Splash广告监听
     */
    public interface AdListener {
        /**
         * 广告素材加载成功
         */
        void onAdLoadSuccess();

        /**
         * 广告素材加载失败
         *
         * @param errorCode 错误码
         * @param errorMsg  错误信息
         */
        void onAdLoadFail(int errorCode, String errorMsg);

        /**
         * 广告展示
         */
        void onAdShow();

        /**
         * 广告被点击
         */
        void onAdClicked();

        /**
         * 跳过广告
         */
        void onAdSkip();

        /**
         * 广告激活跳转等，一般指落地页打开
         *
         * @param activity 跳转的页面
         */
        void onAdActivityOpened(Activity activity);

        /**
         * 广告关闭跳转，一般指点击后的落地页等关闭
         *
         * @param activity 关闭的页面
         */
        void onAdActivityClosed(Activity activity);
    }
}
