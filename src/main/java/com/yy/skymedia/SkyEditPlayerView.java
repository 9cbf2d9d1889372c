/*
 * A SurfaceView twin of the texture-based player view. It drives a SkyMediaPlayer over an attached
 * SkyTimeline and passes playback controls straight to it, but declares its own PlayState and
 * listener interfaces. It is its own SurfaceHolder callback: surfaceCreated only stores the
 * holder, surfaceChanged gives the player the holder's Surface and size, and surfaceDestroyed
 * detaches the player and clears the holder. Each of these events is also forwarded to an optional
 * OnSurfaceHolderCallback. Background pause and resume follow a flag, and destroy() nulls the
 * player.
 */
package com.yy.skymedia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

public class SkyEditPlayerView extends SurfaceView implements
        SurfaceHolder.Callback, SkyAppStateListener {

    static {
        // Loads skycore directly, without the OrangeFilter context step that
        // NativeLibraryLoader.load performs.
        System.loadLibrary("skycore");
    }

    private final static String TAG = SkyEditPlayerView.class.getSimpleName();

    /**
     * Has only two values; the mapping in mOnPlayerListener reports every player state other than
     * Playback as Pause.
     */
    public enum PlayState {
        Pause,
        Playback
    }

    public interface OnCompletionListener {
        void onCompletion(SkyEditPlayerView player);
    }

    public interface OnPlayStateListener {
        void onPlayStateChanged(SkyEditPlayerView player, PlayState playState);
    }

    public interface OnProgressListener {
        void onProgress(double currentTime, double totalTime);
    }

    /**
     * Receives each holder event after the view has handled it. On destroy the player lets go of
     * the surface before this callback runs.
     */
    public interface OnSurfaceHolderCallback {
        void surfaceCreated(SurfaceHolder holder);
        void surfaceDestroyed(SurfaceHolder holder);
        void surfaceChanged(SurfaceHolder holder, int format, int width, int height);
    }

    public OnProgressListener onProgressListener = null;
    public OnPlayStateListener onPlayStateListener = null;
    public OnCompletionListener onCompletionListener = null;
    public OnSurfaceHolderCallback onSurfaceHolderCallback = null;

    private SkyMediaPlayer mPlayer = new SkyMediaPlayer();
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; surfaceChanged reaches the player
     * only while this is set.
     */
    private SurfaceHolder mSurfaceHolder = null;
    private boolean mIsPausedForBackground = false;

    public SkyEditPlayerView(Context context) {
        this(context, null);
    }

    public SkyEditPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkyEditPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The one- and two-argument constructors chain here; the four-argument constructor
        // registers the callback itself.
        getHolder().addCallback(this);
    }

    public SkyEditPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        getHolder().addCallback(this);
    }

    public void attachTimeline(@NonNull SkyTimeline timeline) {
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

    private SkyMediaPlayer.OnPlayerListener mOnPlayerListener = new SkyMediaPlayer.OnPlayerListener() {

        @Override
        public void onPlayStateChanged(SkyMediaPlayer player, SkyMediaPlayer.PlayState playState) {
            if (onPlayStateListener != null) {
                // Defaults to Pause, so only the player's Playback state maps to Playback.
                PlayState state = PlayState.Pause;
                switch (playState) {
                    case Playback:
                        state = PlayState.Playback;
                        break;
                }

                onPlayStateListener.onPlayStateChanged(SkyEditPlayerView.this, state);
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
                onCompletionListener.onCompletion(SkyEditPlayerView.this);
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
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        SkyLog.info(TAG, "surfaceCreated");
        mSurfaceHolder = surfaceHolder;
        if (onSurfaceHolderCallback != null) {
            onSurfaceHolderCallback.surfaceCreated(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        SkyLog.info(TAG, "surfaceChanged");

        // A surfaceChanged with no earlier surfaceCreated skips the player, but it still reaches
        // the optional callback.
        if (mSurfaceHolder != null) {
            Surface surface = mSurfaceHolder.getSurface();
            if (mPlayer != null) {
                mPlayer.surfaceChanged(surface, width, height);
            }
        }

        if (onSurfaceHolderCallback != null) {
            onSurfaceHolderCallback.surfaceChanged(surfaceHolder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        SkyLog.info(TAG, "surfaceDestroyed");
        if (mPlayer != null) {
            mPlayer.surfaceDestroyed();
        }

        if (onSurfaceHolderCallback != null) {
            onSurfaceHolderCallback.surfaceDestroyed(surfaceHolder);
        }

        // Cleared last, so a later surfaceChanged skips the player until a new surfaceCreated
        // stores a holder again.
        mSurfaceHolder = null;
    }

}
