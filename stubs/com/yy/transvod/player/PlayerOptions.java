// Stand-in for com.yy.transvod.player.PlayerOptions from the maker's "transvod" video player SDK, which no
// registry serves: the player's creation options, as plain fields.
package com.yy.transvod.player;

public class PlayerOptions {
    public int avcCodec;
    public int hevcCodec;
    public int audioCodec;
    public int videoSeekMode;
    public boolean clearRender;
    public boolean usingSurfaceView;
    public boolean forceUse601ColorStandard;
    public boolean forceNotCrop;
    public int samplerFilter;
    public String cacheDirectory;
}
