/*
 * A TextureView that shows a SkyMediaPlayer playing an attached SkyTimeline, and passes its
 * controls straight through to that player. The view is its own SurfaceTextureListener: each
 * available SurfaceTexture is wrapped in a Surface for the player, and size changes reuse that
 * Surface. On destruction the player is told first, then the Surface is released. Player events
 * come back through one private listener, which forwards them to the public SkyPlayerListener
 * fields. After destroy() the player is null; only the lifecycle and surface callbacks check for
 * that.
 */
package com.yy.skymedia;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;

public class SkyEditPlayerTextureView extends TextureView implements
        TextureView.SurfaceTextureListener, SkyAppStateListener {

    private final static String TAG = SkyEditPlayerTextureView.class.getSimpleName();

    /**
     * These may be left null; every player callback checks its field before calling it.
     */
    public SkyPlayerListener.OnProgressListener onProgressListener = null;
    public SkyPlayerListener.OnPlayStateListener onPlayStateListener = null;
    public SkyPlayerListener.OnCompletionListener onCompletionListener = null;

    private SkyMediaPlayer mPlayer = new SkyMediaPlayer();
    /**
     * True only while playback is paused by onPause, so onResume restarts only what the app's
     * backgrounding stopped, not a pause the user chose.
     */
    private boolean mIsPausedForBackground = false;
    /**
     * The Surface currently handed to the player; size changes reuse it and
     * onSurfaceTextureDestroyed releases it.
     */
    private Surface mSurface = null;

    public SkyEditPlayerTextureView(Context context) {
        this(context, null);
    }

    public SkyEditPlayerTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkyEditPlayerTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The one- and two-argument constructors chain to this one; the four-argument constructor
        // registers the listener itself.
        setSurfaceTextureListener(this);
    }

    public SkyEditPlayerTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setSurfaceTextureListener(this);
    }

    public void attachTimeline(@NonNull SkyTimeline timeline) {
        // Attaching with mOnPlayerListener routes the player's state, progress and completion
        // events back through this view.
        mPlayer.attachTimeline(timeline, mOnPlayerListener);
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public void play() {
        mPlayer.play();
    }

    public void pause() {
        mPlayer.pause();
    }

    public void reset() {
        mPlayer.reset();
    }

    /**
     * Field initializers run before any constructor body, so this listener already exists when
     * attachTimeline can first be called.
     */
    private SkyMediaPlayer.OnPlayerListener mOnPlayerListener = new SkyMediaPlayer.OnPlayerListener() {

        @Override
        public void onPlayStateChanged(SkyMediaPlayer player, SkyMediaPlayer.PlayState playState) {
            if (onPlayStateListener != null) {
                // Pause is the default: any player state other than Playback is reported as Pause.
                SkyPlayerListener.PlayState state = SkyPlayerListener.PlayState.Pause;
                switch (playState) {
                    case Playback:
                        state = SkyPlayerListener.PlayState.Playback;
                        break;
                }

                onPlayStateListener.onPlayStateChanged(SkyEditPlayerTextureView.this, state);
            }
        }

        @Override
        public void onProgress(double currentTime, double totalTime) {
            if (onProgressListener != null) {
                onProgressListener.onProgress(currentTime, totalTime);
            }
        }

        @Override
        public void onCompletion(SkyMediaPlayer player) {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(SkyEditPlayerTextureView.this);
            }
        }
    };

    public void destroy() {
        mPlayer.destroy();
        mPlayer = null;
    }

    public void setNumberOfLoops(int numberOfLoops) {
        mPlayer.setNumberOfLoops(numberOfLoops);
    }

    public void setPlayRange(@NonNull SkyTimeRange timeRange) {
        mPlayer.setPlayRange(timeRange);
    }

    public double getCurrentTime() {
        return mPlayer.getCurrentTime();
    }

    public void detachTimeline() {
        mPlayer.detachTimeline();
    }

    public void seek(double target, boolean precise) {
        mPlayer.seek(target, precise);
    }

    public void seek(double target) {
        // With no flag, the seek is precise.
        seek(target, true);
    }

    @Override
    public void onPause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            mIsPausedForBackground = true;
        }
    }

    @Override
    public void onResume() {
        if (mPlayer != null && mIsPausedForBackground) {
            mPlayer.play();
            mIsPausedForBackground = false;
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        SkyLog.info(TAG, "onSurfaceTextureAvailable");
        if (surfaceTexture != null) {
            // Wraps the texture in a new Surface each time it becomes available and passes the width
            // and height.
            Surface surface = new Surface(surfaceTexture);
            mSurface = surface;
            if (mPlayer != null) {
                mPlayer.surfaceChanged(surface, width, height);
            }
        }
    }

    /**
     * Size changes are forwarded to the player with the current Surface.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // A size change that arrives before any texture is available is ignored, since mSurface is
        // still null.
        if (mPlayer != null && mSurface != null) {
            mPlayer.surfaceChanged(mSurface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player drops the surface first, then the Surface is released; returning true lets
        // the view release the SurfaceTexture.
        if (mPlayer != null) {
            mPlayer.surfaceDestroyed();
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
