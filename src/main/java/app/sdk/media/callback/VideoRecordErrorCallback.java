package app.sdk.media.callback;

/** Hears errors of the video recorder (an error code and a message). */
public interface VideoRecordErrorCallback {
    void onVideoRecordError(int code, String message);
}
