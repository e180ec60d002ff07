/*
 * Wraps one reward-video ad slot. loadAd builds a request bean from the slot and user id and asks
 * TuiaAdRequest for an ad. When the returned ad is a video ad (ad type 2), the video is preloaded
 * before the ad counts as loaded. Two integer state fields control the flow. loadStatus lets a
 * load start only once and report a single outcome, and showStatus lets showAd launch
 * RewardVideoActivity only once and keeps opened and closed in order. Activity events are
 * forwarded to AdListener or the video listener. destroy marks the instance dead on the main
 * thread and releases the ad.
 */
package com.bravavik.tuia;

import android.app.Activity;
import android.content.Context;

import com.bravavik.android.adx.base.FoxADXADBean;
import com.bravavik.android.base.config.FoxSDKError;
import com.bravavik.android.base.util.FoxBaseCommonUtils;
import com.bravavik.tuia.view.RewardVideoActivity;

public class TuiaRewardAd {

        /**
         * Each callback is null-checked at its call site, so setting a listener is optional; calls
         * go only to the listener set at the time of the event.
         */
        public interface AdListener {
            void onAdLoadSuccess();
            void onAdLoadFail(int errorCode, String errorMsg);
            void onAdShowSuccess(Activity activity);
            void onAdReward();
            void onAdClicked();
            void onAdClosed(Activity activity);
            void onAdShowFail();
            void onAdActivityOpened(Activity activity);
            void onAdActivityClosed(Activity activity);
        }

        /**
         * Receives playback events forwarded from RewardVideoActivity; the boolean that onError
         * returns is ignored here.
         */
        public interface LoadVideoPlayInteractionListener {
            void onPrepared();
            void onCompletion();
            void onVideoSizeChanged(int width, int height);
            boolean onError(int what, int extra);
        }

        // 0 idle, 1 loading, 2 loaded, 3 load failed
        private int loadStatus = 0;
        // 0 idle, 1 launching, 2 shown, 3 show failed, 4 closed
        private int showStatus = 0;
        /**
         * Set to true only inside the runnable that destroy posts to the main thread; once true,
         * loadAd and showAd return without any callback.
         */
        private boolean isDestroyed = false;

        /**
         * Assigned when a non-video ad arrives or when video preloading begins, so it can be
         * non-null while loadStatus is still 1 or is 3; isAdReady, not this field, tells whether
         * the ad can be shown.
         */
        public TuiaNativeAd nativeAd;
        public AdListener adListener;
        public LoadVideoPlayInteractionListener videoListener;
        /**
         * Copied into the request bean inside loadAd, so setUserId only takes effect if called
         * before loadAd.
         */
        private String userId = "";
        private int slotId;

        /**
         * A slotId of 0 makes loadAd fail at once with INVALID_PARAM.
         */
        public TuiaRewardAd(Context context, int slotId){
            this.slotId = slotId;
        }

        public void setUserId(String userId){
            this.userId = userId;
        }

        public void setAdListener(AdListener adListener){
            this.adListener = adListener;
        }

        public void setVideoListener(LoadVideoPlayInteractionListener listener){
            this.videoListener = listener;
        }

        /**
         * Stays true after showAd, because showing never changes loadStatus.
         */
        public boolean isAdReady(){
            return loadStatus == 2;
        }

        /**
         * Returns -1 until an ad has arrived, and delegates to the ad afterwards.
         */
        public int getECPM(){
            return nativeAd != null ? nativeAd.getECPM() : -1;
        }

        /**
         * Does nothing until nativeAd is set.
         */
        public void setWinPrice(String sdkType, int price){
            if(nativeAd != null){
                nativeAd.setWinPrice(sdkType, price);
            }
        }

        /**
         * Runs only from state 0, so each instance loads at most once; calling it again after a
         * failure does nothing and sends no callback.
         */
        public void loadAd(){
            if(isDestroyed)return;
            if(loadStatus != 0)return;
            if(slotId == 0){
                loadStatus = 3;
                if(adListener != null)adListener.onAdLoadFail(FoxSDKError.INVALID_PARAM.getCode(), FoxSDKError.INVALID_PARAM.getMessage());
                return;
            }
            loadStatus = 1;

            LogUtils.d("TuiaRewardAd: start load");

            FoxADXADBean adBean = new FoxADXADBean();
            adBean.setAdSlotId(slotId);
            adBean.setUserId(userId);
            adBean.setUseImage(false);
            adBean.setType(7);
            adBean.setUserTid(FoxBaseCommonUtils.getUserTid());
            adBean.setRequestTid(FoxBaseCommonUtils.getRequestTid());

            TuiaAdRequest.loadNativeAdRequest(7, adBean, new TuiaAdRequest.NativeAdListener() {
                @Override
                public void onAdLoad(final TuiaNativeAd tuiaNativeAd) {
                    // Every load callback checks that loadStatus is still 1, so only the first
                    // outcome is reported and late callbacks after a failure are dropped, as is an
                    // ad that arrives after destroy.
                    if(loadStatus != 1 || isDestroyed)return;
                    LogUtils.d("TuiaRewardAd: onAdLoad");
                    // Video ads keep loadStatus at 1 until preloading settles; any other ad type
                    // becomes ready immediately.
                    if(tuiaNativeAd.bid.getAd_type() == 2) {
                        preLoadVideo(tuiaNativeAd);
                    } else {
                        nativeAd = tuiaNativeAd;
                        loadStatus = 2;
                        if(adListener != null){
                            adListener.onAdLoadSuccess();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    LogUtils.d("TuiaRewardAd: load fail, errorCode: " + errorCode + ", errorMsg: " + errorMsg);
                    // This path checks only loadStatus and not isDestroyed, so a failure that
                    // arrives after destroy is still reported.
                    if(loadStatus != 1)return;
                    loadStatus = 3;
                    if(adListener != null){
                        adListener.onAdLoadFail(errorCode, errorMsg);
                    }
                }
            });
        }

        /**
         * The state-1 guard makes calls outside an in-flight load do nothing.
         */
        public void preLoadVideo(final TuiaNativeAd tuiaNativeAd) {
            if(loadStatus != 1)return;
            this.nativeAd = tuiaNativeAd;
            tuiaNativeAd.preLoadVideo(new TuiaNativeAd.LoadVideoListener() {
                @Override
                public void onSuccess() {
                    if(loadStatus != 1)return;
                    loadStatus = 2;
                    LogUtils.d("TuiaRewardAd: preLoadVideo success");
                    if(adListener != null){
                        adListener.onAdLoadSuccess();
                    }
                    // The exposure report is sent once per instance, after the listener has been
                    // told the load succeeded.
                    tuiaNativeAd.reportExposure("6");
                }

                @Override
                public void onFail(int code, String message) {
                    if(loadStatus != 1)return;
                    loadStatus = 3;
                    LogUtils.d("TuiaRewardAd: preLoadVideo fail: " + message);
                    if(adListener != null){
                        // The listener gets -1 instead of the preload's own code; only the message
                        // is passed on.
                        adListener.onAdLoadFail(-1, message);
                    }
                }
            });
        }

        /**
         * Runs only from showStatus 0, so one show per instance; when a precondition fails, the
         * state becomes 3 and later calls return silently. activity must be non-null because
         * isFinishing is called on it.
         */
        public void showAd(Activity activity){
            if(isDestroyed)return;
            if(showStatus != 0)return;
            if(loadStatus != 2 || nativeAd == null || activity.isFinishing()){
                LogUtils.d("TuiaRewardAd: start show fail");
                showStatus = 3;
                if(adListener != null){
                    adListener.onAdShowFail();
                }
                return;
            }

            LogUtils.d("TuiaRewardAd: start show");
            showStatus = 1;
            RewardVideoActivity.launch(activity, this, new RewardVideoActivity.VideoActivityListener() {
                @Override
                public void onOpened(RewardVideoActivity activity) {
                    // onAdActivityOpened is forwarded on every onOpened, before the state check,
                    // while onAdShowSuccess fires only on the first move from 1 to 2.
                    if(adListener != null)adListener.onAdActivityOpened(activity);
                    if(showStatus != 1)return;
                    showStatus = 2;
                    if(adListener != null)adListener.onAdShowSuccess(activity);
                }

                @Override
                public void onClosed(RewardVideoActivity activity) {
                    // A close is reported only after a successful open; a close that arrives while
                    // the state is still 1 is dropped and leaves the state unchanged.
                    if(showStatus != 2)return;
                    showStatus = 4;
                    if(adListener != null)adListener.onAdClosed(activity);
                }

                @Override
                public void onClicked() {
                    if(adListener != null)adListener.onAdClicked();
                }

                @Override
                public void onRewarded() {
                    if(adListener != null)adListener.onAdReward();
                }

                @Override
                public void onVideoPrepared() {
                    if(videoListener != null)videoListener.onPrepared();
                }

                @Override
                public void onVideoCompletion() {
                    if(videoListener != null)videoListener.onCompletion();
                }

                @Override
                public void onVideoPlayError(int what, int extra) {
                    if(videoListener != null)videoListener.onError(what, extra);
                }

                @Override
                public void onVideoSizeChanged(int width, int height) {
                    if(videoListener != null)videoListener.onVideoSizeChanged(width, height);
                }

                @Override
                public void onAdActivityOpened(Activity activity) {
                    if(adListener != null)adListener.onAdActivityOpened(activity);
                }

                @Override
                public void onAdActivityClosed(Activity activity, String action) {
                    if(adListener != null)adListener.onAdActivityClosed(activity);
                }
            });
        }

        /**
         * The outer check avoids posting again once destroyed. The check inside the runnable
         * covers several destroy calls queued before the first one ran, so nativeAd.destroy runs
         * at most once.
         */
        public void destroy(){
            if(isDestroyed)return;
            MainThread.run(new Runnable() {
                @Override
                public void run() {
                    if(isDestroyed)return;
                    isDestroyed = true;
                    LogUtils.d("TuiaRewardAd: destroy");
                    if(nativeAd != null){
                        nativeAd.destroy();
                    }
                }
            });
        }

    }
