package com.bi.minivideo.main.camera.record.game.event;

import com.bi.musicstore.music.MusicItem;

/** A game's music download has started; the music may still be unknown (null). */
public class OnMusicDownloadStartEvent implements tv.athena.core.sly.SlyMessage {
    public MusicItem musicStoreInfoData;

    public OnMusicDownloadStartEvent(MusicItem musicStoreInfoData) {
        this.musicStoreInfoData = musicStoreInfoData;
    }
}
