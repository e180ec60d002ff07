/*
 * Shows a native ad as a dialog-style activity: a video or image, a title bar, and an end card
 * shown after the video completes. A caller uses launch, which stores a callback in a static map
 * under an incrementing id and puts the id in the intent. onCreate looks up that callback to copy
 * the ad data and listener into the new instance, so those fields are set only after that lookup.
 * Every ad click goes to jumpOrDownload, which either downloads an .apk URL or opens the ad
 * through nativeAd. The lifecycle methods pause and resume video, and onDestroy drops the map
 * entry and releases the player.
 */
package com.bravavik.tuia.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravavik.android.FoxSDK;
import com.bravavik.android.R;
import com.bravavik.android.adx.base.FoxADXADBean;
import com.bravavik.android.adx.preload.manager.PreloadManager;
import com.bravavik.android.adx.response.Bid;
import com.bravavik.android.adx.response.BidAdm;
import com.bravavik.android.base.FoxBaseActivity;
import com.bravavik.android.base.config.FoxSDKType;
import com.bravavik.android.base.glide.Glide;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.PriceUtils;
import com.bravavik.android.display.DensityUtils;
import com.bravavik.android.data.ApkDownloader;
import com.bravavik.android.data.AdxReporter;
import com.bravavik.android.view.imageloader.FoxImageView;
import com.bravavik.android.view.interfaces.FoxBaseVideoListener;
import com.bravavik.android.view.interfaces.FoxImageLoaderCalback;
import com.bravavik.android.view.widget.FoxPlayerView;
import com.bravavik.tuia.TuiaNativeAd;

import java.util.HashMap;

public class FoxTabScreenEoxActivity extends FoxBaseActivity {

    private static final String TAG = "FoxTabScreenEoxActivity";
    private FoxPlayerView videoView;
    private TextView voiceText;
    private ImageView coverImage;
    private ImageButton closeButton;
    private FoxImageView imageView;
    private ImageView adImage;
    private RelativeLayout bottomRe;
    private TextView titleText;
    private TextView contentText;
    private TextView detailText;

    private RelativeLayout reTargetDialog;
    private TextView titleDialogText;
    private TextView contentDialogText;
    private TextView getDialogText;

    /**
     * Set only by the launch callback and cleared in onDestroy; every call site checks for null,
     * so player callbacks that arrive after destruction reach no listener.
     */
    private ActivityListener activityListener;

    private TuiaNativeAd nativeAd;
    private FoxADXADBean foxADXADBean;
    private Bid bid;
    private BidAdm bidAdm;
    private int slotId;
    private String userId;
    /**
     * Limits doResponse(1) to the first click; initData resets it.
     */
    private boolean is_clicked = false;
    /**
     * Starts true, so the first tap on voiceText mutes the video.
     */
    private boolean isVoice = true;
    /**
     * Set in initData from ad_type == 2; start and pause of playback do nothing unless it is true.
     */
    private boolean isVideo = false;

    /**
     * nativeAd must be non-null, because the callback reads its fields when the activity is
     * created. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen.
     */
    public static void launch(Context context, final TuiaNativeAd nativeAd, final ActivityListener activityListener) {
        // Pre-increment makes the first id 1, so the default 0 that getIntExtra returns for a
        // missing extra never matches a stored callback.
        launchId++;
        launchActivityCallbackMap.put(launchId, new LaunchCallback() {
            @Override
            public void success(FoxTabScreenEoxActivity activity) {
                activity.nativeAd = nativeAd;
                activity.activityListener = activityListener;
                activity.foxADXADBean = nativeAd.foxADXADBean;
                activity.bid = nativeAd.bid;
                activity.bidAdm = nativeAd.bidAdm;
                activity.slotId = nativeAd.slotId;
                activity.userId = nativeAd.userId;
            }
        });

        Intent intent = new Intent(context, FoxTabScreenEoxActivity.class);
        intent.putExtra("launchId", launchId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Each entry keeps its nativeAd and listener reachable until onDestroy removes it on a real
     * finish.
     */
    private static HashMap<Integer, LaunchCallback> launchActivityCallbackMap = new HashMap<>();
    private static int launchId = 0;

    private interface LaunchCallback {
        void success(FoxTabScreenEoxActivity activity);
    }


    public interface ActivityListener {

        void onOpened(FoxTabScreenEoxActivity activity);

        void onClosed(FoxTabScreenEoxActivity activity);

        void onClicked();

        void onVideoPrepared();

        void onVideoCompletion();

        void onVideoSizeChanged(int width, int height);

        void onVideoPlayError(int what, int extra);

        void onAdActivityOpened(Activity activity);

        void onAdActivityClosed(Activity activity, String reason);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fox_dialog_tab_screen_container);
        setFinishOnTouchOutside(false);



        if (getIntent() != null) {
            // An id with no callback (0, one whose activity has finished, or a static map emptied
            // by a process restart) finishes at once. At that point activityListener is still
            // null, so no onClosed fires.
            int launchId = getIntent().getIntExtra("launchId", 0);
            LaunchCallback launchCallback = launchActivityCallbackMap.get(launchId);
            if (launchCallback == null) {
                finish();
                return;
            }

            // Must run before initView, initData and doResponse, which read bid, bidAdm,
            // foxADXADBean and slotId.
            launchCallback.success(this);
        }
        if (getWindow() != null && getResources() != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The dialog is 80% of the screen width and square plus 80 dp for the bottom area. For
            // example, at 1080 px wide the width is 864; if 80 dp converts to 240 px, the height
            // is 1104.
            lp.width = (int) (dm.widthPixels * 0.8);
            lp.height = (int) ((dm.widthPixels * 0.8) + DensityUtils.dpToPx(FoxSDK.getContext(), 80.0F));
            getWindow().setAttributes(lp);
        }


        initView();
        initData();
        setClickListener();
        // redirectFrom 0 reports the bid URL on display; a later click reports again with 1.
        doResponse(0);
        if (activityListener != null) {
            activityListener.onOpened(this);
        }
        // Both expose reports run each time onCreate gets this far, after onOpened.
        AdxReporter.reportAction(foxADXADBean, "2", "expose");
        AdxReporter.reportAction(foxADXADBean, "3", "expose");
    }

    /**
     * onClosed fires for every finish while a listener is set, including the close button. It does
     * not fire for the early finish in onCreate, where the listener is still null.
     */
    @Override
    public void finish() {
        if (activityListener != null) {
            activityListener.onClosed(this);
        }
        super.finish();
    }


    private void initView() {


        videoView = findViewById(R.id.video_texture);
        voiceText = findViewById(R.id.voice_text);
        coverImage = findViewById(R.id.cover_image);
        closeButton = findViewById(R.id.close_button);
        imageView=findViewById(R.id.iv_image);
        adImage=findViewById(R.id.ad_image);
        bottomRe = findViewById(R.id.bottom_re);
        titleText = findViewById(R.id.title_text);
        contentText = findViewById(R.id.content_text);
        detailText = findViewById(R.id.detail_text);

        reTargetDialog = findViewById(R.id.reTargetDialog);
        titleDialogText = findViewById(R.id.title_dialog_text);
        contentDialogText = findViewById(R.id.content_dialog_text);
        getDialogText = findViewById(R.id.get_dialog_text);

        initVideoView();
    }

    /**
     * Player events are forwarded to activityListener and paired with ADX reports. Completion also
     * switches the layout to the end card.
     */
    private void initVideoView() {
        if (videoView == null) {
            return;
        }
        videoView.initializePlayer();
        videoView.setVideoListener(new FoxBaseVideoListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                FoxBaseLogUtils.d(TAG, "video-->onPrepared: ");
                if (activityListener != null) {
                    activityListener.onVideoPrepared();
                }
                AdxReporter.reportAction(foxADXADBean, "7", "expose");
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                FoxBaseLogUtils.d(TAG, "video-->onCompletion: ");
                Log.d(TAG, "onCompletion: ");
                setViewState(STATE_END);
                if (activityListener != null) {
                    activityListener.onVideoCompletion();
                }
                AdxReporter.reportAction(foxADXADBean, "8", "expose");
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                FoxBaseLogUtils.d(TAG, "video-->onError: " + what + "--" + extra);
                if (activityListener != null) {
                    activityListener.onVideoPlayError(what, extra);
                }
                AdxReporter.reportAction(foxADXADBean, "9", "expose");
                return false;
            }

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                FoxBaseLogUtils.d(TAG, "video-->onInfo: " + what + "--" + extra);
                return false;
            }

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            }

            @Override
            public void onSeekComplete(MediaPlayer mp) {
                FoxBaseLogUtils.d(TAG, "video-->onSeekComplete: ");
            }

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                FoxBaseLogUtils.d(TAG, "video-->onVideoSizeChanged: ");
                if (activityListener != null) {
                    activityListener.onVideoSizeChanged(width, height);
                }
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // 视频已渲染出画面，隐藏封面图
                if (coverImage != null) {
                    coverImage.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Muting sets the fox_voice_open icon and unmuting sets fox_voice_close. Bounds are set first
     * because setCompoundDrawables draws a drawable only with the bounds it already has.
     */
    private void setVoice() {
        // 设置声音是否播放
        if (isVoice) {
            isVoice = false;
            if (videoView != null) {
                videoView.setVoice(false);
            }
            Drawable drawable = ContextCompat.getDrawable(FoxSDK.getContext(), R.drawable.fox_voice_open);
            if (drawable == null) return;
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            if (voiceText == null) return;
            voiceText.setCompoundDrawables(drawable, null, null, null);
        } else {
            isVoice = true;
            if (videoView != null) {
                videoView.setVoice(true);
            }
            Drawable drawable = ContextCompat.getDrawable(FoxSDK.getContext(), R.drawable.fox_voice_close);
            if (drawable == null) return;
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            if (voiceText == null) return;
            voiceText.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Uses the views found in initView without null checks. The image, bottom bar, end card and
     * video surface all lead to jumpOrDownload; only the bottom bar and end card send an extra
     * click report.
     */
    private void setClickListener() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpOrDownload();
            }
        });
        imageView.setLoadCallback(new FoxImageLoaderCalback() {
            @Override
            public void failed() {
            }

            @Override
            public void finish() {
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close report is sent before finish, so it goes out ahead of onClosed.
                AdxReporter.reportAction(foxADXADBean, "18", "click");
                finish();
            }
        });
        voiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVoice();
            }
        });
        bottomRe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpOrDownload();
                AdxReporter.reportAction(foxADXADBean, "10", "click");
            }
        });
        reTargetDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpOrDownload();
                AdxReporter.reportAction(foxADXADBean, "17", "click");
            }
        });
        if (videoView != null && videoView.getVideoSurfaceView() != null) {
            videoView.getVideoSurfaceView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jumpOrDownload();
                }
            });
        }
    }


    /**
     * The whole body runs in a try block, so any exception is printed and the click is dropped. A
     * null bid returns before onClicked. With an empty durl neither branch runs, but the bid URL
     * report and click report are still sent.
     */
    private void jumpOrDownload() {
        try {

            // 跳转 或者 是下载
            if (bid == null)
                return;

            if (activityListener != null) {
                activityListener.onClicked();
                FoxBaseLogUtils.d(TAG + "——>onAdClick" + bid.getDurl());
            }
            if (bid != null && !TextUtils.isEmpty(bid.getDurl())) {
                // Any durl containing ".apk" anywhere, such as a query parameter, takes the
                // download path. While the activity is finishing, even an .apk URL goes to
                // nativeAd.clickAd.
                if (!isFinishing() && bid.getDurl().contains(".apk")) {
                    ApkDownloader.startDownload(this,
                            bid.getDurl(), 1, String.valueOf(slotId), null);

                } else {
                    // The listener is replaced on every click and forwards open and close events
                    // of the ad page to activityListener.
                    nativeAd.setAdListener(new TuiaNativeAd.AdListener() {
                        @Override
                        public void onAdActivityOpened(Activity activity) {
                            if (activityListener != null) {
                                activityListener.onAdActivityOpened(activity);
                            }
                        }

                        @Override
                        public void onAdActivityClosed(Activity activity, String reason) {
                            if (activityListener != null) {
                                activityListener.onAdActivityClosed(activity, reason);
                            }
                        }
                    });
                    nativeAd.clickAd(this, FoxSDKType.FLOATING_WEB_AD.getCode());

                }
            }
            // doResponse(1) runs only on the first click; clicks after that send only the action
            // report below.
            if (!is_clicked) {
                doResponse(1);
                is_clicked = true;
            }
            AdxReporter.reportAction(foxADXADBean, "4", "click");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The only state setViewState handles; any other value does nothing.
     */
    private static final int STATE_END = 3;//结束状态


    /**
     * Called on video completion. It hides the bottom bar and shows adImage; the cover and end
     * card appear only when the ad has a title. Exceptions are caught, so a call after onDestroy
     * has nulled videoView does not crash.
     */
    public void setViewState(int state) {
        switch (state) {
            case STATE_END:

                try {
                    videoView.setVisibility(View.VISIBLE);
                    bottomRe.setVisibility(View.GONE);
                    adImage.setVisibility(View.VISIBLE);
                    if(bidAdm != null && !TextUtils.isEmpty(bidAdm.getTitle())){
                        coverImage.setVisibility(View.VISIBLE);
                        reTargetDialog.setVisibility(View.VISIBLE);
                    }else{
                        reTargetDialog.setVisibility(View.GONE);
                    }
                    AdxReporter.reportAction(foxADXADBean, "16", "expose");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * The win price is applied to bid before the report when the ad bean exists. bid is passed to
     * the report even when it is null.
     */
    private void doResponse(int redirectFrom) {
        if (foxADXADBean != null) {
            PriceUtils.applyWinPrice(foxADXADBean.getPrice(), bid);
        }
        AdxReporter.reportBidUrl(slotId, redirectFrom, bid, null);

    }


    /**
     * Runs only when both bid and bidAdm are present; otherwise the views keep their layout
     * defaults. An empty title sets repeat mode 1 and hides the bottom bar; a title sets mode 0
     * and shows the bar.
     */
    public void initData() {
        is_clicked = false;
        if (bid != null && bidAdm != null) {
            isVideo = bid.getAd_type() == 2;
            if(TextUtils.isEmpty(bidAdm.getTitle())){
                videoView.setRepeatMode(1);
                bottomRe.setVisibility(View.GONE);
            }else{
                videoView.setRepeatMode(0);
                bottomRe.setVisibility(View.VISIBLE);
            }
            titleText.setText(bidAdm.getTitle());
            contentText.setText(bidAdm.getContent());
            detailText.setText(bidAdm.getButtonText());

            titleDialogText.setText(bidAdm.getTitle());
            contentDialogText.setText(bidAdm.getContent());
            getDialogText.setText(bidAdm.getButtonText());

            if (!isVideo) {//图片

                imageView.setVisibility(View.VISIBLE);
                // Only the first image URL is used, with a default background while it loads.
                if(bidAdm.getImgurl()!=null && bidAdm.getImgurl().length>0){
                    imageView.loadImage(bidAdm.getImgurl()[0], R.drawable.fox_default_image_background);
                }
                videoView.setVisibility(View.GONE);

                voiceText.setVisibility(View.GONE);
                coverImage.setVisibility(View.GONE);
            } else {//视频
                // The cover stays until the first rendered frame hides it in
                // onSurfaceTextureUpdated.
                Glide.with(FoxSDK.getContext()).load(bidAdm.getCover())
                        .into(coverImage);
                videoView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                voiceText.setVisibility(View.VISIBLE);


                // With no video URL nothing is handed to the player and the video expose report is
                // skipped.
                if (!TextUtils.isEmpty(bidAdm.getVideourl())) {
                    setUrl(bidAdm.getVideourl());
                    AdxReporter.reportAction(foxADXADBean, "5", "expose");
                }
            }
            closeButton.setVisibility(View.VISIBLE);

        }
    }

    /**
     * The URL is routed through PreloadManager, so the player receives whatever play URL the
     * preload layer returns for it.
     */
    public void setUrl(String url) {
        if (videoView != null && !TextUtils.isEmpty(url))
            videoView.setUrl(PreloadManager.getInstance(FoxSDK.getContext()).getPlayUrl(url));
    }

    /**
     * Called from onResume, which follows onCreate, so playback starts after initData has set the
     * URL.
     */
    public void startVideoPlayback() {
        if (videoView != null && isVideo) {
            videoView.start();
        }
    }


    public void pauseVideoPlayback() {
        if (videoView != null && isVideo) {
            videoView.pause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideoPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        startVideoPlayback();
    }

    /**
     * The map entry is removed only when finishing, so an activity recreated by the system keeps
     * its callback and can bind the same ad again.
     */
    @Override
    public void onDestroy() {
        if (isFinishing()) {
            launchActivityCallbackMap.remove(getIntent().getIntExtra("launchId", 0));
        }
        activityListener = null;
        if (videoView != null) {
            videoView.destroy();
            videoView = null;
        }
        super.onDestroy();
    }

    /**
     * The empty body swallows back presses, so the close button and ad clicks are the ways out.
     */
    @Override
    public void onBackPressed() {
    }
}
