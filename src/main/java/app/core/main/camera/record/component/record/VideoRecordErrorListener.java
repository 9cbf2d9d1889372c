/*
 * Handles video recording errors from the media SDK only by logging the code and message at info
 * level.
 */
package app.core.main.camera.record.component.record;

import app.sdk.media.callback.VideoRecordErrorCallback;

import app.log.Logger;

public class VideoRecordErrorListener implements VideoRecordErrorCallback {

    @Override
    public void onVideoRecordError(int code, String message) {
        Logger.info("MediaRecordError", "i=" + code + " s=" + message);
    }
}
