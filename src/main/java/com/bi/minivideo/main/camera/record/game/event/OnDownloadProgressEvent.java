package com.bi.minivideo.main.camera.record.game.event;

import com.bi.minivideo.main.camera.record.game.data.GameItem;

/** Download state of one game item; isRecording tells whether a recording was running. */
public class OnDownloadProgressEvent implements tv.athena.core.sly.SlyMessage {
    public GameItem item;
    public boolean isRecording;

    public OnDownloadProgressEvent(GameItem item, boolean isRecording) {
        this.item = item;
        this.isRecording = isRecording;
    }
}
