package com.bi.baseapi.app;

/** Message telling subscribers whether the app went to the foreground or the background. */
public class AppForeGroundStateEvent {
    public final boolean isForeGround;

    public AppForeGroundStateEvent(boolean isForeGround) {
        this.isForeGround = isForeGround;
    }

    @Override
    public String toString() {
        return "AppForeGroundStateEvent{isForeGround=" + isForeGround + "}";
    }
}
