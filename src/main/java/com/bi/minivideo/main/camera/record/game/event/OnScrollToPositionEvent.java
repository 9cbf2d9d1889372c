package com.bi.minivideo.main.camera.record.game.event;

/** Asks the game list page of group type to scroll to the item at position. */
public class OnScrollToPositionEvent implements tv.athena.core.sly.SlyMessage {
    public int type;
    public int position;

    public OnScrollToPositionEvent(int type, int position) {
        this.type = type;
        this.position = position;
    }
}
