/*
 * Describes one playable video: its location, length, playback rate, looping flag and a mode
 * number, with rate and looping settable after creation.
 */
package app.share.manager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface VideoSource {

    /**
     * 当前视频源模式
     */
    int getMode();

    /**
     * 重复播放
     */
    void setLooping(boolean looping);

    /**
     * 倍数播放
     */
    void setSpeed(float speed);

    float getSpeed();

    /**
     * 当前视频时长
     */
    int duration();

    boolean isLooping();

    String getUrl();

    /**
     * Source retention means this annotation exists only at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceType {}

    class SourceConstants {

        public SourceConstants() {

        }
    }

}
