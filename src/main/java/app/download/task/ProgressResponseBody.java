/*
 * ResponseBody wrapper that reports cumulative bytes read. source() wraps the delegate's source
 * once in a ForwardingSource whose read adds each chunk's size and calls the listener with the
 * delegate's content length and the running total. Content type and length are passed through from
 * the delegate.
 */
package app.download.task;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public final class ProgressResponseBody extends ResponseBody {

    public ResponseBody responseBody;
    public ProgressListener2 progressListener;
    public BufferedSource bufferedSource;

    public interface ProgressListener2 {
        void onProgress(long contentLength, long currentBytes);
    }

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener2 progressListener2) {
        this.responseBody = responseBody;
        this.progressListener = progressListener2;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Cached so every caller shares one counter; a second wrapper would start bytesRead again
        // at 0.
        if (null == bufferedSource) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    public final Source source(Source source) {
        return new ForwardingSource(source) {
            public long bytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesReadTemp = super.read(sink, byteCount);
                // End of stream (-1) adds nothing but still fires the listener, so the final total
                // is reported again.
                bytesRead += (bytesReadTemp != -1) ? bytesReadTemp : 0;

                if (null != progressListener) {
                    // contentLength is -1 when the response gave no length.
                    progressListener.onProgress(responseBody.contentLength(), bytesRead);
                }

                return bytesReadTemp;
            }
        };
    }
}
