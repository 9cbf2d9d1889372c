/*
 * Groups the player's listener types and cannot be instantiated. Player arguments are typed
 * Object, so a listener has to cast them before using them.
 */
package com.yy.skymedia;

/** Listener types of the texture-view player. */
public final class SkyPlayerListener {
    private SkyPlayerListener() {
    }

    public enum PlayState {
        Pause,
        Playback
    }

    public interface OnCompletionListener {
        void onCompletion(Object player);
    }

    public interface OnPlayStateListener {
        void onPlayStateChanged(Object player, PlayState playState);
    }

    public interface OnProgressListener {
        void onProgress(double currentTime, double totalTime);
    }
}
