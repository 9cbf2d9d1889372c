package app.publish;

/**
 * A PlayerListener that only follows playback progress (the edit screen takes its frame shots on
 * each tick); the other player events are ignored.
 */
public abstract class FrameProgressListener implements PlayerListener {

    @Override
    public void onPlayStarted() {
    }

    @Override
    public void onPlayStopped() {
    }

    @Override
    public void onComplete2() {
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public abstract void onProgress(long cur, long duration);
}
