/*
 * Drives a MediaPlayer that this class never creates; it acts on whatever is assigned to
 * mediaPlayer, offering play, pause, seek and teardown. release frees the player and resets
 * currentPath to an empty string.
 */
package app.core.main.camera.record.component.setting;

import android.media.MediaPlayer;

import com.yy.mobile.util.log.MLog;

public class TimerAudioPlayerHelper {

    public MediaPlayer mediaPlayer;

    public String currentPath;

    public MediaPlayer.OnPreparedListener preparedListener;

    public String getCurrentPath() {
        return currentPath;
    }

    public void release() {
        if (mediaPlayer != null) {
            // Stops, then releases; nulling the field afterwards makes later setPlaying and seekTo
            // calls do nothing.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (preparedListener != null) {
            preparedListener = null;
        }
        currentPath = "";
    }

    public void setPlaying(boolean isPlay) {
        if (mediaPlayer != null) {
            if (isPlay) {
                mediaPlayer.start();
            } else {
                // Pause only while playing, whereas start is called whenever isPlay is true.
                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();
            }
        }
    }

    /**
     * Negative values are ignored, and any error from the player is logged rather than thrown. The
     * value goes directly to MediaPlayer.seekTo, which takes milliseconds. Returns this for
     * chaining.
     */
    public TimerAudioPlayerHelper seekTo(int sec) {
        try {
            if (mediaPlayer != null && sec >= 0) {
                mediaPlayer.seekTo(sec);
            }
        } catch (Throwable e) {
            MLog.error("TimerAudioPlayerHelper", "getDuration exception = " + e);
        }
        return this;
    }


}
