/*
 * Shows a rewarded video ad inside a RelativeLayout. It plays the bid's video in a FoxPlayerView,
 * runs a per-second countdown, and grants the reward through the activity listener when the
 * countdown ends, the video completes or the ad is clicked. The host calls setSlotId and setData
 * before showAd: showAd does nothing without a bid, and setData fills the texts, the video URL and
 * the countdown length. Player callbacks drive the flow: onPrepared starts the countdown and
 * onCompletion switches to the end state, while an error, or a player that has neither prepared
 * nor rendered a frame within the first seconds, reveals a back-out panel. Three Handler/Runnable
 * pairs (countdown, fallback panel, close-button delay) share the view's state flags, and destroy
 * cancels all of them.
 */
package com.bravavik.tuia.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.bravavik.android.FoxSDK;
import com.bravavik.android.R;
import com.bravavik.android.adx.base.FoxADXADBean;
import com.bravavik.android.adx.preload.manager.PreloadManager;
import com.bravavik.android.adx.response.Bid;
import com.bravavik.android.adx.response.BidAdm;
import com.bravavik.android.base.config.FoxSDKType;
import com.bravavik.android.base.config.FoxVideoConfig;
import com.bravavik.android.base.glide.Glide;
import com.bravavik.android.base.util.PriceUtils;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.data.ApkDownloader;
import com.bravavik.android.data.AdxReporter;
import com.bravavik.android.data.UrlHelper;
import com.bravavik.android.view.interfaces.FoxBaseVideoListener;
import com.bravavik.android.view.widget.FoxPlayerView;
import com.bravavik.tuia.TuiaNativeAd;

/**
 * Built only from a RewardVideoActivity, which serves as the context and is the activity the close
 * button finishes.
 */
public class RewardVideoView extends RelativeLayout {
    private static final String TAG = "RewardVideoView";
    /**
     * Countdown length in seconds. It is static, so a value set by setCountTime on one instance is
     * seen by every instance, including later ones. setData sets it to the video duration, capped
     * at 30.
     */
    private static int COUNT_TIME = 30;
    private int mAdSlotId;
    private RelativeLayout bottomRe;
    private TextView titleText;
    private TextView contentText;
    private TextView detailText;
    private RelativeLayout reTargetDialog;
    private TextView titleDialogText;
    private TextView contentDialogText;
    private TextView getDialogText;
    private TuiaNativeAd nativeAd;
    private RelativeLayout reJump;
    private RelativeLayout exBackRe;
    private TextView tvLeft;
    private TextView tvRight;
    private ImageView adImage;
    /**
     * The hosting activity; the close button calls finish on it.
     */
    private RewardVideoActivity rewardVideoActivity;
    private FoxPlayerView mVideoView;
    private ImageView coverImage;
    private ImageView exBackImage;
    private TextView mTimeView;
    private ImageView giftImage;
    private TextView voiceText;
    private TextView rewardText;
    private TextView getText;
    private TextView jumpText;
    private ImageView closeImage;
    /**
     * Holds the countdown value after the latest tick. The close button reports COUNT_TIME
     * minus this value.
     */
    private int playTime;

    /**
     * View states passed to setViewState, each choosing which controls are visible. START and
     * REWARD differ only in that START also resets the time text. JUMP and COUNT_DOWN add the get
     * and jump texts, and COUNT_DOWN also swaps the timer for the gift icon. END hides the bottom
     * bar and opens the end dialog.
     */
    private static final int STATE_START = 0;
    private static final int STATE_REWARD = 1;
    private static final int STATE_JUMP = 2;
    private static final int STATE_COUNT_DOWN = 3;
    private static final int STATE_END = 4;

    /**
     * Countdown timer pair, created in initOtherView and cleared by showTargetAdDialog and
     * destroy.
     */
    private Handler timerHandler;
    private Runnable timerRunnable;
    /**
     * Guards doResponse(1) so the click-state bid report is sent only once per setData; setData
     * resets it.
     */
    private boolean is_clicked;
    /**
     * Set once the reward has been granted by a click, the countdown ending or completion. Only
     * onCompletion checks it before calling onRewarded.
     */
    private boolean isReward;
    /**
     * Sound starts on; setVoice flips this flag together with the player's sound.
     */
    private boolean isVoice;
    /**
     * True after pauseVideoPlayback paused a playing video. While it is set, the countdown skips
     * its decrement, so paused seconds are not counted.
     */
    private boolean isPause;
    /**
     * Set by onPrepared and by each rendered frame, and cleared by onError. The fallback timer in
     * initExBack shows the back-out panel only while it is false.
     */
    private boolean isOnPrepared;
    /**
     * Makes initExBack arm its timer only on the first showAd.
     */
    private boolean isFirst;
    private Context mContext;
    /**
     * Fallback-panel timer pair used by initExBack.
     */
    private Handler exHandler;
    private Runnable exRunnable;
    /**
     * Close-button delay timer pair used by showTargetAdDialog.
     */
    private Handler closeHandler;
    private Runnable closeRunnable;

    private RewardVideoActivity.VideoActivityListener videoActivityListener;
    /**
     * Set only by showAd; jumpOrDownload needs it alive to start an APK download.
     */
    private Activity mActivity;

    /**
     * Flags are set here before initView, so the listeners and the first setViewState see defined
     * values.
     */
    public RewardVideoView(RewardVideoActivity rewardVideoActivity, RewardVideoActivity.VideoActivityListener videoActivityListener, TuiaNativeAd tuiaNativeAd) {
        super(rewardVideoActivity);
        this.rewardVideoActivity = rewardVideoActivity;
        this.videoActivityListener = videoActivityListener;
        this.nativeAd = tuiaNativeAd;
        playTime = 0;
        timerHandler = null;
        timerRunnable = null;
        is_clicked = false;
        isReward = false;
        isVoice = true;
        isPause = false;
        isOnPrepared = false;
        isFirst = true;
        this.mContext = rewardVideoActivity;
        initView(rewardVideoActivity);
    }

    /**
     * Inflates the layout into this view and looks up every child. initVideoView and setListener
     * rely on those references, so they run after the lookups, and STATE_START is applied last to
     * set the initial visibility.
     */
    private void initView(Context context) {
        View.inflate(context, R.layout.fox_reward_video_container, this);
        mVideoView = findViewById(R.id.video_texture);
        reJump = findViewById(R.id.reJump);
        tvLeft = findViewById(R.id.tvLeft);
        tvRight = findViewById(R.id.tvRight);
        coverImage = findViewById(R.id.cover_image);
        exBackImage = findViewById(R.id.ex_back_image);
        exBackRe = findViewById(R.id.ex_back_re);
        mTimeView = findViewById(R.id.time_text);
        giftImage = findViewById(R.id.gift_image);
        voiceText = findViewById(R.id.voice_text);
        rewardText = findViewById(R.id.reward_text);
        getText = findViewById(R.id.get_text);
        jumpText = findViewById(R.id.jump_text);
        closeImage = findViewById(R.id.close_image);

        adImage = findViewById(R.id.ad_image);

        bottomRe = findViewById(R.id.bottom_re);
        titleText = findViewById(R.id.title_text);
        contentText = findViewById(R.id.content_text);
        detailText = findViewById(R.id.detail_text);

        reTargetDialog = findViewById(R.id.reTargetDialog);
        titleDialogText = findViewById(R.id.title_dialog_text);
        contentDialogText = findViewById(R.id.content_dialog_text);
        getDialogText = findViewById(R.id.get_dialog_text);

        initVideoView();
        setListener();
        setViewState(STATE_START);
    }

    /**
     * Unknown state values are ignored. Each branch is wrapped so that a failing view call is
     * logged instead of thrown.
     */
    public void setViewState(int state) {
        switch (state) {
            case STATE_START:
                try {
                    // Resets the time text to the current COUNT_TIME, which is 30 until
                    // setCountTime changes it.
                    mTimeView.setText(String.valueOf(COUNT_TIME));
                    mVideoView.setVisibility(VISIBLE);
                    mTimeView.setVisibility(VISIBLE);
                    giftImage.setVisibility(INVISIBLE);
                    voiceText.setVisibility(VISIBLE);
                    rewardText.setVisibility(VISIBLE);
                    getText.setVisibility(INVISIBLE);
                    jumpText.setVisibility(INVISIBLE);
                    bottomRe.setVisibility(VISIBLE);
                    closeImage.setVisibility(INVISIBLE);
                    adImage.setVisibility(VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case STATE_REWARD:
                try {
                    mVideoView.setVisibility(VISIBLE);
                    mTimeView.setVisibility(VISIBLE);
                    giftImage.setVisibility(INVISIBLE);
                    voiceText.setVisibility(VISIBLE);
                    rewardText.setVisibility(VISIBLE);
                    getText.setVisibility(INVISIBLE);
                    jumpText.setVisibility(INVISIBLE);
                    bottomRe.setVisibility(VISIBLE);
                    closeImage.setVisibility(INVISIBLE);
                    adImage.setVisibility(VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case STATE_JUMP:
                try {
                    mVideoView.setVisibility(VISIBLE);
                    mTimeView.setVisibility(VISIBLE);
                    giftImage.setVisibility(INVISIBLE);
                    voiceText.setVisibility(VISIBLE);
                    rewardText.setVisibility(INVISIBLE);
                    getText.setVisibility(VISIBLE);
                    jumpText.setVisibility(VISIBLE);
                    bottomRe.setVisibility(VISIBLE);
                    closeImage.setVisibility(INVISIBLE);
                    adImage.setVisibility(VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case STATE_COUNT_DOWN:
                try {
                    mVideoView.setVisibility(VISIBLE);
                    mTimeView.setVisibility(INVISIBLE);
                    giftImage.setVisibility(VISIBLE);
                    voiceText.setVisibility(VISIBLE);
                    rewardText.setVisibility(INVISIBLE);
                    getText.setVisibility(VISIBLE);
                    jumpText.setVisibility(VISIBLE);
                    bottomRe.setVisibility(VISIBLE);
                    closeImage.setVisibility(INVISIBLE);
                    adImage.setVisibility(VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case STATE_END:
                try {
                    mVideoView.setVisibility(VISIBLE);
                    mTimeView.setVisibility(INVISIBLE);
                    giftImage.setVisibility(VISIBLE);
                    voiceText.setVisibility(VISIBLE);
                    rewardText.setVisibility(INVISIBLE);
                    getText.setVisibility(VISIBLE);
                    jumpText.setVisibility(INVISIBLE);
                    bottomRe.setVisibility(GONE);
                    adImage.setVisibility(VISIBLE);
                    // Showing the dialog also stops the countdown and starts the close button's
                    // three-second delay in showTargetAdDialog.
                    reTargetDialog.setVisibility(VISIBLE);
                    showTargetAdDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Wires each control. Most handlers lead to jumpOrDownload, which grants the reward and opens
     * the ad target, and several also report a click with a fixed code string.
     */
    private void setListener() {
        // The video surface gets a click handler only if the player exposes one.
        if (mVideoView != null && mVideoView.getVideoSurfaceView() != null) {
            mVideoView.getVideoSurfaceView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpOrDownload();
                }
            });
        }

        exBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides this whole ad view, not just the panel.
                setVisibility(View.GONE);
            }
        });
        giftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpOrDownload();
                nativeAd.reportClick("13");
            }
        });
        voiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVoice();
            }
        });
        rewardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpOrDownload();
            }
        });
        getText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpOrDownload();
                nativeAd.reportClick("14");
            }
        });
        jumpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing first keeps the video still while the reJump dialog is open; tvLeft and
                // tvRight decide what happens next.
                pauseVideoPlayback();
                reJump.setVisibility(View.VISIBLE);

                nativeAd.reportClick("15");
                if (videoActivityListener != null) {
                    videoActivityListener.onClicked();
                }
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play time is stored and the click reported only when an ad bean was
                // supplied; the activity is finished either way.
                if (mFoxADXADBean != null) {
                    // Worked example: with COUNT_TIME 30, after five ticks playTime is 25, so 5 is
                    // stored.
                    mFoxADXADBean.setPlayTime(COUNT_TIME - playTime);
                    nativeAd.reportClick("18");

                }
                rewardVideoActivity.finish();
            }
        });
        bottomRe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpOrDownload();
                nativeAd.reportClick("10");

            }
        });
        reTargetDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpOrDownload();
                nativeAd.reportClick("17");

            }
        });
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving from the dialog keeps the video paused and goes straight to the end
                // state.
                reJump.setVisibility(View.GONE);
                pauseVideoPlayback();
                setViewState(STATE_END);

            }
        });

        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuing resumes playback, and because startVideoPlayback clears isPause, the
                // countdown starts decrementing again.
                reJump.setVisibility(View.GONE);
                startVideoPlayback();
            }
        });
    }

    /**
     * Copies the title, content and button text into both the bottom bar and the end dialog. It is
     * called only from setData after a null check on the BidAdm, which this method relies on.
     */
    private void initData() {
        if (titleText != null) {
            titleText.setText(mBidAdm.getTitle());
        }
        if (contentText != null) {
            contentText.setText(mBidAdm.getContent());
        }
        if (detailText != null) {
            detailText.setText(mBidAdm.getButtonText());
        }
        if (titleDialogText != null) {
            titleDialogText.setText(mBidAdm.getTitle());
        }
        if (contentDialogText != null) {
            contentDialogText.setText(mBidAdm.getContent());
        }
        if (getDialogText != null) {
            getDialogText.setText(mBidAdm.getButtonText());
        }
    }

    /**
     * Arms a one-shot fallback. About six seconds after the first showAd, if the player has not
     * prepared or rendered a frame, it reports exposure code 9 and shows the back-out panel.
     */
    private void initExBack() {
        if (!isFirst) {
            return;
        }
        isFirst = false;
        // Worked count: the run at 1 s leaves 5, the runs at 2 to 5 s leave 4 down to 1 and
        // repost, and the run at 6 s leaves 0 and goes to the check branch.
        final int[] countTimes = {6};
        if (exHandler == null) {
            exHandler = new Handler();
        }
        if (exRunnable == null) {
            exRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        countTimes[0] = countTimes[0] - 1;
                        if (countTimes[0] > 0 && exHandler != null) {
                            exHandler.postDelayed(this, 1000);
                        } else {
                            if (!isOnPrepared && exBackRe != null) {
                                nativeAd.reportExposure("9");
                                exBackRe.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        exHandler.postDelayed(exRunnable, 1000);
    }

    /**
     * Reports exposure 16 and stops the countdown, so the countdown cannot later switch the view
     * to STATE_COUNT_DOWN over the end dialog. It then reveals the close button after about three
     * seconds: the runs at 1 s and 2 s leave 2 and 1 and repost, and the run at 3 s leaves 0 and
     * shows the button.
     */
    private void showTargetAdDialog() {
        nativeAd.reportExposure("16");
        if (timerHandler != null && timerRunnable != null) {
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler.removeCallbacksAndMessages(null);
        }
        // Nulling both lets a later onPrepared build a fresh countdown in initOtherView.
        timerHandler = null;
        timerRunnable = null;
        final int[] countTimes = {3};
        if (closeHandler == null) {
            closeHandler = new Handler();
        }
        if (closeRunnable == null) {
            closeRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        countTimes[0] = countTimes[0] - 1;
                        if (countTimes[0] > 0 && closeHandler != null) {
                            closeHandler.postDelayed(this, 1000);
                        } else {
                            if (closeImage != null) {
                                closeImage.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        closeHandler.postDelayed(closeRunnable, 1000);
    }

    /**
     * Toggles sound. From the default on state, the first call mutes the player and shows
     * fox_voice_open; the next call unmutes it and shows fox_voice_close.
     */
    private void setVoice() {
        if (isVoice) {
            isVoice = false;
            if (mVideoView != null) {
                mVideoView.setVoice(false);
            }
            Drawable drawable = ContextCompat.getDrawable(FoxSDK.getContext(), R.drawable.fox_voice_open);
            // A missing drawable or text view leaves the icon unchanged, but the player's sound
            // state has already been switched.
            if (drawable == null) {
                return;
            }
            // setCompoundDrawables draws nothing without bounds, so the drawable is first sized to
            // its minimum width and height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            if (voiceText == null) {
                return;
            }
            voiceText.setCompoundDrawables(drawable, null, null, null);
        } else {
            isVoice = true;
            if (mVideoView != null) {
                mVideoView.setVoice(true);
            }
            Drawable drawable = ContextCompat.getDrawable(FoxSDK.getContext(), R.drawable.fox_voice_close);
            if (drawable == null) {
                return;
            }
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            if (voiceText == null) {
                return;
            }
            voiceText.setCompoundDrawables(drawable, null, null, null);
        }
    }


    /**
     * Shared click action. On every call it grants the reward, notifies onRewarded and pauses
     * playback; only if the bid carries a durl does it go on to open that target.
     */
    private void jumpOrDownload() {
        isReward = true;
        if (videoActivityListener != null) {
            videoActivityListener.onRewarded();
        }
        pauseVideoPlayback();
        if (mBid != null && !TextUtils.isEmpty(mBid.getDurl())) {
            // The click-state bid report goes out once per setData, while click code 4 is reported
            // on every call.
            if (!is_clicked) {
                doResponse(1);
                is_clicked = true;
            }
            nativeAd.reportClick("4");
            // URLs containing .apk are downloaded directly, but only when showAd has stored an
            // activity that is not finishing. Otherwise, and for any other URL, the formatted URL
            // opens in FoxActivity as a floating web ad, and its open and close events are
            // forwarded to the listener.
            if (mActivity != null && !mActivity.isFinishing() && mBid.getDurl().contains(".apk")) {
                ApkDownloader.startDownload(mActivity, mBid.getDurl(), 1, String.valueOf(mAdSlotId), null);
            } else {
                FoxActivity.launch(mContext, UrlHelper.formatUrl(mBid.getDurl()), FoxSDKType.FLOATING_WEB_AD.getCode(), mAdSlotId + "", new FoxActivity.ActivityListener() {
                    @Override
                    public void onOpened(final FoxActivity activity) {
                        if (videoActivityListener != null) {
                            videoActivityListener.onAdActivityOpened(activity);
                        }
                    }

                    @Override
                    public void onClosed(final FoxActivity activity, final String url) {
                        if (videoActivityListener != null) {
                            videoActivityListener.onAdActivityClosed(activity, url);
                        }
                    }
                });
            }
        }
    }

    /**
     * Creates the player and installs the callbacks that drive the ad: prepare starts the
     * countdown, completion moves to the end state, and an error shows the back-out panel.
     */
    private void initVideoView() {
        if (mVideoView == null) {
            return;
        }
        mVideoView.initializePlayer();
        mVideoView.setVideoListener(new FoxBaseVideoListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                FoxBaseLogUtils.d(TAG, "video-->onPrepared: ");
                isOnPrepared = true;
                // The countdown starts only once the video is ready, so loading time is not
                // counted toward the reward.
                initOtherView();
                nativeAd.reportExposure("7");
                if (videoActivityListener != null) {
                    videoActivityListener.onVideoPrepared();
                }
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                FoxBaseLogUtils.d(TAG, "video-->onCompletion: ");
                // A completed video earns the reward, unless the countdown or a click gave it.
                if (!isReward) {
                    isReward = true;
                    if (videoActivityListener != null) {
                        videoActivityListener.onRewarded();
                    }
                }
                setViewState(STATE_END);
                nativeAd.reportExposure("8");
                if (videoActivityListener != null) {
                    videoActivityListener.onVideoCompletion();
                }

            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                FoxBaseLogUtils.d(TAG, "video-->onError: " + what + "--" + extra);
                if (videoActivityListener != null) {
                    videoActivityListener.onVideoPlayError(what, extra);
                }
                // Clearing the flag also lets the pending fallback timer from initExBack show the
                // panel when it fires.
                isOnPrepared = false;
                if (exBackRe != null) {
                    exBackRe.setVisibility(View.VISIBLE);
                }
                nativeAd.reportExposure("9");
                return false;
            }


            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                FoxBaseLogUtils.d(TAG, "video-->onInfo: " + what + "--" + extra);
                return false;
            }

            @Override
            public void onSeekComplete(MediaPlayer mp) {
                FoxBaseLogUtils.d(TAG, "video-->onSeekComplete: ");
            }

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {

            }

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                FoxBaseLogUtils.d(TAG, "video-->onVideoSizeChanged: ");
                if (videoActivityListener != null) {
                    videoActivityListener.onVideoSizeChanged(width, height);
                }
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // Each rendered frame hides the cover and the back-out panel and marks the video
                // as live, undoing an earlier error panel.
                if (coverImage != null) {
                    coverImage.setVisibility(View.INVISIBLE);
                }
                isOnPrepared = true;
                if (exBackRe != null) {
                    exBackRe.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Starts the reward countdown and sends the first exposure reports; it is called from
     * onPrepared. Each second, the tick lowers the count unless paused, shows it and reposts while
     * the count is above zero. At zero it switches to STATE_COUNT_DOWN and grants the reward.
     */
    public void initOtherView() {
        try {
            // Worked count with COUNT_TIME 30: the first tick at 1 s shows 29, and the thirtieth
            // unpaused tick shows 0 and grants the reward. Paused seconds still repost but do not
            // lower the count.
            final int[] countTimes = {COUNT_TIME};
            if (timerHandler == null) {
                timerHandler = new Handler();
            }
            // An existing runnable is reused, and it keeps the count array it captured when it was
            // created.
            if (timerRunnable == null) {
                timerRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isPause) {
                                // playTime keeps the count after this tick
                                playTime = countTimes[0] - 1;
                                countTimes[0] = countTimes[0] - 1;
                                if (mTimeView != null) {
                                    mTimeView.setText(String.valueOf(countTimes[0]));
                                }
                            }
                            if (countTimes[0] > 0 && timerHandler != null) {
                                timerHandler.postDelayed(this, 1000);
                            } else {
                                setViewState(STATE_COUNT_DOWN);
                                isReward = true;
                                if (videoActivityListener != null) {
                                    videoActivityListener.onRewarded();
                                }
                                FoxBaseLogUtils.d(TAG + "——>onTimeOut");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            }
            timerHandler.postDelayed(timerRunnable, 1000);

            setVisibility(View.VISIBLE);
            // State 0 is the show report; jumpOrDownload sends state 1 on the first click.
            doResponse(0);
            nativeAd.reportExposure("3");
            FoxBaseLogUtils.d(TAG + "——>onAdExposure");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the bid URL report for this slot with an empty parameter map. The state is 0 from
     * initOtherView and 1 from the first click.
     */
    private void doResponse(int state) {
        ArrayMap<String, String> params = new ArrayMap<>();
        AdxReporter.reportBidUrl(mAdSlotId, state, mBid, params);
    }

    /**
     * Non-positive values are ignored and leave the previous static count in place. mTimeView must
     * already be inflated, which the constructor ensures.
     */
    public void setCountTime(int time) {
        if (time > 0) {
            COUNT_TIME = time;
            mTimeView.setText(String.valueOf(COUNT_TIME));
        }
    }

    public void setSlotId(int adSlotId) {
        mAdSlotId = adSlotId;
    }

    public void setUrl(String url) {
        // Empty URLs are skipped. The URL is passed through PreloadManager's getPlayUrl before it
        // reaches the player.
        if (mVideoView != null && !TextUtils.isEmpty(url)) {
            mVideoView.setUrl(PreloadManager.getInstance(FoxSDK.getContext()).getPlayUrl(url));
            FoxBaseLogUtils.d(TAG, "setUrl: url=" + url);
        }
    }

    /**
     * Filled by setData. mBid is required by showAd and jumpOrDownload, and mBidAdm by initData.
     */
    private Bid mBid;
    private BidAdm mBidAdm;
    private FoxADXADBean mFoxADXADBean;

    /**
     * Must be called before showAd. It stores the bid objects and resets the one-time click
     * report. With a BidAdm, it also fills the texts, sets the video URL, loads the cover and
     * sizes the countdown.
     */
    public void setData(Bid bid, BidAdm bidAdm, FoxADXADBean foxADXADBean) {
        this.mBid = bid;
        this.mBidAdm = bidAdm;
        this.mFoxADXADBean = foxADXADBean;
        is_clicked = false;
        if (bidAdm != null) {
            initData();
            if (!TextUtils.isEmpty(mBidAdm.getVideourl())) {
                setUrl(mBidAdm.getVideourl());
                nativeAd.reportExposure("5");
            }
            Glide.with(FoxSDK.getContext()).load(mBidAdm.getCover()).into(coverImage);
            // Durations over 30 are capped: 45 gives a 30-second count in STATE_REWARD, while 15
            // gives 15 in STATE_JUMP, which shows the jump option at once. A duration of 0 or less
            // keeps the previous COUNT_TIME.
            if (mBidAdm.getVideoduration() > 30) {
                setCountTime(30);
                setViewState(STATE_REWARD);
            } else {
                setCountTime(mBidAdm.getVideoduration());
                setViewState(STATE_JUMP);
            }
        }
    }

    /**
     * Returns without effect for a missing or finishing activity, or before setData has supplied a
     * bid. Otherwise it stores the activity for APK downloads, applies the price to the bid,
     * starts playback, arms the fallback timer and reports exposure 2.
     */
    public void showAd(Activity activity, FoxVideoConfig videoConfig, int price) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (mBid != null) {
            this.mActivity = activity;
            PriceUtils.applyWinPrice(price, mBid);
            startVideoPlayback();
            initExBack();
            nativeAd.reportExposure("2");
        }
    }

    /**
     * Only a playing video is paused, so isPause stays false when this is called while the video
     * is stopped or not yet started.
     */
    public void pauseVideoPlayback() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            isPause = true;
            mVideoView.pause();
        }
    }

    /**
     * Clears isPause whenever a player exists, so the countdown counts again.
     */
    public void startVideoPlayback() {
        if (mVideoView != null) {
            isPause = false;
            mVideoView.start();
        }
    }

    /**
     * Releases the player and cancels all three timers. Nulling each handler also stops a runnable
     * that is already running from reposting, because each one checks its handler first. The
     * methods that use mVideoView check it for null, so later calls skip the player.
     */
    public void destroy() {
        try {
            FoxBaseLogUtils.d(TAG + "——>destroy");
            if (mVideoView != null) {
                mVideoView.destroy();
                mVideoView = null;
            }
            if (timerHandler != null && timerRunnable != null) {
                timerHandler.removeCallbacks(timerRunnable);
                timerHandler.removeCallbacksAndMessages(null);
            }
            timerHandler = null;
            timerRunnable = null;
            if (exHandler != null && exRunnable != null) {
                exHandler.removeCallbacks(exRunnable);
                exHandler.removeCallbacksAndMessages(null);
            }
            exHandler = null;
            exRunnable = null;
            if (closeHandler != null && closeRunnable != null) {
                closeHandler.removeCallbacks(closeRunnable);
                closeHandler.removeCallbacksAndMessages(null);
            }
            closeHandler = null;
            closeRunnable = null;
            nativeAd.destroy();
            playTime = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back presses are consumed on both key down and key up, so this view never passes the back
     * key on. Other keys go to the default handling on key down and are left unhandled on key up.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return isConsumeBackKey();
        }
        return false;
    }

    private boolean isConsumeBackKey() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return isConsumeBackKey();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Forwards the orientation to the player only while one exists.
     */
    public void setRequestedOrientation(int orientation) {
        if (mVideoView != null) {
            mVideoView.setRequestedOrientation(orientation);
        }
    }


}
