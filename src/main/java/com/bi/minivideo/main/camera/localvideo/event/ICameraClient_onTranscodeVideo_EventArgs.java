/*
 * Wraps one VideoRecordEventResult as a SlyMessage so it can be posted. The result is set once in
 * the constructor, and getResult returns it as it was given.
 */
package com.bi.minivideo.main.camera.localvideo.event;

import com.bi.minivideo.main.camera.record.event.VideoRecordEventResult;

import tv.athena.core.sly.SlyMessage;

/** Progress, end or error of transcoding an imported video. */
public final class ICameraClient_onTranscodeVideo_EventArgs implements SlyMessage {

    private final VideoRecordEventResult result;

    public ICameraClient_onTranscodeVideo_EventArgs(VideoRecordEventResult result) {
        this.result = result;
    }

    public VideoRecordEventResult getResult() {
        return result;
    }
}
