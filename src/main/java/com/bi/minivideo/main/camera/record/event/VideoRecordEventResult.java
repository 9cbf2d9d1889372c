package com.bi.minivideo.main.camera.record.event;

import tv.athena.core.sly.SlyMessage;

/**
 * Progress or outcome of a merge / transcode of recorded video. A result is either in progress
 * (progress from 0 to 1), a success (with the video length) or an error (with a type and message).
 */
public class VideoRecordEventResult implements SlyMessage {
    private static final int STATE_PROGRESS = 0;
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_ERROR = 2;

    private final int state;
    public float progress;
    public int videoLength;
    public int errorType;
    public String errorMsg;
    /** True when the merge was made for the in-record preview rather than for the editor. */
    public boolean isPreview;

    /** finished false: progress so far; finished true: done. */
    public VideoRecordEventResult(boolean finished, float progress) {
        this.state = finished ? STATE_SUCCESS : STATE_PROGRESS;
        this.progress = finished ? 1f : progress;
    }

    /** finished true: done, with the video length; finished false: progress so far. */
    public VideoRecordEventResult(boolean finished, int value) {
        this.state = finished ? STATE_SUCCESS : STATE_PROGRESS;
        if (finished) {
            this.progress = 1f;
            this.videoLength = value;
        } else {
            this.progress = value;
        }
    }

    /** An error: the first argument is ignored, the type and message say what went wrong. */
    public VideoRecordEventResult(boolean failed, int errorType, String errorMsg) {
        this.state = STATE_ERROR;
        this.errorType = errorType;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return state == STATE_SUCCESS;
    }

    public boolean isError() {
        return state == STATE_ERROR;
    }

    @Override
    public String toString() {
        return "VideoRecordEventResult{state=" + state + ", progress=" + progress + ", videoLength=" + videoLength
                + ", errorType=" + errorType + ", errorMsg=" + errorMsg + ", isPreview=" + isPreview + "}";
    }
}
