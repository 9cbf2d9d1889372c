package com.yy.mobile.http;

/** Receives upload or download progress of a request. */
public interface ProgressListener {
    void onProgress(ProgressInfo progressInfo);
}
