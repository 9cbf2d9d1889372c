package com.bi.minivideo.main.camera.record.game.event;

/** A game's guide dialog was shown (isShow) or closed. */
public class OnGuideShowEvent implements tv.athena.core.sly.SlyMessage {
    public boolean isShow;

    public OnGuideShowEvent(boolean isShow) {
        this.isShow = isShow;
    }
}
