// Stand-in for com.yy.transvod.player.OnPlayerPlayCompletionListener of the maker's "transvod" video
// player SDK (not served).
package com.yy.transvod.player;

public interface OnPlayerPlayCompletionListener {
    void onPlayerPlayCompletion(VodPlayer player);

    void onPlayerPlayCompletionOneLoop(VodPlayer player);
}
