package com.bi.baseapi.service.watermark;

import java.io.File;

/**
 * Puts the app's watermark on a video for sharing (Instagram gets its own marked copy) and can copy
 * a finished video into the gallery. Progress and the result go to the added listeners.
 */
public interface IVideoWatermarkService {

    /** Sets the source video, the file the marked copy is written to, and the video's duration. */
    void init(File originalFile, File markedFile, int videoDuration);

    /** Stops a running export. */
    void cancel();

    /** The file the Instagram-marked copy is (or will be) written to. */
    File getInsMarkedVideoFile();

    void addListener(Listener listener);

    void removeListener(Listener listener);

    /** Copies a finished video into the public DCIM folder. */
    void copy2DCIM(File videoFile);

    /** Exports the Instagram-marked copy, stamping the given user id into the mark. */
    void exportInsMarkedVideo(String biugoId);

    interface Listener {
        void onProgress(int progress);

        void onSuccess(File file);

        void onError(Throwable tr);
    }
}
