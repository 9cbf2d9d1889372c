package app.publish;

/**
 * What a video player tells its listeners. Every event but the progress has an empty default, so a
 * listener overrides only the events it needs.
 */
public interface PlayerListener {

    default void onComplete2() {
    }

    /**
     * Passes the current position together with the total duration, both as long.
     */
    void onProgress(long cur, long duration);

    default void onPrepared() {
    }

    /** Playback started (or resumed). */
    default void onPlayStarted() {
    }

    /** Playback paused. */
    default void onPlayPaused() {
    }

    /** Playback stopped. */
    default void onPlayStopped() {
    }

    /** The first frame was drawn. */
    default void onRenderStarted() {
    }

    /** The player went back to the start. */
    default void onPlayReset() {
    }
}
