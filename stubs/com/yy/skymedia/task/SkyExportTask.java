package com.yy.skymedia.task;

import com.yy.skymedia.SkyEncodingCallback;
import com.yy.skymedia.SkyEncodingParams;
import com.yy.skymedia.SkyErrorCode;

/*
 * Stand-in for the media SDK's export task (com.yy.skymedia.task.SkyExportTask). Exporting is done by
 * the maker's engine (libskycore), which can't be had: a started task ends at once in the error
 * state and reports SkyErrorCode.EngineUnavailable to its callback; pause/resume keep that outcome.
 */
public class SkyExportTask {
    public static final int TaskState_Idle = 0;
    public static final int TaskState_Running = 1;
    public static final int TaskState_Paused = 2;
    public static final int TaskState_Success = 3;
    public static final int TaskState_Error = 4;

    private final long timelineAddress;
    private int state = TaskState_Idle;
    private SkyEncodingCallback callback;

    public SkyExportTask(long timelineAddress) {
        this.timelineAddress = timelineAddress;
    }

    public void start(String fileName, SkyEncodingParams params, SkyEncodingCallback callback) {
        this.callback = callback;
        fail();
    }

    public void pause() {
        if (state == TaskState_Running) {
            state = TaskState_Paused;
        }
    }

    public void resume() {
        if (state == TaskState_Paused || state == TaskState_Idle) {
            fail();
        }
    }

    private void fail() {
        state = TaskState_Error;
        if (callback != null) {
            callback.onError(SkyErrorCode.EngineUnavailable);
        }
    }

    public int getState() {
        return state;
    }

    public void destory() {
        callback = null;
    }
}
