/*
 * Sly message pairing a download progress value with the music item it belongs to; the constructor
 * fills both public fields, which stay writable.
 */
package com.bi.minivideo.main.camera.record.game.event;

import com.bi.musicstore.music.MusicItem;

/** Download progress (0..100) of a game's music. */
public class OnMusicDownloadingEvent implements tv.athena.core.sly.SlyMessage {
    public int progress;
    public MusicItem musicStoreInfoData;

    public OnMusicDownloadingEvent(int progress, MusicItem musicStoreInfoData) {
        this.progress = progress;
        this.musicStoreInfoData = musicStoreInfoData;
    }
}
