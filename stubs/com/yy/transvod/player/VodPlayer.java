// Stand-in for com.yy.transvod.player.VodPlayer from the maker's "transvod" video player SDK (native
// decoders, which can't be had): a player that keeps its options and its state but renders nothing.
package com.yy.transvod.player;

import android.content.Context;
import android.os.SystemClock;
import android.view.TextureView;

import java.util.concurrent.atomic.AtomicInteger;

public class VodPlayer {
    private static final AtomicInteger NEXT_UID = new AtomicInteger(1);

    private final int playerUID = NEXT_UID.getAndIncrement();
    private final Context context;
    private final PlayerOptions options;
    private boolean playing;
    private boolean released;
    private int volume;

    public VodPlayer(Context context, PlayerOptions options) {
        this.context = context;
        this.options = options;
    }

    /** A number unique to this player within the process. */
    public int getPlayerUID() {
        return playerUID;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        playing = false;
        released = true;
    }

    // The cropper's calls: a data source, looping, seeking and pausing move a clock, and the
    // player view is a plain TextureView (no frames are drawn).
    private DataSource dataSource;
    private TextureView playerView;
    private int loops;
    private long positionMs;
    private long startedAt;
    private OnPlayerPlayCompletionListener completionListener;
    private OnPlayerErrorListener errorListener;

    public void setDataSource(DataSource source) {
        this.dataSource = source;
        positionMs = 0;
    }

    public void setNumberOfLoops(int loops) {
        this.loops = loops;
    }

    public Object getPlayerView() {
        if (playerView == null) {
            playerView = new TextureView(context);
        }
        return playerView;
    }

    public void setOnPlayerPlayCompletionListener(OnPlayerPlayCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnPlayerErrorListener(OnPlayerErrorListener listener) {
        this.errorListener = listener;
    }

    public void start() {
        if (dataSource == null || released) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
    }

    public void seekTo(long ms) {
        positionMs = Math.max(0, ms);
        startedAt = SystemClock.uptimeMillis();
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void pause() {
        positionMs = getCurrentPosition();
        playing = false;
    }

    public void resume() {
        if (dataSource != null && !released) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
        }
    }

    public long getCurrentPosition() {
        return playing ? positionMs + SystemClock.uptimeMillis() - startedAt : positionMs;
    }
}
