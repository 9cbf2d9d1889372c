// Stand-in for com.yy.transvod.yyplayer.YYPlayerProtocol of the maker's "transvod" player SDK (native
// decoders, which can't be had): a player that keeps its url, play state and play time and shows an
// empty TextureView, but decodes nothing.
package com.yy.transvod.yyplayer;

import android.content.Context;
import android.os.SystemClock;
import android.view.TextureView;

public interface YYPlayerProtocol {

    long getPlayerUID();

    Object getPlayerView();

    void setOnMessageWrapperListener(OnMessageListenerWrapper listener);

    void setDisplayMode(int mode);

    void setCacheTime(int timeMs);

    void initPlayerLog(String dir, String fileName);

    void playUrl(String url, UrlOption option);

    void play();

    void pausePlay();

    void stopPlay();

    void clearRender();

    boolean isPlaying();

    String getPlayingUrl();

    /** The play position in milliseconds. */
    long getTime();

    /** Creation options. */
    class PlayerConfig {
        public String mGslbAppId = "";
        public String mDeviceId = "";
        public String mLocalize = "";
        public String mCacheDir = "";
        public boolean mIsTextureView;
    }

    class Factory {
        private static int nextUid = 1;

        public static synchronized YYPlayerProtocol createYYPlayer(Context context, Object extra, PlayerConfig config) {
            return new Player(context, config, nextUid++);
        }
    }

    /** The stand-in player. */
    final class Player implements YYPlayerProtocol {
        private final int uid;
        private final TextureView view;
        private OnMessageListenerWrapper listener;
        private String url;
        private boolean playing;
        private long playedMs;
        private long startedAt;

        Player(Context context, PlayerConfig config, int uid) {
            this.uid = uid;
            this.view = new TextureView(context);
        }

        @Override public long getPlayerUID() { return uid; }
        @Override public Object getPlayerView() { return view; }
        @Override public void setOnMessageWrapperListener(OnMessageListenerWrapper listener) { this.listener = listener; }
        @Override public void setDisplayMode(int mode) { }
        @Override public void setCacheTime(int timeMs) { }
        @Override public void initPlayerLog(String dir, String fileName) { }

        @Override
        public void playUrl(String url, UrlOption option) {
            this.url = url;
            playedMs = 0;
            playing = true;
            startedAt = SystemClock.elapsedRealtime();
        }

        @Override
        public void play() {
            if (!playing && url != null) {
                playing = true;
                startedAt = SystemClock.elapsedRealtime();
            }
        }

        @Override
        public void pausePlay() {
            if (playing) {
                playedMs += SystemClock.elapsedRealtime() - startedAt;
                playing = false;
            }
        }

        @Override
        public void stopPlay() {
            playing = false;
            playedMs = 0;
        }

        @Override public void clearRender() { }
        @Override public boolean isPlaying() { return playing; }
        @Override public String getPlayingUrl() { return url; }

        @Override
        public long getTime() {
            return playing ? playedMs + SystemClock.elapsedRealtime() - startedAt : playedMs;
        }
    }
}
