package com.bi.minivideo.main.events;

import tv.athena.core.sly.SlyMessage;

/**
 * Posted when a record-screen panel or dialog shows (true) or hides (false), so the record screen
 * can restore its own controls.
 */
public final class RecordDialogsShow_EventArgs implements SlyMessage {

    private final boolean mShow;

    public RecordDialogsShow_EventArgs(boolean show) {
        this.mShow = show;
    }

    public boolean getShow() {
        return mShow;
    }
}
