/*
 * OkHttp request body that uploads a file and reports progress. It delegates content type, length
 * and bytes to a body built from the file. On each writeTo it wraps the network sink in
 * ProgressForwardingSink, which counts the bytes passing through and reports each write to the
 * UploadCallback as progress, or as an error when the count leaves the range 0 to contentLength.
 */
package com.dralavo.storage.upload.gcs.request;

import androidx.annotation.Keep;

import app.upload.log.Logger;
import app.util.mime.FileMimeKtKt;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

@Keep
public class UploadFileRequestBody extends RequestBody {

    private RequestBody mRequestBody;

    private UploadCallback mCallback;
    private String filePath;

    /**
     * Returns the Content-Type header for this body.
     */
    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    /**
     * Returns the number of bytes that will be written to {@code sink} in a call to {@link #writeTo},
     * or -1 if that count is unknown.
     */
    @Override
    public long contentLength() throws IOException {
        return mRequestBody.contentLength();
    }

    /**
     * Write the request body to the supplied {@link BufferedSink}.
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new sink, with its counter at zero, is made on every writeTo, so a body that OkHttp
        // writes again reports progress from the start.
        ProgressForwardingSink uploadSink = new ProgressForwardingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(uploadSink);
        mRequestBody.writeTo(bufferedSink);
        // Okio.buffer holds bytes until it is flushed; without this the tail of the file might
        // never reach the counting sink or the network, and the final progress call would be
        // missed.
        bufferedSink.flush();
        Logger.INSTANCE.logDebug("GcsFileUpload", "flush done");
    }

    public interface UploadCallback {
        void onError(Throwable throwable);

        void onProgress(String filePath, long bytesWritten, long total);
    }

    public UploadFileRequestBody(String filePath, UploadCallback callback) {
        mCallback = callback;
        this.filePath = filePath;
        // The MIME type is derived from the file, and MediaType.get throws
        // IllegalArgumentException when that string is not a valid media type, so construction can
        // fail.
        mRequestBody = RequestBody.create(MediaType.get(FileMimeKtKt.getMimeType(new File(filePath))),
                new File(filePath));
    }


    public final class ProgressForwardingSink extends ForwardingSink {

        public long bytesWritten = 0;

        public ProgressForwardingSink(Sink sink) {
            super(sink);
            Logger.INSTANCE.logInfo("GcsFileUpload", "callback != null:" + (mCallback != null));
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            Logger.INSTANCE.logInfo("GcsFileUpload", "RequestForwardingSink write:" + bytesWritten + ", total:" + contentLength());
            if (mCallback != null) {
                if (bytesWritten < 0) {
                    mCallback.onError(new Exception("bytesWritten < 0"));
                } else if (bytesWritten <= contentLength()) {
                    mCallback.onProgress(filePath, bytesWritten, contentLength());
                } else if (bytesWritten > contentLength()) {
                    Logger.INSTANCE.logDebug("GcsFileUpload", "request body: onSuccess");
                    mCallback.onError(new Exception("bytesWritten > contentLength"));
                }
            } else {
                Logger.INSTANCE.logInfo("GcsFileUpload", "RequestForwardingSink callback null");
            }
        }

    }

}
