package com.bi.minivideo.main.camera.record.game.event;

import com.bi.minivideo.main.camera.record.game.data.GameItem;

/** Posted when a draft restores its game item. */
public class OnDraftResumeEvent implements tv.athena.core.sly.SlyMessage {
    public GameItem item;

    public OnDraftResumeEvent(GameItem item) {
        this.item = item;
    }
}
