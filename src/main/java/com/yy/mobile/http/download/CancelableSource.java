/*
 * Wraps an okio Source so every read first checks the RxJava emitter; once it is disposed, the
 * OkHttp call is cancelled and the read fails instead of returning bytes.
 */
package com.yy.mobile.http.download;

import io.reactivex.ObservableEmitter;

import java.io.IOException;

import okhttp3.Call;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

public class CancelableSource extends ForwardingSource{

    private ObservableEmitter<FileInfo> emitter;
    private Call call;


    public CancelableSource(ObservableEmitter<FileInfo> emitter, Call call,Source delegate) {
        super(delegate);
        this.emitter = emitter;
        this.call = call;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        // The check runs before each read, so cancellation takes effect at the next chunk.
        if(emitter.isDisposed()){
            call.cancel();
            throw new CancelDownloadException();
        }else{
            return super.read(sink, byteCount);
        }
    }
}
