package com.yy.mobile.http.download;

import h.b.b0;

import java.io.IOException;

import q.c_2;
import q.h_2;
import q.y;

public class ProgressSource extends h_2 {
    private b0<FileInfo> emitter;
    public long fileSize = 0;
    public long curReadingSize = 0;
    /**
     * The starting count is the already-completed size, so the percentage covers the whole file
     * when a download resumes.
     */
    public ProgressSource(b0<FileInfo> emitter, long compeletedSize, long allSize, y source) {
        super(source);
        this.emitter = emitter;
        curReadingSize = compeletedSize;
        fileSize = allSize;
    }
    @Override
    public long read(c_2 sink, long byteCount) throws IOException {
        long bytesRead = super.read(sink, byteCount);
        // A negative count ends the stream and gets no update; a fileSize of zero would divide by
        // zero.
        if (bytesRead >= 0 && fileSize > 0) {
            curReadingSize += bytesRead;
            // Example: 512 of 2048 bytes read gives 25.
            int progress = (int) (curReadingSize * 100 / fileSize);
            FileInfo info = new FileInfo(null, progress, false, "");
            emitter.onNext(info);
        }
        return bytesRead;
    }
}
