/*
 * Full-screen activity that plays a rewarded video ad and reports its lifecycle to a listener. The
 * ad objects are not put in the Intent. Instead, launch stores a callback in a static map under a
 * fresh integer id and passes only that id. onCreate looks up the callback, which injects the
 * reward ad, native ad and listener into the new instance, and then builds and binds a
 * RewardVideoView. The view is attached to the window on the first onResume, then restarted and
 * paused by later resumes and pauses. finish and onDestroy share a flag so the listener hears
 * onClosed once, and the map entry is dropped when the activity finishes.
 */
package com.bravavik.tuia.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravavik.android.FoxSDK;
import com.bravavik.android.R;
import com.bravavik.android.adx.base.FoxADXADBean;
import com.bravavik.android.adx.preload.manager.PreloadManager;
import com.bravavik.android.adx.response.Bid;
import com.bravavik.android.adx.response.BidAdm;
import com.bravavik.android.base.FoxBaseActivity;
import com.bravavik.tuia.TuiaNativeAd;
import com.bravavik.tuia.TuiaRewardAd;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoActivity extends FoxBaseActivity {

    private static final String TAG = "FoxRewardVideoActivity";
    /**
     * Counter shared by all launches. It is incremented before use, so the first id is 1 and the 0
     * that getIntExtra returns for a missing extra does not match a stored callback.
     */
    private static int launchId;

    public RewardVideoView videoView;

    private ViewGroup contentView;


    /**
     * Pending injections keyed by launch id. An entry stays until its activity finishes, so an
     * instance recreated after a configuration change finds the same callback again.
     */
    private static Map<Integer, LaunchCallback> launchActivityCallbackMap = new HashMap<>();

    public RewardVideoActivity.VideoActivityListener videoActivityListener;


    /**
     * False until the first onResume has put videoView into the window; later resumes only restart
     * playback.
     */
    private boolean isOnResume = false;

    /**
     * Set by whichever of finish or onDestroy runs first, so onClosed reaches the listener only
     * once.
     */
    private boolean isAdClose = false;


    public FoxADXADBean foxADXADBean;
    public TuiaNativeAd nativeAd;
    public TuiaRewardAd rewardAd;
    private Bid bid;
    private BidAdm bidAdm;


    /**
     * Of these callbacks, this activity itself calls only onOpened, at the end of onCreate, and
     * onClosed; the listener is also handed to RewardVideoView.
     */
    public interface VideoActivityListener {

        void onAdActivityOpened(Activity activity);

        /**
         * 广告视频播放失败
         */
        void onVideoPlayError(int what, int extra);

        /**
         * 广告详情页关闭时回调
         */
        void onAdActivityClosed(Activity activity, String msg);


        void onClicked();


        void onOpened(RewardVideoActivity rewardVideoActivity);

        void onClosed(RewardVideoActivity rewardVideoActivity);

        /**
         * 视频准备完成回调
         */
        void onVideoPrepared();

        void onVideoSizeChanged(int width, int height);

        void onVideoCompletion();

        //激励回调
        void onRewarded();
    }


    /**
     * NEW_TASK lets a non-Activity context, such as the application context, start the activity.
     * The callback captures the ads and listener and assigns them when onCreate runs.
     */
    public static void launch(final Context context, final TuiaRewardAd rewardAd, final RewardVideoActivity.VideoActivityListener videoActivityListener) {
        launchId++;
        LaunchCallback launchCallback = new LaunchCallback() {
            @Override
            public void success(RewardVideoActivity activity) {
                activity.rewardAd = rewardAd;
                activity.videoActivityListener = videoActivityListener;
                activity.nativeAd = rewardAd.nativeAd;

            }
        };

        launchActivityCallbackMap.put(launchId, launchCallback);
        Intent intent = new Intent(context, RewardVideoActivity.class);
        intent.putExtra("launchId", launchId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void initData() {
        // Replaces the bid's video URL with the play URL PreloadManager returns for it, before the
        // view receives the bid.
        bidAdm.setVideourl(PreloadManager.getInstance(FoxSDK.getContext()).getPlayUrl(foxADXADBean.getBidAdm().getVideourl()));
        videoView.setData(bid, bidAdm, foxADXADBean);
        videoView.setSlotId(foxADXADBean.getAdSlotId());
    }

    private void initView() {
        if (null != foxADXADBean) {
            // Orientation follows the ad's landscape flag and is set before the view is built.
            setRequestedOrientation(foxADXADBean.isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Reads videoActivityListener and nativeAd, which the launch callback must already have
        // assigned.
        videoView = new RewardVideoView(this, this.videoActivityListener, this.nativeAd);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        setContentView(R.layout.fox_activity_reward_video);
        contentView = findViewById(android.R.id.content);
        isAdClose = false;

        if (getIntent() != null) {
            // With no launch id or no stored callback there is nothing to show, so the activity
            // closes at once.
            int intentLaunchId = getIntent().getIntExtra("launchId", 0);
            LaunchCallback launchCallback = launchActivityCallbackMap.get(intentLaunchId);
            if (launchCallback == null) {
                finish();
                return;
            }
            launchCallback.success(this);
        }

        // nativeAd comes from the launch callback. bid and bidAdm must be read before initData,
        // which uses them, and initView must precede initData because initData needs videoView.
        foxADXADBean = nativeAd.foxADXADBean;
        bid = foxADXADBean.getBid();
        bidAdm = foxADXADBean.getBidAdm();
        //启动后页面
        initView();

        //初始化视频内容
        initData();

        videoActivityListener.onOpened(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) videoView.pauseVideoPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null && foxADXADBean != null) {
            if (isOnResume) {
                videoView.startVideoPlayback();
            } else {
                // First resume replaces everything in the content frame, including the inflated
                // layout, with the full-size video view and starts the ad with the bean's price.
                contentView = findViewById(android.R.id.content);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                contentView.removeAllViews();
                contentView.addView(videoView, layoutParams);
                videoView.showAd(this, null, foxADXADBean.getPrice());
                isOnResume = true;
            }
        }
    }


    @Override
    public void finish() {
        if (!isAdClose) {
            isAdClose = true;
            if (videoActivityListener != null) videoActivityListener.onClosed(this);

        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        if (isFinishing()) {
            // Only a finishing activity drops its map entry; a destroy for recreation keeps it for
            // the new instance.
            launchActivityCallbackMap.remove(getIntent().getIntExtra("launchId", 0));
        }
        if (!isAdClose) {
            isAdClose = true;
            if (videoActivityListener != null) videoActivityListener.onClosed(this);
        }
        this.videoActivityListener = null;
        if (videoView != null) videoView.destroy();
        super.onDestroy();
    }

    /**
     * Back key is ignored, so the user cannot leave the ad with it.
     */
    @Override
    public void onBackPressed() {

    }


    /**
     * Runs once in onCreate to hand the launch arguments to the new instance.
     */
    private interface LaunchCallback {
        void success(RewardVideoActivity activity);
    }

}
