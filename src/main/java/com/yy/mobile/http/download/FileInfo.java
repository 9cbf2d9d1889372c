package com.yy.mobile.http.download;

import java.io.File;

/**
 * One step of a download: the file (set once it is saved), the progress in percent, whether the
 * download is done, and the url it comes from.
 */
public class FileInfo {
    public final File mFile;
    public final int mProgress;
    public final boolean mIsDone;
    public final String mUrl;

    public FileInfo(File file, int progress, boolean isDone, String url) {
        this.mFile = file;
        this.mProgress = progress;
        this.mIsDone = isDone;
        this.mUrl = url;
    }

    @Override
    public String toString() {
        return "FileInfo{file=" + mFile + ", progress=" + mProgress + ", done=" + mIsDone + ", url=" + mUrl + "}";
    }
}
