/*
 * Wraps a TuiaNativeAd in a ready-made feed view: a vertical LinearLayout that gets either a video
 * layout or an image layout, chosen once in the constructor from the bid's ad type. The view's own
 * window callbacks drive the rest: the first attach reports exposure, visibility changes start or
 * pause the video, and detaching tears everything down through destroy. Click handlers forward
 * taps to the native ad and to the caller's AdListener. Video state lives in videoPlayState,
 * isVideoCompletion and isVideoSoundEnable, which the play control, cover image and visibility
 * handler all read and write. Listeners and play options should be set before getAdView or
 * initAdView builds the view, and preloadAdMedia for image ads needs that view built first.
 */
package com.bravavik.tuia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravavik.android.FoxSDK;
import com.bravavik.android.R;
import com.bravavik.android.base.config.FoxSDKType;
import com.bravavik.android.base.glide.Glide;
import com.bravavik.android.data.UrlHelper;
import com.bravavik.android.view.imageloader.FoxImageView;
import com.bravavik.android.view.interfaces.FoxBaseVideoListener;
import com.bravavik.android.view.interfaces.FoxImageLoaderCalback;
import com.bravavik.android.view.widget.FoxPlayerView;

public class TuiaTemplateAd {
    /**
     * Caller-facing events; onAdClicked can come from the whole ad view, from the video surface,
     * or from the cover image once the video has finished.
     */
    public interface AdListener {

        void onAdShow();

        void onAdClicked();

        void onAdClosed();

        void onAdActivityOpened(Activity activity);

        void onAdActivityClosed(Activity activity);

    }

    /**
     * Receives events forwarded from the player's listener; the boolean returned by onError is
     * ignored, and the player is always given false.
     */
    public interface LoadVideoPlayInteractionListener {
        void onPrepared();

        void onCompletion();

        boolean onError(int what, int extra);

        void onVideoSizeChanged(int width, int height);
    }

    /**
     * Reports whether the ad's media is ready; video ads succeed at once, image ads after their
     * image loads.
     */
    public interface PreloadCallback {
        void success();
        void fail();
    }

    private AdListener adListener;
    private LoadVideoPlayInteractionListener videoListener;
    private TuiaNativeAd nativeAd;
    private ViewGroup adView;
    private FoxPlayerView videoView;
    private ImageView videoCoverImage;
    private ImageView videoPlayControl;
    private ImageView logoView;
    private FoxImageView imageView;
    private TextView titleView;

    private ImageView closeButton;
    private TextView videoVoiceText;

    private Context context;
    /**
     * Fixed in the constructor; it decides which layout is inflated and whether video code paths
     * run.
     */
    private boolean isVideo = false;
    private boolean isClosed = false;
    /**
     * Only the first click sends doResponseClick; later clicks still call clickAd and notify the
     * listener.
     */
    private boolean isClicked = false;
    /**
     * Makes the attach-time exposure reports happen at most once per instance, even if the view is
     * attached again.
     */
    private boolean isShown = false;
    private boolean isDestroyed = false;
    private int specType;
    /**
     * 0 before any playback, 1 after startVideoPlayback, 2 after pauseVideoPlayback, 3 after
     * completion; the play control and cover treat 0 and 2 as "start" and anything else as
     * "pause".
     */
    private int videoPlayState = 0;
    /**
     * Read only in onWindowVisibilityChanged, so changing it affects later visibility changes, not
     * playback already running.
     */
    private boolean videoIsAutoPlay = true;
    /**
     * If set before the view is built, createVideoAdView applies it; otherwise it takes effect at
     * the next startVideoPlayback, which reads it.
     */
    private boolean isVideoSoundEnable = true;
    /**
     * Nothing shown here resets this, so once the video ends, visibility changes no longer restart
     * it.
     */
    private boolean isVideoCompletion = false;
    private Activity openedAdActivity;//当前广告打开的Activity
    /**
     * nativeAd.bid must be non-null here. The listener registered on the native ad tracks the
     * landing Activity, because a non-null openedAdActivity blocks autoplay when the window
     * becomes visible.
     */
    public TuiaTemplateAd(Context context, TuiaNativeAd nativeAd, int specType) {
        this.context = context;
        this.nativeAd = nativeAd;
        this.specType = specType;
        this.isVideo = nativeAd.bid.getAd_type() == 2;
        nativeAd.setAdListener(new TuiaNativeAd.AdListener() {

            @Override
            public void onAdActivityOpened(Activity activity) {
                LogUtils.d("TuiaTemplateAd: onAdActivityOpened");
                openedAdActivity = activity;
                if (adListener != null) {
                    adListener.onAdActivityOpened(activity);
                }
            }

            @Override
            public void onAdActivityClosed(Activity activity, String openUrl) {
                LogUtils.d("TuiaTemplateAd: onAdActivityClosed");
                openedAdActivity = null;
                if (adListener != null) {
                    adListener.onAdActivityClosed(activity);
                }
            }

        });
    }

    public int getECPM() {
        return nativeAd.getECPM();
    }

    public void setWinPrice(final String demandId, final int winPrice) {
        if(nativeAd != null){
            nativeAd.setWinPrice(demandId, winPrice);
        }
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void setVideoListener(LoadVideoPlayInteractionListener listener) {
        videoListener = listener;
    }

    /**
     * Autoplay setting that is only consulted when the ad's window visibility changes.
     */
    public void setVideoAutoPlay(boolean autoPlay) {
        videoIsAutoPlay = autoPlay;
    }

    public void setVideoSoundEnable(boolean enable) {
        isVideoSoundEnable = enable;
    }

    /**
     * The flag is checked again inside the Runnable because more than one call can pass the outer
     * check before the Runnable sets isDestroyed.
     */
    public void destroy() {
        if (isDestroyed) return;
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed) return;
                isDestroyed = true;
                LogUtils.d("TuiaTemplateAd: destroy");
               // Cleared first so that no caller callbacks fire during or after teardown,
               // including those from the native ad's Activity listener.
               adListener = null;

                nativeAd.destroy();
                // Each release is wrapped separately so that a failure in one does not skip the
                // rest; if release throws, the field stays set.
                if (imageView != null) {
                    try {
                        imageView.release(true);
                        imageView = null;
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
                if (videoView != null) {
                    try {
                        videoView.destroy();
                        videoView = null;
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }

                // adView is cleared before removeView. If the view is attached, removing it calls
                // onDetachedFromWindow, whose destroy call then returns at once because
                // isDestroyed is already true.
                if (adView != null) {
                    ViewGroup oldAdView = adView;
                    adView = null;
                    ViewParent oldParent = oldAdView.getParent();
                    if (oldParent instanceof ViewGroup) {
                        ViewGroup oldParentView = (ViewGroup)oldParent;
                        oldParentView.removeView(oldAdView);
                    }
                }
            }
        });
    }

    /**
     * Builds the view on the first call and returns the same instance on later calls while it
     * exists.
     */
    public View getAdView() {
        initAdView();
        return adView;
    }

    /**
     * Does nothing once adView exists, so the layout and listeners are set up only once.
     */
    public void initAdView() {
        if (adView != null) return;
        adView = new LinearLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                LogUtils.d("TuiaTemplateAd: onAttachedToWindow");
                super.onAttachedToWindow();
                // Exposure codes "2" and "3" are sent for every ad, and "5" only for video ads.
                if (!isShown) {
                    isShown = true;
                    nativeAd.doResponseExposure();
                    nativeAd.reportExposure("2");
                    nativeAd.reportExposure("3");
                    if (isVideo) {
                        nativeAd.reportExposure("5");
                    }
                    if (adListener != null) {
                        adListener.onAdShow();
                    }
                }
            }

            @Override
            protected void onDetachedFromWindow() {
                // Detaching always destroys the ad, so a view that is removed and added again will
                // not play or report any more. adView is cleared first, since the parent is removing
                // the view already and destroy must not remove it again.
                LogUtils.d("TuiaTemplateAd: onDetachedFromWindow");
                super.onDetachedFromWindow();
                adView = null;
                destroy();
            }

            @Override
            protected void onWindowVisibilityChanged(int visibility) {
                LogUtils.d("TuiaTemplateAd: onWindowVisibilityChanged " + visibility);
                super.onWindowVisibilityChanged(visibility);
                if (isClosed) return;
                if (isVideo) {
                    if (visibility == View.VISIBLE) {
                        // A finished video never restarts on its own. Otherwise playback starts
                        // when autoplay is on and no landing Activity from this ad is open.
                        if(!isVideoCompletion && videoIsAutoPlay && openedAdActivity == null) {
                            startVideoPlayback();
                        }
                    } else if (visibility == View.INVISIBLE || visibility == View.GONE) {
                        pauseVideoPlayback();
                    }
                }
            }
        };
        ((LinearLayout) adView).setOrientation(LinearLayout.VERTICAL);
        // Only the chosen layout's fields are assigned, so image ads leave the video fields null;
        // the null checks in startVideoPlayback and pauseVideoPlayback rely on this.
        if (isVideo) {
            createVideoAdView();
        } else {
            createImageAdView();
        }

        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("TuiaTemplateAd: onAdClicked");

                if (!isClicked) {

                    nativeAd.doResponseClick();
                }
                isClicked = true;
                nativeAd.clickAd(v.getContext(), FoxSDKType.FOX_TEMPLET_INFO_FEED.getCode());
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }
        });
        // closeButton comes from whichever layout was inflated, so both layouts must provide
        // R.id.adClose.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("TuiaTemplateAd: onAdClosed");
                // Closing hides the view, pauses the video and blocks visibility-driven playback.
                // It does not destroy the ad or remove it from its parent.
                isClosed = true;
                nativeAd.reportClick("18");
                adView.setVisibility(View.GONE);
                if (isVideo) {
                    pauseVideoPlayback();
                }
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
        if (titleView != null && nativeAd.getTitle() != null) {
            titleView.setText(nativeAd.getTitle());
        }
        // videoCoverImage is non-null only for video ads; the cover URL comes from bidAdm, with a
        // placeholder shown until it loads.
        if (videoCoverImage != null) {
            Glide.with(FoxSDK.getContext()).load(nativeAd.bidAdm.getCover()).placeholder(R.drawable.fox_default_image_background).into(videoCoverImage);
        }
    }

    /**
     * adView must already exist. The layout is inflated into adView as its child, so the returned
     * view is adView itself.
     */
    public View createVideoAdView() {
        View view = View.inflate(context, R.layout.fox_list_feed_bottom_video, adView);
        titleView = adView.findViewById(R.id.tv_info_feed_title);
        closeButton = adView.findViewById(R.id.adClose);
        logoView = adView.findViewById(R.id.adIcon);
        videoView = adView.findViewById(R.id.video_texture);
        videoPlayControl = adView.findViewById(R.id.play_controller);
        videoVoiceText = adView.findViewById(R.id.voice_text);
        videoCoverImage = adView.findViewById(R.id.cover_image);

        videoView.initializePlayer();
        videoView.setNewRepeatMode(0);
        videoView.setUrl(nativeAd.getVideoUrl());
        View videoSurface = videoView.getVideoSurfaceView();
        // Because the surface has its own listener, a tap on it is handled there and does not
        // reach adView's listener, so it notifies the caller without clickAd or the click report.
        videoSurface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }
        });
        // Placing the surface on top with a transparent format and background lets the area show
        // through wherever no frame is drawn.
        if (videoSurface instanceof SurfaceView) {
            SurfaceView surfaceView = (SurfaceView)videoSurface;
            surfaceView.setZOrderOnTop(true);
            if(surfaceView.getHolder() != null){
                surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
            }
            surfaceView.setBackgroundColor(Color.parseColor("#00000000"));
        }
        videoView.setVideoListener(new FoxBaseVideoListener() {
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {

            }

            @Override
            public void onPrepared(MediaPlayer mp) {
                nativeAd.reportExposure("7");
                if (videoListener != null) {
                    videoListener.onPrepared();
                }
            }

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }

            // Returns false to the player whatever the caller's onError returns.
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                nativeAd.reportExposure("9");
                if (videoListener != null) {
                    videoListener.onError(what, extra);
                }
                return false;
            }

            // Completion shows the cover and hides the play control. Together with
            // isVideoCompletion, this turns later cover taps into ad clicks instead of playback
            // toggles.
            @Override
            public void onCompletion(MediaPlayer mp) {
                nativeAd.reportExposure("8");
                if (videoListener != null) {
                    videoListener.onCompletion();
                }
                if (videoPlayControl != null) {
                    videoPlayControl.setVisibility(View.GONE);
                }
                if (videoCoverImage != null) {
                    videoCoverImage.setVisibility(View.VISIBLE);
                }
                videoPlayState = 3;
                isVideoCompletion = true;
            }

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (videoListener != null) {
                    videoListener.onVideoSizeChanged(width, height);
                }

            }

            @Override
            public void onSeekComplete(MediaPlayer mp) {

            }

        });
        // Example: a tap at state 0 or 2 starts playback and moves to 1, and a tap at 1 or 3
        // pauses and moves to 2.
        videoPlayControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoPlayState == 2 || videoPlayState == 0) {
                    startVideoPlayback();
                } else {
                    pauseVideoPlayback();
                }
            }
        });
        // Before completion the cover works like the play control; after completion it only
        // reports a click to the caller.
        videoCoverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isVideoCompletion) {
                    if (videoPlayState == 2 || videoPlayState == 0) {
                        startVideoPlayback();
                    } else {
                        pauseVideoPlayback();
                    }
                }else{
                    if(adListener != null) {
                        adListener.onAdClicked();
                    }
                }
            }
        });
        // Flips the stored sound flag and the icon through setVoice, so the new choice also holds
        // for later starts.
        videoVoiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) {
                    setVoice(!isVideoSoundEnable);
                }
            }
        });
        // Applies the initial sound setting to both the player and the icon.
        setVoice(this.isVideoSoundEnable);
        return view;
    }

    /**
     * The image is not loaded here; preloadAdMedia loads it into imageView.
     */
    public View createImageAdView() {
        View view = View.inflate(context, R.layout.fox_list_feed_bottom_img, adView);
        titleView = adView.findViewById(R.id.tv_info_feed_title);
        closeButton = adView.findViewById(R.id.adClose);
        logoView = adView.findViewById(R.id.adIcon);
        imageView = adView.findViewById(R.id.iv_image_view);
        return view;
    }

    /**
     * For image ads, imageView is set only by initAdView, so the view must be built before this
     * call. An empty image URL fails at once without loading anything.
     */
    public void preloadAdMedia(final PreloadCallback callback) {
        if (isVideo) {
            callback.success();
        } else {
            String imageUrl = nativeAd.getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                imageView.setBackgroundDrawable(null);
                imageView.loadImage(UrlHelper.formatUrl(imageUrl), R.drawable.fox_default_image_background);
                imageView.setLoadCallback(new FoxImageLoaderCalback() {
                    @Override
                    public void finish() {
                        callback.success();
                    }
                    @Override
                    public void failed() {
                        callback.fail();
                    }
                });
            } else {
                callback.fail();
            }
        }
    }

    /**
     * The voice is set from isVideoSoundEnable before each start, so a setting changed while
     * paused applies when playback resumes. The play control and cover are hidden, and the state
     * becomes 1.
     */
    private void startVideoPlayback() {
        if (videoView != null) {
            if (isVideoSoundEnable) {
                videoView.setVoice(true);
            } else {
                videoView.setVoice(false);
            }
            videoView.start();
        }
        if (videoPlayControl != null) {
            videoPlayControl.setVisibility(View.GONE);
        }
        if (videoCoverImage != null) {
            videoCoverImage.setVisibility(View.GONE);
        }
        videoPlayState = 1;
    }

    /**
     * The state always becomes 2, even after completion. Example: at state 3, going invisible sets
     * 2, but the play control stays hidden because isVideoCompletion is still true.
     */
    private void pauseVideoPlayback() {
        if (videoView != null) {
            videoView.pause();
        }
        if (videoPlayControl != null && !isVideoCompletion) {
            videoPlayControl.setVisibility(View.VISIBLE);
        }
        if (videoCoverImage != null) {
            videoCoverImage.setVisibility(View.VISIBLE);
        }
        videoPlayState = 2;
    }

    /**
     * Bounds are set to the drawable's minimum size because setCompoundDrawables draws with the
     * bounds already on the drawable.
     */
    private void setVoice(boolean enable) {
        isVideoSoundEnable = enable;
        if (videoView != null) {
            videoView.setVoice(enable);
        }
        if (videoVoiceText != null) {
            Drawable drawable = ContextCompat.getDrawable(context, enable ? R.drawable.fox_voice_open : R.drawable.fox_voice_close);
            if(drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                videoVoiceText.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

}
