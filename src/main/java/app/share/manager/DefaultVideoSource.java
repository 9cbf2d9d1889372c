/*
 * Holds one video's settings (path, length, start offset, playback rate, looping flag, mode and
 * size) and exposes them through VideoSource. Objects come from the nested Builder, whose build
 * copies its fields into a new instance; after that, only looping and speed change, through their
 * setters. getUrl prefers the result of UrlUtils.resolveUrl and falls back to the stored path.
 */
package app.share.manager;

import app.video.cache.util.UrlUtils;

public class DefaultVideoSource implements VideoSource {

    private String url;                 //视频路径
    private int duration;               //视频时长
    private long startOffset;           //开始播放的时间
    private float speed;                //播放倍速
    private boolean looping;            //是否循环播放
    private int mode = 1;               //模式
    private long size;                  //视频大小

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override public float getSpeed() {
        return speed;
    }

    @Override
    public int duration() {
        return duration;
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    @Override
    public String getUrl() {
        // A null result means the path is returned as it was set; a non-null result replaces it,
        // and the lookup runs again on every call because nothing is cached.
        String tempUrl = UrlUtils.resolveUrl(url);
        if (tempUrl != null) {
            return tempUrl;
        }
        return url;
    }

    public final static class Builder {
        private String url;                 //视频路径
        private int duration;               //视频时长
        private long startOffset;           //开始播放的时间
        /**
         * Starts at 1.0 so a built source plays at normal rate unless setSpeed is called.
         */
        private float speed = 1.0f;         //播放倍速
        private boolean looping;            //是否循环播放
        private int mode = 1;               //模式
        private long size;                  //视频大小

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setSpeed(float speed) {
            this.speed = speed;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * startOffset, looping and size have no builder setters, so built sources always get 0,
         * false and 0 for them.
         */
        public DefaultVideoSource build() {
            DefaultVideoSource source = new DefaultVideoSource();
            source.duration = duration;
            source.url = url;
            source.size = size;
            source.speed = speed;
            source.startOffset = startOffset;
            source.mode = mode;
            source.looping = looping;
            return source;
        }

    }
}
