package com.bi.minivideo.main.camera.record.game.event;

import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;

/** Posted when the applied expression of one type (effect or music magic) is cancelled. */
public class OnCancelGameEvent implements tv.athena.core.sly.SlyMessage {
    private final GroupExpandJson.ExpressionType cancelType;

    public OnCancelGameEvent(GroupExpandJson.ExpressionType cancelType) {
        this.cancelType = cancelType;
    }

    public GroupExpandJson.ExpressionType getCancelType() {
        return cancelType;
    }
}
