/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * What FoxPlayerView's MediaPlayer and surface report.
 */
package com.bravavik.android.view.interfaces;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;

public interface FoxBaseVideoListener {
    void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture);

    void onBufferingUpdate(MediaPlayer mp, int percent);

    void onPrepared(MediaPlayer mp);

    boolean onInfo(MediaPlayer mp, int what, int extra);

    boolean onError(MediaPlayer mp, int what, int extra);

    void onCompletion(MediaPlayer mp);

    void onVideoSizeChanged(MediaPlayer mp, int width, int height);

    void onSeekComplete(MediaPlayer mp);
}
