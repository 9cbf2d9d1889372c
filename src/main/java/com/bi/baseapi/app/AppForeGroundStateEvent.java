package com.bi.baseapi.app;

import tv.athena.core.sly.SlyMessage;

/** Message telling subscribers whether the app went to the foreground or the background. */
public class AppForeGroundStateEvent implements SlyMessage {
    public final boolean isForeGround;

    public AppForeGroundStateEvent(boolean isForeGround) {
        this.isForeGround = isForeGround;
    }

    @Override
    public String toString() {
        return "AppForeGroundStateEvent{isForeGround=" + isForeGround + "}";
    }
}
