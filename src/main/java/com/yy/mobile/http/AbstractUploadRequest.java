/*
 * Sends a POST whose body a subclass supplies, optionally counting upload progress. perform wraps
 * getRequestBody in CountingBody when a listener is set, adds the headers, and executes
 * synchronously on the worker thread. It returns the checked response text from
 * HttpRequests.bodyOf for Request.run to deliver.
 */
package com.yy.mobile.http;

import org.apache.http.HttpEntity;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Buffer;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * A POST whose body subclasses build; upload progress goes to the progress listener. The response
 * body is delivered as a String.
 */
public abstract class AbstractUploadRequest<T> extends Request<T> {
    public final RequestParam mRequestParam;
    public final ProgressListener mUploadListener;

    public AbstractUploadRequest(String url, RequestParam requestParam, ResponseListener<T> listener,
                                 ResponseErrorListener errorListener, ProgressListener uploadListener) {
        super(url, listener, errorListener);
        this.mRequestParam = requestParam;
        this.mUploadListener = uploadListener;
    }

    /** The body as an Apache entity, for callers of the legacy client. */
    public abstract HttpEntity getPostEntity();

    /** The body sent by OkHttp. */
    public abstract RequestBody getRequestBody();

    @SuppressWarnings("unchecked")
    @Override
    protected T perform(OkHttpClient client) throws Exception {
        RequestBody body = getRequestBody();
        // Progress is counted only when someone listens; a null body is passed on unwrapped.
        if (mUploadListener != null && body != null) {
            body = new CountingBody(body, mUploadListener);
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(mUrl).post(body);
        HttpRequests.addHeaders(builder, getHeaders());
        // The response is closed once bodyOf has read its text; a non-2xx status throws
        // RequestError out of perform.
        try (Response response = client.newCall(builder.build()).execute()) {
            return (T) HttpRequests.bodyOf(response);
        }
    }

    /** Reports the bytes written so far out of the body length. */
    private static final class CountingBody extends RequestBody {
        private final RequestBody delegate;
        private final ProgressListener listener;

        CountingBody(RequestBody delegate, ProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Read once before writing; an OkHttp body that does not know its length reports -1,
            // and that value reaches the listener as the total.
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // The count rises only after the underlying sink accepts the chunk, so chunks
                    // of 8192 then 100 bytes report 8192, then 8292.
                    super.write(source, byteCount);
                    written += byteCount;
                    // Called on the thread writing the body, not through the request's handler.
                    listener.onProgress(new ProgressInfo(written, total));
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            // Pushes bytes still held in the wrapper's buffer through the counting sink; without
            // it the tail of the body could stay unwritten and uncounted.
            buffered.flush();
        }
    }
}
