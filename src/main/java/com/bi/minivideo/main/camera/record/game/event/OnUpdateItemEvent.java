package com.bi.minivideo.main.camera.record.game.event;

/** The item at position of the game list page of group typeId changed its selection or download state. */
public class OnUpdateItemEvent implements tv.athena.core.sly.SlyMessage {
    public int position;
    public int typeId;

    public OnUpdateItemEvent(int position, int typeId) {
        this.position = position;
        this.typeId = typeId;
    }
}
