package app.fly.module.fileloader;

import android.os.Handler;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * One transfer run by the LoadingEngine, keyed by key(). Callbacks go to the main thread through
 * the handler when callOnMainThread is set, else they run on the worker thread.
 */
public abstract class LoadTask implements Runnable {
    final OkHttpClient client;
    final LoadingEngine engine;
    final String url;
    private final Handler handler;
    private final boolean callOnMainThread;
    final FileLoadCallback callback;
    volatile int progress;
    volatile boolean cancelled;
    volatile Call call;

    LoadTask(OkHttpClient client, LoadingEngine engine, Handler handler, String url, boolean callOnMainThread,
             FileLoadCallback callback) {
        this.client = client;
        this.engine = engine;
        this.handler = handler;
        this.url = url;
        this.callOnMainThread = callOnMainThread;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            load();
        } finally {
            engine.finished(this);
        }
    }

    /** What the engine keys the task by; the url, unless a transfer names its callbacks otherwise. */
    String key() {
        return url;
    }

    /** Does the transfer and reports its end through success or failure. */
    abstract void load();

    void cancel() {
        cancelled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    final void post(Runnable r) {
        if (callback == null) {
            return;
        }
        if (callOnMainThread && handler != null) {
            handler.post(r);
        } else {
            r.run();
        }
    }

    /** The last callback: the task leaves the engine first, so the callback already sees it done. */
    final void end(Runnable r) {
        engine.finished(this);
        post(r);
    }

    final void progress(int value, String key) {
        if (value != progress) {
            progress = value;
            post(() -> callback.onProgress(key, value));
        }
    }
}
