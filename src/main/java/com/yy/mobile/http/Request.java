package com.yy.mobile.http;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;

/**
 * One HTTP (or cache) job run by a {@link RequestProcessor}: it performs its work on a worker
 * thread and hands the result or the error to its listeners on the main thread (or the processor's
 * handler). Higher priorities run first; equal priorities run in the order they were added.
 */
public abstract class Request<T> implements Comparable<Request<?>> {
    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final String mUrl;
    public ResponseListener<T> mListener;
    public ResponseErrorListener mErrorListener;
    public Priority mPriority = Priority.NORMAL;
    public CacheController mCacheController;
    private final Map<String, Object> mHeaders = new HashMap<>();
    private final long mSequence = SEQUENCE.incrementAndGet();
    private volatile boolean mCanceled;
    private Handler mHandler;

    protected Request(String url, ResponseListener<T> listener, ResponseErrorListener errorListener) {
        this.mUrl = url;
        this.mListener = listener;
        this.mErrorListener = errorListener;
    }

    public String getUrl() {
        return mUrl;
    }

    public Map<String, Object> getHeaders() {
        return mHeaders;
    }

    public void setPriority(Priority priority) {
        this.mPriority = priority == null ? Priority.NORMAL : priority;
    }

    public Priority getPriority() {
        return mPriority;
    }

    public void setCacheController(CacheController cacheController) {
        this.mCacheController = cacheController;
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /** Where the listeners are called; null means the main thread. */
    void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    /** Does the work on the calling (worker) thread and returns the result for the listener. */
    protected abstract T perform(OkHttpClient client) throws Exception;

    /** Runs the request and delivers its outcome; called by the processor. */
    void run(OkHttpClient client) {
        if (mCanceled) {
            return;
        }
        try {
            T result = perform(client);
            deliver(() -> {
                if (!mCanceled && mListener != null) {
                    mListener.onResponse(result);
                }
            });
        } catch (Exception e) {
            RequestError error = e instanceof RequestError ? (RequestError) e : new RequestError(e);
            HttpLog.e(e, "request failed: %s", mUrl);
            deliver(() -> {
                if (!mCanceled && mErrorListener != null) {
                    mErrorListener.onErrorResponse(error);
                }
            });
        }
    }

    private void deliver(Runnable runnable) {
        (mHandler != null ? mHandler : MAIN).post(runnable);
    }

    @Override
    public int compareTo(Request<?> other) {
        int byPriority = other.mPriority.ordinal() - mPriority.ordinal();
        return byPriority != 0 ? byPriority : Long.compare(mSequence, other.mSequence);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + mPriority + " " + mUrl + (mCanceled ? " canceled" : "") + "}";
    }
}
