package app.video.effect.ui.base;

import android.graphics.RectF;

import app.ar.filter.EffectEngine;
import app.media.config.FrameCallback;
import app.publish.PlayerListener;

/**
 * The edit screen's video player as the edit panels see it (VideoPreviewFragment): playback,
 * volumes, added audio tracks and the effect engine of the playing session.
 */
public interface EffectHolder {

    void renderLastFrame();

    void setVolume(float videoVolume, float backgroundMusicVolume);

    void setAudioVolume(int index, float volume);

    void takeScreenShot(FrameCallback callback, float progress);

    void setPlaybackSpeed(float speed);

    boolean isPlaying();

    void stopPlayAudio(int index, int times);

    /** Removes the added audio track of this index. */
    void removeAudio(int index);

    void setBackgroundMusicVolume(float volume);

    void setVideoVolume(float volume);

    int getCurrentPosition();

    int getDuration();

    void seekToFrame(int frame);

    void seekTo(long timeMs);

    void resume();

    void pause();

    void start();

    void startRepeatRender();

    void stopRepeatRender();

    void addListener(PlayerListener listener);

    void removeListener(PlayerListener listener);

    void setLoopPlay(boolean loopPlay);

    /** Adds the audio files as one track and returns its index. */
    int addMagicAudioToPlay(int sourceSoundSwitch, String[] paths);

    String getAudioFilePath();

    boolean haveMicAudio();

    RectF getCurrentVideoRect();

    EffectEngine getEffectEngine();

    default void addPlayerListener(PlayerListener listener) {
        addListener(listener);
    }

    default void registerPlayerListener(PlayerListener listener) {
        addListener(listener);
    }

    default void removePlayerListener(PlayerListener listener) {
        removeListener(listener);
    }

    default void setRepeat(boolean repeat) {
        setLoopPlay(repeat);
    }

    default void setPlaySpeed(float speed) {
        setPlaybackSpeed(speed);
    }
}
