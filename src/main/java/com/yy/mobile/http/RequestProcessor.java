package com.yy.mobile.http;

import android.os.Handler;

/** Queues requests and runs them on its worker threads. */
public interface RequestProcessor {
    void add(Request request);

    void addRequestIntercepter(RequestIntercepter intercepter);

    void start();

    void stop();

    /** A text listing of the queued requests. */
    String dump();

    void setDebug(boolean debug);

    /** Where listeners are called; null means the main thread. */
    void setHandler(Handler handler);
}
