// Stand-in for com.yy.transvod.player.VodPlayer from the maker's "transvod" video player SDK (native
// decoders, which can't be had): a player that keeps its options and its state but renders nothing.
package com.yy.transvod.player;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public class VodPlayer {
    private static final AtomicInteger NEXT_UID = new AtomicInteger(1);

    private final int playerUID = NEXT_UID.getAndIncrement();
    private final Context context;
    private final PlayerOptions options;
    private boolean playing;
    private boolean released;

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
}
