/*
 * Callback for changes in whether playback is running and for playback reaching its end.
 */
package app.edit.base;

/**
 * 播放状态改变监听器
 */
public interface PlayStateListener {
    void onPlayChanged(boolean playing);

    void onFinished();
}
