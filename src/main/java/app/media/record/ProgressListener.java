package app.media.record;

/** Hears the recorder: the camera zoom while capturing, and whether recording started or stopped. */
public interface ProgressListener {
    void onProgress(float progress);

    void onStart(boolean success);

    void onStop(boolean success);
}
