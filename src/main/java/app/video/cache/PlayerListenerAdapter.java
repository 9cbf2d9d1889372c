/*
 * Gives every PlayerListener callback an empty body, so a subclass can override only the events it
 * needs and ignore the rest. Each method ignores its arguments, including nulls, and returns at
 * once, and nothing is stored between calls.
 */
package app.video.cache;

import androidx.annotation.Nullable;

/**
 * Not abstract, so it can also be created directly as a listener that discards every event, for
 * example as an entry in CompositePlayerListener.
 */
public class PlayerListenerAdapter implements PlayerListener {

    @Override
    public void onBufferStart() {

    }

    @Override
    public void onProgressUpdate(int currentTime, int totalTime) {

    }

    @Override
    public void onCacheProgressUpdate(int percent, int speed) {

    }

    @Override
    public void onDuration(long duration) {

    }

    @Override
    public void onBufferEnd() {

    }

    @Override
    public void onPlayerPlayCompletion(long duration, long allPlayedTimes) {

    }

    @Override
    public void onRepeatlyPlayVideo(long duration, long maxUsedTime, long usedPlayTimes) {

    }

    @Override
    public void onVideoWidthHeight(long width, long height) {

    }

    @Override
    public void onVideoLoadStart() {

    }

    @Override
    public void onFirstFrameShow(long decodeFrameTimeUs, long renderFrameTimeUs) {

    }

    @Override
    public void onVideoLoadFinished() {

    }

    @Override
    public void onError(String errorCode, int decoder, int extra) {

    }

    @Override
    public void onErrorRetry(@Nullable String message) {

    }

    @Override
    public void onVideoPlayStart() {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoResume() {

    }

    @Override
    public void onVideoStop() {

    }

    @Override
    public void handleBuffering(long bufferedDuration, String msgTips) {

    }

    @Override
    public void onMetaInfoShow(String uuid) {

    }
}
