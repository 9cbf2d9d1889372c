package com.bi.minivideo.main.camera.record.event;

import tv.athena.core.sly.SlyMessage;

/** The camera could not be opened; facing is the CameraFacing ordinal, reason the recorder's text. */
public class CameraOpenFailEvent implements SlyMessage {
    public final int facing;
    public final String reason;

    public CameraOpenFailEvent(int facing, String reason) {
        this.facing = facing;
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "CameraOpenFailEvent{facing=" + facing + ", reason=" + reason + "}";
    }
}
