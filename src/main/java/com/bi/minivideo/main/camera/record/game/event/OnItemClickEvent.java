package com.bi.minivideo.main.camera.record.game.event;

import com.bi.minivideo.main.camera.record.game.data.GameItem;

/** A game item picked in the list of type typeId at position. */
public class OnItemClickEvent implements tv.athena.core.sly.SlyMessage {
    public int typeId;
    public int position;
    public GameItem gameItem;

    public OnItemClickEvent(int typeId, int position, GameItem gameItem) {
        this.typeId = typeId;
        this.position = position;
        this.gameItem = gameItem;
    }
}
