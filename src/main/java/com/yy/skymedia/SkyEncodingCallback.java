package com.yy.skymedia;

/** Progress and outcome of a timeline export (SkyTimeline.exportVideoAsync). */
public interface SkyEncodingCallback {
    void onProgress(double progress, double timelinePosition);

    void onError(int code);

    void onFinish();

    /** Polled during export; true stops it. */
    default boolean shouldBeCancelled() { return false; }
}
