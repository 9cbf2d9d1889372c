/*
 * Wraps an okio Source to report download progress: each successful read adds its bytes to a
 * running total seeded with the already-completed size, then emits a FileInfo with the
 * whole-number percentage.
 */
package com.yy.mobile.http.download;

import io.reactivex.ObservableEmitter;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

public class ProgressSource extends ForwardingSource {
    private ObservableEmitter<FileInfo> emitter;
    public long fileSize = 0;
    public long curReadingSize = 0;
    public ProgressSource(ObservableEmitter<FileInfo> emitter, long compeletedSize, long allSize, Source source) {
        super(source);
        this.emitter = emitter;
        curReadingSize = compeletedSize;
        fileSize = allSize;
    }
    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long bytesRead = super.read(sink, byteCount);
        // End of stream (-1) or a size of zero emits nothing, which also keeps the division below
        // from dividing by zero; e.g. 512 of 2048 bytes gives 25.
        if (bytesRead >= 0 && fileSize > 0) {
            curReadingSize += bytesRead;
            int progress = (int) (curReadingSize * 100 / fileSize);
            FileInfo info = new FileInfo(null, progress, false, "");
            emitter.onNext(info);
        }
        return bytesRead;
    }
}
