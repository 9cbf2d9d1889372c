package app.core.main.camera.record.component.record;

import app.sdk.media.callback.VideoRecordErrorCallback;

import app.log.Logger;

public class VideoRecordErrorListener implements VideoRecordErrorCallback {

    @Override
    public void onVideoRecordError(int i, String s) {
        // Errors are only logged. Recording is neither stopped nor reported here.
        Logger.info("MediaRecordError", "i=" + i + " s=" + s);
    }
}
