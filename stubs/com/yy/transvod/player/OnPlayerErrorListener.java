// Stand-in for com.yy.transvod.player.OnPlayerErrorListener of the maker's "transvod" video player
// SDK (not served).
package com.yy.transvod.player;

public interface OnPlayerErrorListener {
    void onPlayerError(VodPlayer player, String url, int what, int extra);
}
