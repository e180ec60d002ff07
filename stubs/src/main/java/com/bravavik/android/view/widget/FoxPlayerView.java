/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * Plays a video (file or address) with MediaPlayer on a TextureView and reports to one
 * FoxBaseVideoListener. start() before the player is prepared plays once it is; repeat mode 1
 * loops.
 */
package com.bravavik.android.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.bravavik.android.view.interfaces.FoxBaseVideoListener;

public class FoxPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {
    private MediaPlayer player;
    private TextureView surfaceView;
    private FoxBaseVideoListener listener;
    private boolean prepared;
    private boolean playWhenPrepared;
    private boolean looping;
    private float volume = 1f;

    public FoxPlayerView(Context context) {
        super(context);
    }

    public FoxPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initializePlayer() {
        if (player != null) {
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnVideoSizeChangedListener(this);
        surfaceView = new TextureView(getContext());
        surfaceView.setSurfaceTextureListener(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getVideoSurfaceView() {
        return surfaceView;
    }

    public void setVideoListener(FoxBaseVideoListener listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        initializePlayer();
        prepared = false;
        try {
            player.reset();
            player.setDataSource(url);
            player.setLooping(looping);
            player.setVolume(volume, volume);
            player.prepareAsync();
        } catch (Exception e) {
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    public void start() {
        playWhenPrepared = true;
        if (prepared) {
            player.start();
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void setVoice(boolean on) {
        volume = on ? 1f : 0f;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public void setRepeatMode(int mode) {
        looping = mode == 1;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void setNewRepeatMode(int mode) {
        setRepeatMode(mode);
    }

    public void setRequestedOrientation(int orientation) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(orientation);
        }
    }

    public void destroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        removeAllViews();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (listener != null) {
            listener.onPrepared(mp);
        }
        if (playWhenPrepared && player != null) {
            player.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        return listener != null && listener.onError(mp, what, extra);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return listener != null && listener.onInfo(mp, what, extra);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (listener != null) {
            listener.onSeekComplete(mp);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (listener != null) {
            listener.onVideoSizeChanged(mp, width, height);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (player != null) {
            player.setSurface(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (listener != null) {
            listener.onSurfaceTextureUpdated(surface);
        }
    }
}
