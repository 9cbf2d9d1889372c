package com.bi.minivideo.main.camera.record.game.event;

import com.bi.musicstore.music.MusicItem;

/** A game's music is downloaded; during is its length in seconds. */
public class OnMusicReadyEvent implements tv.athena.core.sly.SlyMessage {
    public MusicItem musicStoreInfoData;
    public int during;

    public OnMusicReadyEvent(MusicItem musicStoreInfoData) {
        this.musicStoreInfoData = musicStoreInfoData;
    }
}
